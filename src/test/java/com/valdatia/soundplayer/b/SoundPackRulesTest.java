/*
 * Checks the SoundPackManager rules for folders in SPAPP's download folder: how a name splits into
 * base name and version, which downloads a scan keeps or deletes, how newer and older downloads
 * are added, and which catalogue lines become remote items.
 */
package com.valdatia.soundplayer.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valdatia.soundplayer.SPAPP;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SoundPackRulesTest {
    /**
     * The only file written is the text file, whose line is the folder name in capitals, such as
     * "M8" for m8.
     */
    static File install(String folder) throws IOException {
        File dir = new File(SPAPP.getDownloadDir(), folder);
        dir.mkdirs();
        try (FileWriter writer = new FileWriter(new File(dir, folder + "-text.txt"))) {
            writer.write(folder.toUpperCase() + "\n");
        }
        return dir;
    }

    static List<String> folders(SoundPackManager manager) {
        List<String> folders = new ArrayList<>();
        // The first 15 packs are the bundled ones, so this lists only downloads.
        for (CarSoundPack pack : manager.packs.subList(15, manager.packs.size())) folders.add(pack.folder);
        return folders;
    }

    @Test
    public void trailingVDigitIsTheVersion() throws IOException {
        CarSoundPack versioned = new CarSoundPack("220dv2", true);
        assertEquals("220d", versioned.baseName);
        assertEquals(2, versioned.version);
        // A name with no version digit counts as version 1.
        CarSoundPack shortName = new CarSoundPack("m2", true);
        assertEquals("m2", shortName.baseName);
        assertEquals(1, shortName.version);
        install("z4V3");
        // An upper-case V is read the same way as a lower-case one.
        CarSoundPack upperCase = new CarSoundPack("z4V3", false);
        assertEquals("z4", upperCase.baseName);
        assertEquals(3, upperCase.version);
    }

    @Test
    public void scanKeepsNewestDownloadAndSkipsFoldersNamedLikeAssets() throws IOException {
        File m8 = install("m8");
        File m8v3 = install("m8v3");
        File m8v2 = install("m8v2");
        File x4 = install("x4");
        // a download without its text file
        assertTrue(new File(SPAPP.getDownloadDir(), "m9").mkdirs());
        // m8, m8v2 and m8v3 share the base name m8, and only the highest version stays listed and
        // on disk; m9 is listed even without its text file.
        SoundPackManager manager = new SoundPackManager(SPAPP.getContext());
        assertEquals(Set.of("m8v3", "m9"), new HashSet<>(folders(manager)));
        assertFalse(m8.exists());
        assertFalse(m8v2.exists());
        assertTrue(m8v3.exists());
        // x4 is a bundled name, so the downloaded folder stays on disk while the list keeps the
        // asset pack at place 13.
        assertTrue(x4.exists());
        assertEquals("x4", manager.packs.get(13).folder);
        assertTrue(manager.packs.get(13).fromAssets);
    }

    @Test
    public void newerDownloadReplacesOlderAndOlderIsDropped() throws IOException {
        File m8 = install("m8");
        SoundPackManager manager = new SoundPackManager(SPAPP.getContext());
        install("m8v2");
        // Adding version 2 drops m8, which is version 1, from the list and deletes its folder.
        manager.addPack(new CarSoundPack("m8v2", false));
        assertEquals(List.of("m8v2"), folders(manager));
        assertFalse(m8.exists());

        File old = install("m8v1");
        // An older version is ignored, and its folder is left alone.
        manager.addPack(new CarSoundPack("m8v1", false));
        assertEquals(List.of("m8v2"), folders(manager));
        assertTrue(old.exists());
    }

    @Test
    public void catalogueSkipsMalformedEntriesBadFolderNamesAndInstalledVersions() {
        SoundPackManager manager = SPAPP.getCatalog();
        // Only m8 and 220dv3 are kept. Dropped are lines without exactly three fields, ids that
        // contain a slash or are "..", the installed m4, and 220dv1 and 220dv2, which are not
        // newer than the bundled 220dv2.
        manager.onSongsLoaded(new String[] {"m8,M8,url", "broken", "a,b,c,d", "../up,Up,url", "a/b,AB,url", "..,Dots,url",
                "m4,M4,url", "220dv1,Old,url", "220dv2,Same,url", "220dv3,Newer,url"});
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < manager.getRemoteCount(); i++) ids.add(manager.getRemoteItem(i).packId);
        assertEquals(List.of("m8", "220dv3"), ids);

        RemoteItem queued = manager.getRemoteItem(0);
        manager.onSongsLoaded(new String[] {"m8,M8,url"});
        // A repeated entry keeps its existing RemoteItem object instead of getting a new one.
        assertSame(queued, manager.getRemoteItem(0));
        manager.onSongsLoaded(null);
        // A null list leaves the current remote items in place.
        assertEquals(1, manager.getRemoteCount());
    }
}
