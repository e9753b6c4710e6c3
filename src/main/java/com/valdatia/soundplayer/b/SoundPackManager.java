/*
 * Holds the installed packs and the packs the server offers that are not installed yet. The
 * constructor scans bundled assets first, adding fifteen named ones in a fixed order, then
 * downloaded folders, keeping only the highest version per base name among those. setHandler
 * starts the server list fetch, and onSongsLoaded rebuilds remoteItems and sends message 0 to the
 * handler. Downloads run one at a time from a queue, and each finish or error starts the next
 * head. A finished pack is added to packs and dropped from remoteItems.
 */
package com.valdatia.soundplayer.b;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.valdatia.soundplayer.R;
import com.valdatia.soundplayer.SPAPP;
import com.valdatia.soundplayer.network.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class SoundPackManager implements NetworkUtils.SongListListener, DownloadListener {
    public final ArrayList<CarSoundPack> packs = new ArrayList<>();

    public RemoteItem getRemoteItem(int i) {
        return remoteItems.get(i);
    }

    ArrayList<RemoteItem> remoteItems = new ArrayList<>();

    public void setHandler(Handler handler) {
        this.handler = handler;
        // The handler is stored before the fetch because onSongsLoaded signals it only when it is
        // non-null.
        NetworkUtils.fetchSongList(this);
    }

    public void clearListener(OnChangeListener listener) {
        // Clears the listener whatever argument is passed.
        this.listener = null;
    }

    public interface OnChangeListener {
        void onChanged();
    }


    /**
     * If a pack with the same base name exists, the higher version wins. Example: existing "x4"
     * (v1) and new "x4v2" (v2) removes "x4" and deletes its download folder. An equal or older new
     * pack is not added, and its files stay on disk.
     */
    void addPack(CarSoundPack pack) {
        for (CarSoundPack existing : packs) {
            if (!existing.baseName.equals(pack.baseName)) continue;


            if (existing.version >= pack.version) {
                // Neuer Soundpack ist nicht neuer
                return;
            }
            packs.remove(existing);
            deletePack(existing);
            // Leaving the loop right after remove keeps the for-each from advancing over a
            // modified list, which would throw ConcurrentModificationException.
            break;
        }

        packs.add(pack);
    }

    void deletePack(CarSoundPack pack) {

        boolean ok = pack.deleteFiles();
        if (!ok) Log.e("test", "Fehler beim Löschen von " + pack.folder);
    }

    /**
     * Removes the first pack and every pack with its base name from the given list, deletes the
     * files of each loser and returns the winner; the list must not be empty. On equal versions
     * the earlier pack wins. Example: ["m4", "m4v3", "x4"] deletes "m4", returns "m4v3" and leaves
     * ["x4"].
     */
    public CarSoundPack pickNewestPack(ArrayList<CarSoundPack> packs) {
        Iterator<CarSoundPack> iterator = packs.iterator();
        CarSoundPack first = iterator.next();
        iterator.remove();

        while (iterator.hasNext()) {
            CarSoundPack testPack = iterator.next();
            if (first.baseName.equals(testPack.baseName)) {
                iterator.remove();
                //testPack hat dieselbe Basis des bislang stärksten Packs.
                if (testPack.version > first.version) {
                    //neues ist stärker und ersetzt das first packfound
                    deletePack(first);
                    first = testPack;
                } else {
                    //was gefunden hat ist stärker
                    deletePack(testPack);
                }
            }
        }

        return first;
    }


    Handler handler = null;

    public SoundPackManager(Context context) {
        super();
        this.context = context;
        scanPacks(context);
    }
    Context context;

    private void scanPacks(Context context) {
        packs.clear();

        HashMap<String, CarSoundPack> assetPacks = new HashMap<>();

        //Assets
        try {
            // Every subfolder of "sppcars" becomes a pack keyed by folder name. On IOException the
            // map stays empty, and addPreferredPacks then throws.
            String[] packFolders = context.getAssets().list("sppcars");
            for (String folder : packFolders) {
                CarSoundPack pack = new CarSoundPack(folder, true);
                assetPacks.put(folder, pack);
            }

        } catch (IOException e) {
        }

        // Only the fifteen named asset packs reach packs. The map also serves below to skip
        // download folders that share an asset's exact name.
        addPreferredPacks(assetPacks);

        //Gespeicherte packs von mir
        ArrayList<CarSoundPack> fromFiles = new ArrayList<>();

        File[] packFolders = SPAPP.getDownloadDir().listFiles();
        if (packFolders != null) {
            for (File folder : packFolders) {
                if (!folder.isDirectory()) continue;
                if (folder.getName().equals("__MACOSX")) continue;

                //Mac sapckt mit versteckten Ressourcen voll. __MACOSX

                if (assetPacks.get(folder.getName()) == null) {
                    CarSoundPack found = new CarSoundPack(folder.getName(), false);
                    fromFiles.add(found);
                }
            }

            /*
            Von Packs mit gleicher Basis nur das stärkere behalten
            */
            while (fromFiles.size() > 0) {

                CarSoundPack found = pickNewestPack(fromFiles);
                packs.add(found);
            }
        }
    }

    private void addPreferredPacks(HashMap<String, CarSoundPack> rohmap) {
        // The list is kept in the order added, so these asset packs come ahead of every downloaded
        // pack.
        if (rohmap.keySet().size() < 15) throw new IllegalStateException("rohmap zu klein");

        packs.add(rohmap.get("m2"));
        packs.add(rohmap.get("m2comp"));
        packs.add(rohmap.get("m4"));
        packs.add(rohmap.get("m5"));
        packs.add(rohmap.get("m6"));

        packs.add(rohmap.get("330ig20"));
        packs.add(rohmap.get("340i"));
        packs.add(rohmap.get("340ps"));
        packs.add(rohmap.get("m340ig20"));
        packs.add(rohmap.get("540ipas"));

        packs.add(rohmap.get("220dv2"));
        packs.add(rohmap.get("330d"));
        packs.add(rohmap.get("520d"));

        packs.add(rohmap.get("x4"));
        packs.add(rohmap.get("x540i"));

    }

    /**
     * Holds only the listener from the latest startDownload call; each call replaces it.
     */
    DownloadListener downloadListener = null;
    /**
     * The head of the queue is the item currently downloading.
     */
    LinkedList<RemoteItem> downloadQueue = new LinkedList<>();

    public void startDownload(int index, DownloadListener bindingListener) {

        this.downloadListener = bindingListener;

        RemoteItem item = remoteItems.get(index);
        // RemoteItem does not override equals, so this is an identity check, and the same item
        // cannot be queued twice.
        if (downloadQueue.contains(item)) return;

        // Sets progress to 0 and reports it through onDownloadProgress to downloadListener before
        // the item is queued.
        item.notifyStart();
        downloadQueue.add(item);

        // Only the head downloads, so only an item that is alone in the queue starts here. Later
        // items are started from onDownloadFinished or onDownloadError.
        if (downloadQueue.size() == 1) downloadQueue.getFirst().download(context);
        return;

    }

    @Override
    public void onDownloadFinished(RemoteItem item) {
        // packId is used as the folder name, so addPack parses its version and replaces any older
        // pack with the same base name.
        addPack(new CarSoundPack(item.packId, false));
        Toast.makeText(context, item.title + " " + context.getString(R.string.toast_download_fertig), Toast.LENGTH_SHORT).show();

        // Removing the item shifts the indexes used by getRemoteItem and startDownload, so the
        // change listener is told.
        remoteItems.remove(item);
        if (listener != null) listener.onChanged();

        downloadQueue.remove(item);
        if (downloadListener!=null) downloadListener.onDownloadFinished(item);

        // The finished item is already removed, so the new head is the next waiting download.
        if (downloadQueue.size() > 0) downloadQueue.getFirst().download(context);
    }

    @Override
    public void onDownloadError(RemoteItem item) {
        Toast.makeText(context, item.title + " " + context.getString(R.string.toast_download_error), Toast.LENGTH_SHORT).show();

        downloadQueue.remove(item);
        if (downloadListener!=null) downloadListener.onDownloadError(item);

        if (downloadQueue.size() > 0) downloadQueue.getFirst().download(context);
    }

    @Override
    public void onDownloadProgress(RemoteItem item, int progress) {
        if (downloadListener!=null)downloadListener.onDownloadProgress(item, progress);
    }

    OnChangeListener listener;

    public void setListener(OnChangeListener listener) {
        this.listener = listener;
    }

    public int getRemoteCount() {
        return remoteItems.size();
    }


    public CarSoundPack findPack(String packId) {
        for (CarSoundPack pack : packs) {
            if (pack.folder.equals(packId)) return pack;
        }

        return null;
    }

    @Override
    public void onSongsLoaded(String[] songs) {
        // A null list leaves remoteItems unchanged and sends no message.
        if (songs == null) return;
        ArrayList<RemoteItem> news = new ArrayList<>();

        SONGLOOP:
        for (String song : songs) {
            // Each entry must be "id,title,url" with exactly three fields, so a title that
            // contains a comma drops the entry.
            String[] parts = song.split(",");
            if (parts.length != 3) continue;
            if (!isPackFolderName(parts[0])) continue;

            // Offers at or below an installed version are not listed.
            if (hasPack(parts[0])) continue;

            // Reusing the existing object keeps its progress and its place in downloadQueue, which
            // compares by identity.
            for (RemoteItem existing : remoteItems) {
                if (existing.packId.equals(parts[0])) {
                    news.add(existing);
                    continue SONGLOOP;
                }
            }

            //Noch nicht vorhanden
            news.add(new RemoteItem(parts[0], parts[1], parts[2], this));

        }
        // The list is replaced as a whole, so items the server no longer offers disappear.
        remoteItems = news;
        if (handler != null) handler.sendEmptyMessage(0);
    }

    /**
     * Accepts only a single path name: no separators, not empty, not "." or "..". packId is later
     * used as a folder name.
     */
    private static boolean isPackFolderName(String id) {
        if (id.isEmpty() || id.equals(".") || id.equals("..")) return false;
        if (id.indexOf('/') >= 0 || id.indexOf('\\') >= 0) return false;
        return new File(id).getName().equals(id);
    }

    /**
     * Parses the version the same way as the CarSoundPack constructor. Returns true when an
     * installed pack with the same base name has a version at or above the offered one. Example:
     * offered "x4v2" against installed "x4" (v1) gives false, so it is listed; offered "m4"
     * against installed "m4v3" gives true.
     */
    private boolean hasPack(String folderId) {

        String readfolder = folderId;
        int folderVersion = 1;

        if (readfolder.length() > 2) {
            char letterV = readfolder.charAt(readfolder.length() -2);
            char letterNumber = readfolder.charAt(readfolder.length() -1);

            if ((letterV == 'v' || letterV == 'V') && Character.isDigit(letterNumber)) {
                folderVersion = Character.getNumericValue(letterNumber);
                if (folderVersion < 0) folderVersion = 1;    //Fallback
                readfolder = readfolder.substring(0, readfolder.length() -2);
            }
        }


        String baseFolderId = readfolder;
        for (CarSoundPack pack : packs) {
            if (!pack.baseName.equals(baseFolderId)) continue;
            if (folderVersion > pack.version) continue;
            return true;
        }

        return false;
    }
}
