/*
 * Callbacks through which a pack download reports that it finished, that it failed, or its percent
 * progress.
 */
package com.valdatia.soundplayer.b;

public interface
DownloadListener {
    void onDownloadFinished(RemoteItem item);
    void onDownloadError(RemoteItem item);
    void onDownloadProgress(RemoteItem item, int percent);
}
