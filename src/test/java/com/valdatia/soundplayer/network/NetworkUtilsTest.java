/*
 * Builds small zip files in a temporary folder and checks that NetworkUtils.unzipTo writes entries
 * below the target and throws IOException for any entry whose path leads out of it.
 */
package com.valdatia.soundplayer.network;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NetworkUtilsTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    File zip(String... entries) throws IOException {
        File file = temp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(1);
            }
        }
        return file;
    }

    @Test
    public void unzipWritesPackFoldersAndRefusesEntriesOutsideTarget() throws IOException {
        File target = temp.newFolder("packs");
        NetworkUtils.unzipTo(zip("m8/", "m8/m8-text.txt"), target);
        assertTrue(new File(target, "m8/m8-text.txt").isFile());

        // The target is temp/packs, so both paths would resolve to the temporary root, which is
        // where the last two checks look.
        assertThrows(IOException.class, () -> NetworkUtils.unzipTo(zip("../evil.txt"), target));
        // A name that starts inside the target and then climbs out with .. is refused as well.
        assertThrows(IOException.class, () -> NetworkUtils.unzipTo(zip("m8/../../evil2.txt"), target));
        assertFalse(new File(temp.getRoot(), "evil.txt").exists());
        assertFalse(new File(temp.getRoot(), "evil2.txt").exists());
    }
}
