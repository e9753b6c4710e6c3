/*
 * Sleeps 40 rounds of 50 ms, about 2 s, and runs the main looper after each one. The badge is read
 * only after that, so a catalogue answer that arrives later prints the stripe line instead.
 */
package com.valdatia.soundplayer.views;

import static com.valdatia.soundplayer.Host.idle;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.valdatia.soundplayer.Host;
import com.valdatia.soundplayer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command of the README, not a test: starts the app as Android does (SPAPP, then the
 * launcher activity), lets the catalogue fetch answer, and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Activity home = Host.launch();
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            idle();
        }
        ArchivPanel panel = home.findViewById(R.id.archivPanel);
        TextView badge = home.findViewById(R.id.update_text);
        // columnsPerRow is indexed by the panel's layoutIndex to get the column count in use.
        System.out.println("Home screen: " + panel.thumbnails.size() + " icons in "
                + panel.columnsPerRow[panel.layoutIndex] + " columns");
        // The badge text is printed only while the badge is visible.
        System.out.println(badge.getVisibility() == View.VISIBLE
                ? "Top bar: badge \"" + badge.getText() + "\", tap to open the update dialog"
                : "Top bar: stripe, no updates (disabled)");
    }
}
