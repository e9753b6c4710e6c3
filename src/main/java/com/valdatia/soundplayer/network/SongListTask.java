/*
 * Fetches the song list in the background. doInBackground POSTs to the list endpoint, adding
 * lang=de when the device language is German, reads the whole body as ISO-8859-1 and splits it on
 * semicolons. onPostExecute then passes the array, or null on any failure, to the listener on the
 * UI thread.
 */
package com.valdatia.soundplayer.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;

/**
 * Task that downloads information about all songs.
 * 
 */
final class SongListTask extends AsyncTask<Void, Void, String[]> {
    // Where the song list is downloaded from
    private static final String LIST_URL = "http://download.vendor.example/soundplayerv2/sqllist2.php";
    // Called with the downloaded list, or with null when the download failed.
    final NetworkUtils.SongListListener listener;

    /**
     * @param listener called with the downloaded list, or with null when the download failed.
     */
    SongListTask(NetworkUtils.SongListListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(String[] list) {
        // A null listener is allowed; the result is then discarded.
        if (listener != null)
            listener.onSongsLoaded(list);
    }

    @Override
    protected String[] doInBackground(Void... arg0) {
        StringBuilder sb = new StringBuilder();

        try {
            URL url = new URL(LIST_URL);

            // Add language parameter to the request
            HashMap<String, String> params = new HashMap<>();
            // Only German adds a parameter; for other languages the params map stays empty, so no
            // request body is written.
            if (Locale.getDefault().getLanguage().substring(0, 2).toUpperCase().equals("DE"))
                params.put("lang", "de");

            HttpURLConnection connection = NetworkUtils.openPostConnection(url, params);

            int status = connection.getResponseCode();

            if (status == HttpURLConnection.HTTP_OK) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "ISO-8859-1"))) {
                    String line;
                    // readLine strips line breaks and the lines are joined directly, so only ';'
                    // separates entries; e.g. a;b followed by a new line and c gives a and bc.
                    while ((line = reader.readLine()) != null)
                        sb.append(line);
                }
            } else {
                Log.e("test", "HTTP responsecode not OK " + status);
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        // split drops trailing empty strings, so a body ending in ';' yields no empty last entry;
        // an empty body yields a single empty string.
        return sb.toString().split(";");
    }
}
