/*
 * Fills a list from the shared catalogue's remote items and registers itself as the download
 * listener for every pack the user taps. Each download callback rebuilds the whole list, so a
 * title gains its percentage, or loses it again.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valdatia.soundplayer.R;
import com.valdatia.soundplayer.SPAPP;
import com.valdatia.soundplayer.b.DownloadListener;
import com.valdatia.soundplayer.b.RemoteItem;
import com.valdatia.soundplayer.b.SoundPackManager;

/**
 * Lists the catalogue's packs that are not installed; a tap queues one for download.
 */
public class UpdateDialog extends Dialog implements DownloadListener {
    final ArrayAdapter<String> adapter;

    public UpdateDialog(Activity activity) {
        super(activity, R.style.Dialog);
        setContentView(R.layout.update_dialog);
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.update_list);
        list.setAdapter(adapter);
        // The row position is used as the remote index, which works because refresh adds every
        // item in index order.
        list.setOnItemClickListener((parent, view, position, id) -> SPAPP.getCatalog().startDownload(position, this));
        refresh();
    }

    void refresh() {
        SoundPackManager catalog = SPAPP.getCatalog();
        adapter.clear();
        for (int i = 0; i < catalog.getRemoteCount(); i++) {
            RemoteItem item = catalog.getRemoteItem(i);
            // A negative progress shows the bare title; progress 0 gives "M8 sound pack 0 %".
            adapter.add(item.getProgress() < 0 ? item.title : item.title + " " + item.getProgress() + " %");
        }
    }

    @Override
    public void onDownloadFinished(RemoteItem item) {
        refresh();
    }

    @Override
    public void onDownloadError(RemoteItem item) {
        refresh();
    }

    @Override
    public void onDownloadProgress(RemoteItem item, int percent) {
        refresh();
    }
}
