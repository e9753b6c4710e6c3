/*
 * Keeps the running Application in static fields so code without a Context can reach resources,
 * system services and the shared SoundPackManager. onCreate must run before any static helper,
 * because each helper reads app or catalog and both stay null until then. The layout and text
 * helpers size things from the screen's longer and shorter sides, so portrait and landscape give
 * the same result.
 */
package com.valdatia.soundplayer;

import android.app.Application;
import android.content.Context;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.TextView;

import com.valdatia.soundplayer.b.SoundPackManager;

import java.io.File;

/**
 * The application: holds the one SoundPackManager and the screen helpers the other classes share.
 */
public class SPAPP extends Application {
    public static Typeface typeface = Typeface.DEFAULT;

    static SPAPP app;
    static SoundPackManager catalog;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Each call of onCreate replaces the shared manager with a fresh one.
        catalog = new SoundPackManager(this);
    }

    public static Context getContext() {
        return app;
    }

    /**
     * The folder of downloaded packs.
     */
    public static File getDownloadDir() {
        return app.getFilesDir();
    }

    public static SoundPackManager getCatalog() {
        return catalog;
    }

    /**
     * 0 for screens of about 4:3, 1 for about 16:9, 2 for wider ones.
     */
    public static int getLayoutVariant() {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // Example: 1280×800 gives 1.6, variant 1; 1024×768 gives 1.33, variant 0; 2400×1080 gives
        // 2.22, variant 2.
        float ratio = (float) Math.max(metrics.widthPixels, metrics.heightPixels)
                / Math.min(metrics.widthPixels, metrics.heightPixels);
        if (ratio < 1.55f) return 0;
        if (ratio < 1.9f) return 1;
        return 2;
    }

    public static void clickFeedback() {
        ((AudioManager) app.getSystemService(AUDIO_SERVICE)).playSoundEffect(AudioManager.FX_KEY_CLICK);
    }

    public static boolean isOnline() {
        NetworkInfo info = ((ConnectivityManager) app.getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the call returns null, which counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * Sets the text size to the given fraction of the screen's longer side.
     */
    public static void scaleText(TextView view, float fraction) {
        DisplayMetrics metrics = app.getResources().getDisplayMetrics();
        // The size is in pixels, not sp, so the user's font scale does not apply; a fraction of
        // 0.03 on a 1920 px side gives 57.6 px.
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, fraction * Math.max(metrics.widthPixels, metrics.heightPixels));
    }
}
