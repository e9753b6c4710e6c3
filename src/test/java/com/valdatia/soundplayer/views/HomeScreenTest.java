/*
 * Drives the app through Robolectric against a catalogue that lists two packs, M8 and Z4 sound
 * pack. The tests check the bundled icons and their order, column counts, the update badge and its
 * twelve-hour refetch, and the update dialog offline and online. They also cover queued and failed
 * downloads, a newer version replacing an older one, and the impressum, back and icon-tap
 * behaviour. Every test starts from launch, so the activity uses SPAPP's shared catalogue.
 */
package com.valdatia.soundplayer.views;

import static com.valdatia.soundplayer.Host.idle;
import static com.valdatia.soundplayer.Host.launch;
import static com.valdatia.soundplayer.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdatia.soundplayer.Host;
import com.valdatia.soundplayer.R;
import com.valdatia.soundplayer.SPAPP;
import com.valdatia.soundplayer.SoundPlayer;
import com.valdatia.soundplayer.b.CarSoundPack;
import com.valdatia.soundplayer.b.SoundPackManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dialog.UpdateDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * The order the bundled packs must have, both in the catalogue and on the panel.
     */
    static final List<String> PREFERRED = Arrays.asList("m2", "m2comp", "m4", "m5", "m6", "330ig20", "340i",
            "340ps", "m340ig20", "540ipas", "220dv2", "330d", "520d", "x4", "x540i");

    @Test
    public void startShowsBundledPacksAsIconsInPreferredOrder() throws Exception {
        Activity activity = launch();
        ArchivPanel panel = activity.findViewById(R.id.archivPanel);
        List<String> folders = new ArrayList<>();
        for (CarSoundPack pack : SPAPP.getCatalog().packs) folders.add(pack.folder);
        assertEquals(PREFERRED, folders);
        assertEquals(15, panel.thumbnails.size());
        // about 4:3: three columns, so five rows of half the visible height each
        assertEquals(3, panel.columnsPerRow[panel.layoutIndex]);
        // 15 icons in three columns make five rows, and the 2 px tolerance allows for rounding of
        // each row's height.
        assertEquals(5 * (panel.height / 2), panel.getMeasuredHeight(), 2);
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp")
    public void wideScreenShowsFourColumns() throws Exception {
        ArchivPanel panel = launch().findViewById(R.id.archivPanel);
        // 640/360 is about 1.78, which SPAPP.getLayoutVariant puts in variant 1.
        assertEquals(4, panel.columnsPerRow[panel.layoutIndex]);
    }

    @Test
    public void updateCheckShowsCountOfNewPacksInTopBar() throws Exception {
        Activity activity = launch();
        SoundPackManager catalog = SPAPP.getCatalog();
        // The fetch runs in the background, and waitFor keeps running the main looper until its
        // result is in.
        waitFor(() -> catalog.getRemoteCount() == 2);
        TextView badge = activity.findViewById(R.id.update_text);
        assertEquals("+2", badge.getText().toString());
        assertTrue(activity.findViewById(R.id.topleiste).isEnabled());
        // While updates are waiting, the top bar is enabled and streifenOben is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.streifenOben).getVisibility());

        String[] many = new String[12];
        for (int i = 0; i < many.length; i++) many[i] = "p" + i + ",P" + i + ",url";
        catalog.onSongsLoaded(many);
        idle();
        // With twelve packs the badge shows the bare count, without the plus.
        assertEquals("12", badge.getText().toString());
    }

    @Test
    public void resumeFetchesAgainOnlyAfterTwelveHours() throws Exception {
        Activity activity = launch();
        SoundPackManager catalog = SPAPP.getCatalog();
        waitFor(() -> catalog.getRemoteCount() == 2);
        // An empty answer clears the remote list, so a new fetch shows up as a count of 2 again.
        catalog.onSongsLoaded(new String[0]);

        Host.launched.pause().resume();
        Thread.sleep(300);
        idle();
        // After a resume within twelve hours no fetch has run; 300 ms is the time allowed for one.
        assertEquals(0, catalog.getRemoteCount());

        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putLong("updtime", System.currentTimeMillis() - 13 * 3600 * 1000L).apply();
        Host.launched.pause().resume();
        waitFor(() -> catalog.getRemoteCount() == 2);
    }

    @Test
    public void topBarTapToastsOfflineAndListsCatalogueOnline() throws Exception {
        Activity activity = launch();
        waitFor(() -> SPAPP.getCatalog().getRemoteCount() == 2);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network makes SPAPP.isOnline return false.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.findViewById(R.id.topleiste).performClick();
        assertEquals(activity.getString(R.string.toast_kein_netz), ShadowToast.getTextOfLatestToast());
        // Offline, the tap shows only a toast and opens no dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.topleiste).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpdateDialog && dialog.isShowing());
        // Online, the dialog lists both catalogue titles without percentages.
        assertEquals(Arrays.asList("M8 sound pack", "Z4 sound pack"), items(dialog));
    }

    @Test
    public void downloadsQueueOneAtATimeAndBecomeIcons() throws Exception {
        Activity activity = launch();
        SoundPackManager catalog = SPAPP.getCatalog();
        waitFor(() -> catalog.getRemoteCount() == 2);
        activity.findViewById(R.id.topleiste).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.update_list);
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        // Both taps show 0 % at once, before either download finishes.
        assertEquals(Arrays.asList("M8 sound pack 0 %", "Z4 sound pack 0 %"), items(dialog));

        waitFor(() -> catalog.getRemoteCount() == 0);
        assertTrue(new File(SPAPP.getDownloadDir(), "z4/z4-perf.mp3").isFile());
        // The 15 bundled packs come first, then m8 at 15 and z4 at 16, so the downloads were added
        // in the order they were tapped.
        assertEquals("z4", catalog.packs.get(16).folder);
        assertEquals(17, ((ArchivPanel) activity.findViewById(R.id.archivPanel)).thumbnails.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.streifenOben).getVisibility());
        // With nothing left to download, the stripe shows and the top bar no longer takes taps.
        assertFalse(activity.findViewById(R.id.topleiste).isEnabled());
        // There is one finish toast per pack, and the latest one names the second download.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("Z4 sound pack " + activity.getString(R.string.toast_download_fertig), ShadowToast.getTextOfLatestToast());
        // The open dialog emptied itself through its download callbacks.
        assertTrue(items(dialog).isEmpty());
    }

    @Test
    @Config(qualifiers = "land")
    public void newerVersionDownloadReplacesTheOlderIcon() throws Exception {
        // m8v0, an older version of the stub's m8, is installed before the app starts
        File older = new File(SPAPP.getDownloadDir(), "m8v0");
        assertTrue(older.mkdirs());
        for (File file : new File("stubs/packs/m8").listFiles()) {
            // Each file of stubs/packs/m8 is copied with its m8 prefix swapped for m8v0, so
            // m8-text.txt becomes m8v0-text.txt.
            Files.copy(file.toPath(), new File(older, file.getName().replaceFirst("^m8", "m8v0")).toPath());
        }
        // Running onCreate again builds a new catalogue while m8v0 is already on disk.
        RuntimeEnvironment.getApplication().onCreate();
        Activity activity = launch();
        SoundPackManager catalog = SPAPP.getCatalog();
        waitFor(() -> catalog.getRemoteCount() == 2);
        activity.findViewById(R.id.topleiste).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.update_list);
        // Item 0 is M8, following the dialog order checked in the online test.
        list.performItemClick(null, 0, 0);
        waitFor(() -> catalog.getRemoteCount() == 1);

        ArchivPanel panel = activity.findViewById(R.id.archivPanel);
        // Every pack still has exactly one icon after the download.
        assertEquals(catalog.packs.size(), panel.thumbnails.size());
        // The last icon now opens m8 rather than m8v0, and the first still opens m2.
        assertEquals("m8", openedByIcon(activity, panel, catalog.packs.size() - 1));
        assertEquals("m2", openedByIcon(activity, panel, 0));
    }

    static String openedByIcon(Activity activity, ArchivPanel panel, int index) {
        Point position = panel.positions.get(index);
        Bitmap icon = panel.thumbnails.get(index);
        // Taps the icon's centre: its top-left position plus half of its bitmap size.
        Host.tap(panel, position.x + icon.getWidth() / 2f, position.y + icon.getHeight() / 2f);
        // The key_name extra of the launched intent names the pack that the icon opens.
        return shadowOf(activity).getNextStartedActivity().getStringExtra("key_name");
    }

    @Test
    public void failedDownloadToastsErrorAndQueueGoesOn() throws Exception {
        Activity activity = launch();
        SoundPackManager catalog = SPAPP.getCatalog();
        waitFor(() -> catalog.getRemoteCount() == 2);
        // the stub server answers 404 for a pack it does not have
        catalog.onSongsLoaded(new String[] {"gone,Gone pack,url", "m8,M8 sound pack,url"});
        // With a null listener, results show only as toasts and as changes to the catalogue.
        catalog.startDownload(0, null);
        catalog.startDownload(1, null);
        // The failed item stays listed, so the count stops at 1 once m8 is installed.
        waitFor(() -> catalog.getRemoteCount() == 1);
        assertTrue(ShadowToast.showedToast("Gone pack " + activity.getString(R.string.toast_download_error)));
        // Progress -1 marks the failed item, which UpdateDialog shows as its bare title.
        assertEquals(-1, catalog.getRemoteItem(0).getProgress());
        // m8 installs at place 15 even though the download queued before it failed.
        assertEquals("m8", catalog.packs.get(15).folder);
    }

    @Test
    public void impressumOpensAndClosesOnTextTap() throws Exception {
        Activity activity = launch();
        activity.findViewById(R.id.impressumbutton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.dialogtext).performClick();
        // Tapping the text view itself is enough to dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void backGoesToAndroidHomeWithoutFinishing() throws Exception {
        Activity activity = launch();
        activity.onBackPressed();
        Intent home = shadowOf(activity).getNextStartedActivity();
        // Back launches the Android home screen instead of finishing, so the activity stays alive.
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void iconTapOpensPlayerForThatPack() throws Exception {
        Activity activity = launch();
        ArchivPanel panel = activity.findViewById(R.id.archivPanel);
        // second column of the second row: the fifth pack
        Host.tap(panel, panel.getWidth() / 2f, panel.height * 0.75f);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SoundPlayer.class.getName(), intent.getComponent().getClassName());
        assertEquals("m6", intent.getStringExtra("key_name"));
    }

    static List<String> items(Dialog dialog) {
        ListView list = dialog.findViewById(R.id.update_list);
        List<String> items = new ArrayList<>();
        // These are the adapter's strings in list order, as the user sees them.
        for (int i = 0; i < list.getAdapter().getCount(); i++) items.add((String) list.getAdapter().getItem(i));
        return items;
    }
}
