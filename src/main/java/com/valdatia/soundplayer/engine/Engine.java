/*
 * Wraps one MediaPlayer and a main-looper Handler. play points the player at one of the pack's
 * sounds, seeks, starts, and posts ticker. Every 50 ms, ticker turns the play position into a 0..1
 * progress and passes it to update. update picks the matching data row, fills the one shared
 * EngineState and hands it to the listener, so every listener call runs on the main thread. reset
 * and release always cancel ticker first, so no tick runs against a reset or released player.
 */
package com.valdatia.soundplayer.engine;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.valdatia.soundplayer.b.CarSoundPack;

import java.io.IOException;

/**
 * Plays one of a pack's two sounds and, while it plays, reports the row of that sound's data
 * ("speed;rpm;gear", one row per equal step of the sound) about every 50 ms.
 */
public class Engine {
    public interface EngineListener {
        void onEngineUpdate(EngineState state);

        void reset();
    }

    final CarSoundPack pack;
    final EngineListener listener;
    final MediaPlayer player = new MediaPlayer();
    final Handler handler = new Handler(Looper.getMainLooper());
    final EngineState state = new EngineState();
    boolean performance = true;
    String[] rows = new String[0];

    final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Once playback ends or is reset, the ticker stops posting itself again.
            if (!player.isPlaying()) return;
            update((float) player.getCurrentPosition() / player.getDuration());
            handler.postDelayed(this, 50);
        }
    };

    public Engine(CarSoundPack pack, EngineListener listener) {
        this.pack = pack;
        this.listener = listener;
        player.setOnCompletionListener(mp -> reset());
    }

    /**
     * Plays the performance or the series sound from the given progress.
     */
    public void play(boolean performance, float from) {
        this.performance = performance;
        handler.removeCallbacks(ticker);
        // The player must be back in its idle state before another source is set.
        player.reset();
        if (performance) {
            pack.setPerfDataSource(player);
            rows = pack.getDatenCsv();
        } else {
            pack.setSerieDataSource(player);
            rows = pack.getDatenCsv2();
        }
        try {
            player.prepare();
        } catch (IOException e) {
            Log.e("test", "sound of " + pack.folder, e);
            // If prepare fails, the player stays stopped and state keeps its old values.
            return;
        }
        // A from of 0.25 on an 8000 ms sound seeks to 2000 ms.
        player.seekTo((int) (from * player.getDuration()));
        player.start();
        update(from);
        handler.postDelayed(ticker, 50);
    }

    /**
     * Plays the selected sound from where the last one stood.
     */
    public void start() {
        play(performance, state.progress);
    }

    /**
     * Selects a sound; a playing sound switches over at the same progress.
     */
    public void select(boolean performance) {
        // The playing check comes first; when nothing plays, only the choice is stored for the
        // next start.
        if (player.isPlaying()) play(performance, state.progress);
        this.performance = performance;
    }

    public void reset() {
        handler.removeCallbacks(ticker);
        player.reset();
        state.progress = 0;
        listener.reset();
    }

    public void release() {
        handler.removeCallbacks(ticker);
        player.release();
    }

    void update(float progress) {
        state.progress = progress;
        if (rows.length > 0) {
            // With 40 rows, progress 0.5 picks row 20; progress 1 gives 40, which is clamped to
            // the last row, 39.
            String[] row = rows[Math.min((int) (progress * rows.length), rows.length - 1)].split(";");
            state.leftValue = Float.parseFloat(row[0].trim());
            state.rightValue = Float.parseFloat(row[1].trim());
            state.gear = row[2].trim().charAt(0);
        }
        listener.onEngineUpdate(state);
    }
}
