/*
 * One pack offered by the server but not installed; packId is also the folder name the pack gets
 * once installed. It receives NetworkUtils download callbacks, records progress and passes each
 * event on to its DownloadListener. Progress is -1 when idle or failed, 0 once queued through
 * notifyStart, the reported percent while downloading, and 1 after success.
 */
package com.valdatia.soundplayer.b;

import android.content.Context;

import com.valdatia.soundplayer.network.NetworkUtils;

public final class RemoteItem implements NetworkUtils.DownloadListener {
    int progress = -1;

    public final String packId;

    public final String title;
    public final String url;

    public int getProgress() {
        return progress;
    }

    final DownloadListener listener;

    public RemoteItem(String packId, String title, String url, DownloadListener listener) {
        this.packId = packId;
        this.title = title;
        this.url = url;
        this.listener = listener;
    }

    void download(Context context) {
        NetworkUtils.downloadSong(packId, context, this);
    }

    @Override
    public void onFinished(boolean ok) {
        if (ok) {
            progress = 1;
            listener.onDownloadFinished(this);
        } else {
            progress = -1;
            listener.onDownloadError(this);
        }
    }

    @Override
    public void onProgress(int percent) {
        this.progress = percent;
        listener.onDownloadProgress(this, percent);
    }

    void notifyStart() {
        onProgress(0);
    }
}
