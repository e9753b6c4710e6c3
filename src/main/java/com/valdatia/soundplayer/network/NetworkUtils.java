/*
 * Static helpers shared by the network tasks. fetchSongList and downloadSong start SongListTask
 * and DownloadTask, which both open their requests through openPostConnection and its form encoder
 * encodeParams. DownloadTask then unpacks the received archive with unzipTo. The two listener
 * interfaces carry results back, and both tasks call them from their UI-thread callbacks.
 */
package com.valdatia.soundplayer.network;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Downloads sound packs.
 * 
 */
public class NetworkUtils {
    /**
     * Helper method to encode the parameters for an HTTP request.
     * 
     * @param params parameters to encode
     * @return String containing the URL-encoded parameters
     */
    private static String encodeParams(HashMap<String, String> params) {
        // Joins key=value pairs with &, URL-encoding each side as UTF-8, e.g. {id=a b} gives
        // id=a+b. Pair order follows the HashMap's iteration order.
        boolean first = true;
        StringBuilder builder = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (first)
                    first = false;
                else
                    builder.append("&");
                builder.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                builder.append("=");
                builder.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // If UTF-8 is reported as unsupported, an empty body is sent instead.
            return "";
        }

        return builder.toString();
    }

    public interface SongListListener {
        public void onSongsLoaded(String[] list);
    }

    //  Downloads the list of sound packs asynchronously.
    public static void fetchSongList(SongListListener listener) {
        // Every call starts a new task; AsyncTask.execute has to be called on the UI thread.
        SongListTask task = new SongListTask(listener);
        task.execute();
    }

    /**
     * Unzips files from the given zip file to a target directory.
     * 
     * @param zipFile ZIP file to unzip
     * @param targetDir Directory to unzip to.
     * @throws IOException
     */
    public static void unzipTo(File zipFile, File targetDir) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            // The trailing separator makes entries compare against the directory itself rather
            // than against any path that merely starts with its name.
            String targetPath = targetDir.getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDir, ze.getName());
                // Reject entries that would end up outside the target directory
                if (!(file.getCanonicalPath() + File.separator).startsWith(targetPath))
                    throw new IOException("Zip entry outside target directory: " + ze.getName());
                // Missing parent directories are created even when the archive has no directory
                // entries for them; a top-level file uses targetDir itself.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " + dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // zis.read returns -1 at the end of the current entry, not of the archive, so
                    // this loop copies exactly one entry.
                    while ((count = zis.read(buffer)) != -1)
                        fout.write(buffer, 0, count);
                } finally {
                    fout.close();
                }
            }
        } finally {
            // Closing the ZipInputStream also closes the buffered and file streams beneath it, on
            // success and on failure.
            zis.close();
        }
    }

    public interface DownloadListener {
        // Called with progress in percentage
        public void onProgress(int percentage);

        // Called when the download has finished
        public void onFinished(boolean success);
    }

    public static void downloadSong(String songID, Context context, DownloadListener listener) {
        DownloadTask task = new DownloadTask(songID, listener);
        task.execute();
    }

    /**
     * Connect and read timeouts are 5 s each. With null or empty params no body is written, and
     * callers read the response directly from the returned connection.
     */
    static HttpURLConnection openPostConnection(URL url, HashMap<String, String> params) throws IOException {
        HttpURLConnection connection;
        connection = (HttpURLConnection) url.openConnection();
        connection.setReadTimeout(5000);
        connection.setConnectTimeout(5000);
        connection.setRequestMethod("POST");
        connection.setDoInput(true);
        // Asks the server to close the connection after this response instead of keeping it alive.
        connection.setRequestProperty("Connection", "close");

        if (params != null && params.size() > 0) {
            connection.setDoOutput(true);
            // getOutputStream opens the connection; closing the writer pushes the encoded body out
            // before the caller requests the response.
            OutputStream os = connection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
            writer.write(encodeParams(params));
            writer.flush();
            writer.close();
            os.close();
        }
        return connection;
    }
}
