/*
 * Static helpers shared by the Robolectric tests. launch resolves and starts the manifest's
 * launcher activity and keeps its controller in launched for later pause and resume calls. idle
 * runs whatever is queued on the main looper, and waitFor polls a condition while running the
 * looper. touch and tap build finger events and send them to a view.
 */
package com.valdatia.soundplayer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does and lets the main looper and the app's background tasks run.
 */
public class Host {
    public static ActivityController<? extends Activity> launched;

    /** Robolectric has made the manifest's application (SPAPP); this starts its launcher activity. */
    public static Activity launch() throws ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume.
        launched = Robolectric.buildActivity(launcher, intent).setup();
        idle();
        return launched.get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits up to 10 s for the app's background tasks, running what they post to the main looper. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds of a 25 ms sleep make the 10 s limit; the loop ends early once the condition
        // holds.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        // The test fails if the condition still does not hold at the limit.
        assertTrue(done.getAsBoolean());
    }

    public static MotionEvent touch(int action, float x, float y) {
        // The down time is 0, no meta keys are set, and the event time is now.
        return MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0);
    }

    /** A finger down and up at (x, y) of the view, with the main looper run in between. */
    public static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        idle();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        idle();
    }
}
