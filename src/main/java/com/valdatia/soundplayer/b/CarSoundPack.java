/*
 * Represents one sound pack folder, read either from app assets or from the download directory
 * depending on fromAssets. The constructor reads the "-text.txt" lines once and takes the title
 * from the first line. It also splits a trailing "v<digit>" off the folder name into baseName and
 * version, which SoundPackManager uses to rank packs that share a base name. Images are decoded on
 * first request and kept in a six-slot array of weak references, so they are decoded again after
 * the garbage collector clears them. Audio is not read here; callers pass in a MediaPlayer to
 * receive the data source.
 */
package com.valdatia.soundplayer.b;

import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.util.Log;

import com.valdatia.soundplayer.SPAPP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

/**
 * A sound pack whose files are named "<folder><suffix>". They live either in assets under
 * "sppcars/<folder>/" or in "<folder>/" under SPAPP.getDownloadDir().
 */
public class CarSoundPack {
    public final String baseName;
    public final int version;


    public final String folder;
    final boolean fromAssets;
    final String[] texts;
    public final String title;
    /**
     * Slots: 0 archiv, 1 archiv2, 2 archiv3, 3 language image text, 4 perf wave, 5 basic wave. A
     * failed load stores a reference to null, whose get() returns null, so the next call tries to
     * load again.
     */
    WeakReference<Bitmap>[] bitmapCache = new WeakReference[6];


    public CarSoundPack(String folder, boolean fromAssets) {
        this.fromAssets = fromAssets;
        this.folder = folder;
        this.texts = readTextLines("-text.txt");
        for (int i = 0; i < texts.length; i++) {
            // Semicolons are stripped from every line, including the ones later used as titles.
            texts[i] = texts[i].replace(";", "");
        }

        // A missing or empty text file gives no lines, so the folder name stands in for the title.
        title = texts.length > 0 ? texts[0] : folder;

        String folderReadVersion = folder;
        int folderVersion = 1;

        // Needs at least three characters, so a name of only "v2" keeps version 1. Example:
        // "220dv2" gives 'v' and '2', so version 2 and baseName "220d"; "x540i" ends in "0i", so
        // version 1 and baseName "x540i".
        if (folderReadVersion.length() > 2) {
            char letterV = folderReadVersion.charAt(folderReadVersion.length() -2);
            char letterNumber = folderReadVersion.charAt(folderReadVersion.length() -1);

            if ((letterV == 'v' || letterV == 'V') && Character.isDigit(letterNumber)) {
                folderVersion = Character.getNumericValue(letterNumber);
                if (folderVersion < 0) folderVersion = 1;    //Fallback
                folderReadVersion = folderReadVersion.substring(0, folderReadVersion.length() -2);
            }
        }
        baseName = folderReadVersion;

        version = folderVersion;


    }

    private Bitmap loadBitmap(String suffix) {
        if (fromAssets) return loadAssetBitmap(suffix);
        return loadFileBitmap(suffix);
    }

    /**
     * Reads until end of stream and closes it. On any exception it logs and returns the lines read
     * so far, so a failed read looks like a shorter file.
     */
    private String[] readLines(InputStream stream) {
        ArrayList<String> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream))) {
            while (true) {
                String line = reader.readLine();
                if (line == null) break;
                list.add(line);
            }
        } catch (Exception e) {
            Log.e("test", "ex " + folder, e);
        }

        return list.toArray(new String[list.size()]);
    }

    /**
     * openAsset never throws, because a missing asset becomes an empty stream that decodeStream
     * turns into null. The catch only covers closing the stream.
     */
    private Bitmap loadAssetBitmap(String suffix) {

        try (InputStream stream = openAsset(suffix)) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * decodeFile returns null for a missing or undecodable file, so both branches of loadBitmap
     * report absence as null.
     */
    private Bitmap loadFileBitmap(String suffix) {
        File file = fileFor(suffix);
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    private InputStream openAsset(String suffix) {
        try {
            // Asset path is "sppcars/<folder>/<folder><suffix>", the same layout as fileFor uses
            // under the download directory.
            return SPAPP.getContext().getAssets().open("sppcars" + File.separator + folder + File.separator + folder + suffix);
        } catch (IOException e) {
            // A missing asset yields an empty stream instead of an exception, so readLines returns
            // no lines and image decoding returns null.
            return new EmptyInputStream(this);
        }
    }

    private File fileFor(String suffix) {
        return new File(SPAPP.getDownloadDir(), folder + File.separator + folder + suffix);
    }

    /**
     * Both branches give an empty array for a missing file: assets through the empty stream, files
     * through the FileNotFoundException catch.
     */
    private String[] readTextLines(String suffix) {
        if (fromAssets) return readLines(openAsset(suffix));

        try {
            FileInputStream fis = new FileInputStream(fileFor(suffix));
            return readLines(fis);
        } catch (FileNotFoundException e) {
            return new String[0];
        }
    }


    /**
     * Assets are passed by descriptor with offset and length because they are stored inside the
     * APK. The player keeps its own copy of the descriptor, so it is closed right after.
     * IOExceptions are only printed, so the player may be left without a data source.
     */
    public void setPerfDataSource(MediaPlayer player) {
        try {

            if (fromAssets) {
                try (AssetFileDescriptor afd = SPAPP.getContext().getAssets().openFd("sppcars" + File.separator + folder + File.separator + folder + "-perf.mp3")) {
                    player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // For downloaded packs the player opens the file by path under the download
                // directory; the outer catch handles its IOException.
                player.setDataSource(fileFor("-perf.mp3").getPath());
            }
        } catch (
                IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Works only in the download directory, whatever fromAssets is. It deletes each direct entry
     * and then the folder. The result is false if any delete fails, which includes a folder that
     * is missing (list() returns null and delete() fails) or one that holds a non-empty subfolder.
     */
    public boolean deleteFiles() {
        boolean success = true;
        // This local variable shadows the field, so this.folder is the name and folder is the
        // directory.
        File folder = new File(SPAPP.getDownloadDir(), this.folder);

        String[] filesToDelete = folder.list();
        if (filesToDelete != null) {
            for (int i = 0; i < filesToDelete.length; i++) {
                if (!new File(folder, filesToDelete[i]).delete()) success = false;
            }
        }

        if (!folder.delete()) success = false;

        return success;
    }


    /**
     * Same flow as setPerfDataSource, but for the "-serie.mp3" file.
     */
    public void setSerieDataSource(MediaPlayer player) {
        try {

            if (fromAssets) {
                try (AssetFileDescriptor afd2 = SPAPP.getContext().getAssets().openFd("sppcars" + File.separator + folder + File.separator + folder + "-serie.mp3")) {
                    player.setDataSource(afd2.getFileDescriptor(), afd2.getStartOffset(), afd2.getLength());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                player.setDataSource(fileFor("-serie.mp3").getPath());
            }
        } catch (
                IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Not cached: each call reads the file again, and a missing file gives an empty array.
     */
    public String[] getDatenCsv() {
        return readTextLines("-daten.csv");
    }
    public String[] getDatenCsv2() {
        return readTextLines("-daten2.csv");
    }


    public Bitmap getArchiv2Image() {
        // A cleared or never-filled slot yields null and triggers a reload.
        Bitmap bitmap = bitmapCache[1] == null ? null : bitmapCache[1].get();
        if (bitmap == null) {
            bitmap = loadBitmap("-archiv2.jpg");
            bitmapCache[1] = new WeakReference<>(bitmap);
        }
        return bitmap;
    }


    public Bitmap getArchivImage() {
        Bitmap bitmap = bitmapCache[0] == null ? null : bitmapCache[0].get();
        if (bitmap == null) {
            bitmap = loadBitmap("-archiv.jpg");
            bitmapCache[0] = new WeakReference<>(bitmap);
        }
        return bitmap;
    }


    public Bitmap getWavePerfImage() {
        Bitmap bitmap = bitmapCache[4] == null ? null : bitmapCache[4].get();
        if (bitmap == null) {
            bitmap = loadBitmap("_wave_perf.png");
            bitmapCache[4] = new WeakReference<>(bitmap);
        }
        return bitmap;
    }

    public Bitmap getWaveBasicImage() {
        Bitmap bitmap = bitmapCache[5] == null ? null : bitmapCache[5].get();
        if (bitmap == null) {
            bitmap = loadBitmap("_wave_basic.png");
            bitmapCache[5] = new WeakReference<>(bitmap);
        }
        return bitmap;
    }

    public Bitmap getArchiv3Image() {
        Bitmap bitmap = bitmapCache[2] == null ? null : bitmapCache[2].get();
        if (bitmap == null) {
            bitmap = loadBitmap("-archiv3.jpg");
            bitmapCache[2] = new WeakReference<>(bitmap);
        }
        return bitmap;
    }


    public Bitmap getImageText() {
        Bitmap bitmap = bitmapCache[3] == null ? null : bitmapCache[3].get();
        if (bitmap == null) {

            String languageSuffix = "-image_text_en.png";
            String language = Locale.getDefault().getLanguage();
            // Only the first two letters of the language code are compared, upper-cased, so "de"
            // becomes "DE".
            String deviceLanguage = language.substring(0, 2).toUpperCase();

            // Only German gets its own image; every other language uses the English one.
            if (deviceLanguage.equals("DE")) languageSuffix = "-image_text_de.png";

            bitmap = loadBitmap(languageSuffix);
            bitmapCache[3] = new WeakReference<>(bitmap);
        }
        return bitmap;
    }


    public String getTitleText() {
        if (Locale.getDefault().getLanguage().substring(0, 2).toUpperCase().equals("DE")) {
            return texts.length > 2 ? texts[2] : title;
        } else {
            return texts.length > 4 ? texts[4] : title;
        }
    }

}
