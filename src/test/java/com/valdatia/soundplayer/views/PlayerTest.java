/*
 * Robolectric tests drive the SoundPlayer activity in landscape through its PlayerLayout. open
 * starts the activity for a pack and takes the layout from the content view, tapAt and the Host
 * helpers send taps, and play advances the main looper's clock so playback moves on. Each test
 * then checks the layout's fields: progress, gauge texts, gear label and button selection. Two
 * tests check a RightGauge and a SliderView on their own. A media info provider set before each
 * test makes every sound two seconds long, and the default locale is restored after each test.
 */
package com.valdatia.soundplayer.views;

import static com.valdatia.soundplayer.Host.idle;
import static com.valdatia.soundplayer.Host.tap;
import static com.valdatia.soundplayer.Host.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valdatia.soundplayer.SoundPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class PlayerTest {
    /**
     * JUnit creates a new instance for each test, so this holds the default locale from before the
     * test runs.
     */
    final Locale locale = Locale.getDefault();
    SoundPlayer activity;
    PlayerLayout layout;

    @Before
    public void sounds() {
        // the host's part: every sound lasts two seconds
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void restoreLocale() {
        // Without this, the German locale set by one test would carry into later tests.
        Locale.setDefault(locale);
    }

    /**
     * Passes the pack name as the "key_name" extra and runs setup, which creates, starts and
     * resumes the activity. idle runs posted work before the layout is read as the first child of
     * the content view.
     */
    void open(String pack) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoundPlayer.class).putExtra("key_name", pack);
        activity = Robolectric.buildActivity(SoundPlayer.class, intent).setup().get();
        idle();
        layout = (PlayerLayout) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /**
     * The tap lands at the fraction of the control's width from its left edge, at its vertical
     * centre. For bounds left 100 and width 400, fraction 0.25 gives x 200.
     */
    void tapAt(SliderView control, float fraction) {
        tap(layout, control.bounds.left + fraction * control.bounds.width(), control.bounds.centerY());
    }

    /**
     * Moves simulated time forward by millis and runs every main-looper task due in that span.
     */
    static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    void assertShows(String speed, String rpm, String gear) {
        assertEquals(speed, layout.leftGauge.valueText);
        assertEquals(rpm, layout.rightGauge.valueText);
        assertEquals(gear, layout.gearLabel.text);
    }

    @Test
    public void opensPackWithCarPictureTextImageByLocaleAndWaveforms() {
        Locale.setDefault(Locale.GERMANY);
        open("m4");
        // about 4:3: the car picture archiv (2:1), and the German text image (300x40)
        assertEquals(2.0, (double) layout.carImage.getWidth() / layout.carImage.getHeight(), 0.1);
        assertEquals(7.5, (double) layout.textImage.getWidth() / layout.textImage.getHeight(), 0.4);
        assertNotNull(layout.wavePerfImage);
        assertNotNull(layout.waveBasicImage);
    }

    @Test
    public void startPlaysAndGaugesFollowDataUntilTheEnd() {
        open("m4");
        tapAt(layout.startButton, 0.5f);
        play(1000);
        // After 1000 ms of a 2000 ms sound, progress should be about halfway (0.5 ± 0.03).
        assertEquals(0.5f, layout.progress, 0.03f);
        assertShows("150", "5300", "3");
        // A total of 2100 ms passes the 2000 ms end, so progress and every readout return to rest.
        play(1100);
        assertEquals(0f, layout.progress, 0f);
        assertShows("0", "0", "P");
    }

    @Test
    public void holdingStartForASecondResets() {
        open("m4");
        tapAt(layout.startButton, 0.5f);
        play(600);
        int x = layout.startButton.bounds.centerX(), y = layout.startButton.bounds.centerY();
        // The touch is held for 1000 ms of simulated time before the release, and then 300 ms more
        // pass.
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        play(1000);
        layout.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        play(300);
        assertEquals(0f, layout.progress, 0f);
        assertShows("0", "0", "P");
    }

    @Test
    public void mppAndBasisSelectTheSound() {
        open("m4");
        tapAt(layout.basisButton, 0.5f);
        assertTrue(layout.basisButton.isSelected());
        assertFalse(layout.mppButton.isSelected());
        assertSame(layout.basisButton.pressedBitmap, layout.basisButton.currentBitmap);
        tapAt(layout.startButton, 0.5f);
        play(1000);
        assertShows("100", "3900", "3");

        tapAt(layout.mppButton, 0.5f);
        // The expected readings match what mpp showed at one second in the start test, so
        // switching sounds is expected to keep the playback position.
        play(50);
        assertTrue(layout.mppButton.isSelected());
        assertFalse(layout.basisButton.isSelected());
        assertShows("150", "5300", "3");
    }

    @Test
    public void waveformTapPlaysThatSoundFromThere() {
        open("m4");
        // Tapping a waveform jumps straight to that fraction and selects its sound: the right
        // waveform selects basis, the left one selects mpp.
        tapAt(layout.rightSlider, 0.55f);
        assertEquals(0.55f, layout.progress, 0.01f);
        assertShows("100", "3900", "3");
        assertTrue(layout.basisButton.isSelected());
        assertFalse(layout.mppButton.isSelected());

        tapAt(layout.leftSlider, 0.25f);
        assertShows("60", "6200", "1");
        assertTrue(layout.mppButton.isSelected());
        assertFalse(layout.basisButton.isSelected());
    }

    @Test
    public void backButtonLeavesPlayer() {
        open("m4");
        tapAt(layout.backButton, 0.5f);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gaugeNeedleStaysOnItsScale() {
        // Values below and above the scale clamp the needle to -110 and 110 degrees, and 4000 puts
        // it at 0. The text still shows the unclamped 9000.
        GaugeView gauge = new RightGauge(RuntimeEnvironment.getApplication(), new Rect(0, 0, 100, 100));
        gauge.setValue(-300);
        assertEquals(-110f, gauge.needleAngle, 0f);
        gauge.setValue(4000);
        assertEquals(0f, gauge.needleAngle, 0.01f);
        gauge.setValue(9000);
        assertEquals(110f, gauge.needleAngle, 0f);
        assertEquals("9000", gauge.valueText);
    }

    @Test
    public void pressThatLeavesItsBoundsCountsNothingAndKeepsTheButtonVisible() {
        Bitmap normal = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Bitmap active = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The listener fails the test if the button ever reports a value.
        SliderView button = new SliderView(new Point(0, 0), null, normal, active);
        button.setValueListener(value -> fail());
        button.setSelected(true);
        assertTrue(button.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 5, 5)));
        assertSame(active, button.currentBitmap);
        // Moving to x 50 leaves the 10x10 bounds, so the press is dropped and the normal bitmap
        // returns. The later release is then not handled.
        assertFalse(button.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 5)));
        assertSame(normal, button.currentBitmap);
        assertFalse(button.onTouchEvent(touch(MotionEvent.ACTION_UP, 5, 5)));
    }
}
