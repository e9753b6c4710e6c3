/*
 * Builds a PlayerLayout, looks up the pack named in the launching intent, and ties the layout to
 * an Engine. The layout gets engine updates as the Engine's listener, and its controls reach the
 * engine through the click handler set here. Leaving the screen stops playback and rewinds it, and
 * destroying the screen frees the player.
 */
package com.valdatia.soundplayer;

import android.app.Activity;
import android.os.Bundle;

import com.valdatia.soundplayer.b.CarSoundPack;
import com.valdatia.soundplayer.engine.Engine;
import com.valdatia.soundplayer.views.PlayerLayout;

/**
 * The player screen for the pack named by the extra "key_name".
 */
public class SoundPlayer extends Activity {
    Engine engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PlayerLayout layout = new PlayerLayout(this, null);
        setContentView(layout);

        CarSoundPack pack = SPAPP.getCatalog().findPack(getIntent().getStringExtra("key_name"));
        layout.setNewCar(pack);
        engine = new Engine(pack, layout);
        // The handler is set only after engine is assigned, so no control can reach a null engine.
        layout.setClickHandler(new PlayerLayout.PlayerControlListener() {
            @Override
            public void onStart() {
                engine.start();
            }

            @Override
            public void onLeftSlide(float progress) {
                engine.play(true, progress);
            }

            @Override
            public void onRightSlide(float progress) {
                engine.play(false, progress);
            }

            @Override
            public void onStop() {
                finish();
            }

            @Override
            public void onNext() {
                engine.select(true);
            }

            @Override
            public void onPrevious() {
                engine.select(false);
            }

            @Override
            public void onReset() {
                engine.reset();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This is a reset, not a release, so a return to the screen can still start playback, from
        // progress 0.
        engine.reset();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The engine's player cannot be used after this.
        engine.release();
    }
}
