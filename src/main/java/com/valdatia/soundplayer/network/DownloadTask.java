/*
 * Downloads one song archive on a background thread. doInBackground POSTs the song id to the
 * download endpoint and streams the response body into a temporary file in the download directory.
 * It then renames that file to the server-supplied name, unpacks it there and deletes the archive.
 * Progress fractions published during the copy reach onProgressUpdate on the UI thread, which
 * turns them into whole percentages and forwards only changes to the listener; onPostExecute hands
 * the final success flag to the same listener. Every file name is resolved through
 * fileInDownloadDir, so nothing is written outside the download directory.
 */
package com.valdatia.soundplayer.network;

import android.os.AsyncTask;
import android.util.Log;

import com.valdatia.soundplayer.SPAPP;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Downloads a given file.
 * 
 */
final class DownloadTask extends AsyncTask<Void, Float, Boolean> {
    // ID of the song to download
    final String songId;
    // Notified about the progress and the result of the download
    final NetworkUtils.DownloadListener listener;
    // Where downloaded songs will be stored
    File downloadDir = SPAPP.getDownloadDir();

    // Where the sound archive file is downloaded from
    private static final String DOWNLOAD_URL = "http://download.vendor.example/soundplayerv2/download.php";

    /**
     * Initializes the download.
     * 
     * @param songID ID of the song to download
     * @param listener notified about the progress and the result of the download
     */
    DownloadTask(String songID, NetworkUtils.DownloadListener listener) {
        this.songId = songID;
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(Void... arg0) {
        try {
            URL url = new URL(DOWNLOAD_URL);

            // The id is sent as a URL-encoded form body; openPostConnection has already written it
            // by the time it returns, so getResponseCode below only reads the response.
            HashMap<String, String> params = new HashMap<>();
            params.put("id", songId);
            HttpURLConnection connection = NetworkUtils.openPostConnection(url, params);

            int status = connection.getResponseCode();

            // Any status other than 200 ends the task with false without reading the body.
            if (status != HttpURLConnection.HTTP_OK) {
                Log.e("test", "HTTP responsecode not OK " + status);
                return false;
            }
            // Extract the file name from the server response
            String filename, disposition;
            int len;
            // The song id is the archive name when the header carries no filename= part.
            filename = songId;
            disposition = connection.getHeaderField("Content-Disposition");
            // This is -1 when the server sends no Content-Length; it is used only to scale
            // progress.
            len = connection.getContentLength();
            // Nothing is downloaded without a Content-Disposition header
            if (disposition != null) {
                // extracts file name from header field
                int index = disposition.indexOf("filename=");
                // Everything after filename= up to the end of the header becomes the archive name,
                // e.g. attachment; filename=pack.zip gives pack.zip. A match at position 0 is
                // ignored and the song id is kept.
                if (index > 0)
                    filename = disposition.substring(index + 9, disposition.length());

                // The temporary name comes from the song id, so a new download of the same song
                // first removes any leftover temp file.
                File tmpFile = fileInDownloadDir(songId + ".tmp");
                tmpFile.mkdirs();
                if (tmpFile.exists())
                    tmpFile.delete();
                // Both streams are closed on every path, and a failed download leaves no temp file.
                try (InputStream input = connection.getInputStream();
                     FileOutputStream output = new FileOutputStream(tmpFile)) {
                    byte[] buffer = new byte[4096];
                    int bytesRead, soFar = 0;

                    // Each chunk is written before progress is published. Example: with len 10000,
                    // after one full 4096-byte read the task publishes 0.4096.
                    while ((bytesRead = input.read(buffer)) != -1) {
                        soFar += bytesRead;
                        output.write(buffer, 0, bytesRead);
                        // Without a known length (-1, or 0) there is no percentage to report.
                        if (len > 0)
                            publishProgress((float) soFar / len);
                    }
                } catch (IOException e) {
                    // Removes the partial file, then rethrows so the outer handler logs the error
                    // and the task returns false.
                    tmpFile.delete();
                    throw e;
                }

                // The server-supplied name passes the same containment check; a name that resolves
                // outside the directory throws, and the task fails.
                File zipFile = fileInDownloadDir(filename);
                // Rename once complete
                tmpFile.renameTo(zipFile);

                // Unzip the archive
                NetworkUtils.unzipTo(zipFile, downloadDir);
                // Reached only after unzipTo succeeds; if unpacking throws, the outer catch
                // returns false and the renamed archive is not deleted.
                zipFile.delete();
                return true;
            }
        } catch (IOException e) {
            Log.e("test", "HTTP responsecode not OK ", e);
        }

        // Reached after an IOException, or when the response had no Content-Disposition header.
        return false;
    }

    /**
     * Resolves a file name inside the download directory.
     * 
     * @param name name of the file
     * @return the file within the download directory
     * @throws IOException if the name refers to a location outside the download directory
     */
    private File fileInDownloadDir(String name) throws IOException {
        // Canonical paths resolve .. segments and symbolic links before the comparison. The
        // trailing separator keeps a sibling such as downloads2 from passing as a child of
        // downloads.
        File file = new File(downloadDir, name);
        String basePath = downloadDir.getCanonicalPath() + File.separator;
        if (!file.getCanonicalPath().startsWith(basePath))
            throw new IOException("File outside download directory: " + name);
        return file;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the UI thread after doInBackground returns; the listener is called without a
        // null check, so it must be non-null.
        listener.onFinished(success);
    }

    @Override
    protected void onProgressUpdate(Float... values) {
        // Scales the fraction to 0..95, so a finished download reports 95. Example: 0.5 gives
        // 47.5, which rounds to 48.
        int progress = Math.round(95 * values[0]);
        // only send updates when the percentage has changed
        if (this.progress == progress)
            return;
        this.progress = progress;
        listener.onProgress(this.progress);
    }

    /**
     * Last percentage forwarded to the listener; it starts at 0, so an update that rounds to 0 is
     * never sent.
     */
    int progress = 0;
}
