/*
 * Keeps download state for each remote uri (status, progress, downloaded flag, local path and file
 * name) in a HashMap of CacheItem, guarded by the map's own lock. It round-trips through Java
 * serialization for the saver and loader, and through a Parcel for intents; both write only the
 * HashMap, so the listener never travels. Readers get an empty CacheItem for an unknown key
 * instead of null. Only setStatus and setFilePath create entries, while setProgress and
 * setDownloaded change existing ones only.
 */
package com.veldaro.doros;

import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * The cache map: one entry per remote file's uri. It tells its listener of every status change.
 * Its folder is in external storage, since the map is made before any context exists.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
        @Override
        @SuppressWarnings("unchecked")
        public AudioCacheMap createFromParcel(Parcel in) {
            // The parcel holds the HashMap that writeToParcel wrote.
            return new AudioCacheMap((HashMap<String, CacheItem>) in.readSerializable());
        }

        @Override
        public AudioCacheMap[] newArray(int size) {
            return new AudioCacheMap[size];
        }
    };

    public AudioCacheMap() {
        this(new HashMap<String, CacheItem>());
    }

    private AudioCacheMap(HashMap<String, CacheItem> items) {
        this.items = items;
    }

    /**
     * Reads a map written by {@link #save}.
     */
    @SuppressWarnings("unchecked")
    static AudioCacheMap load(InputStream in) throws IOException {
        try {
            // The stream must hold what save wrote; any other class is reported as IOException.
            return new AudioCacheMap((HashMap<String, CacheItem>) new ObjectInputStream(in).readObject());
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException(e);
        }
    }

    synchronized void save(OutputStream out) throws IOException {
        ObjectOutputStream stream = new ObjectOutputStream(out);
        // Only the items are written; the listener is left out.
        stream.writeObject(items);
        // Flushes without closing, so the caller keeps and closes its own stream.
        stream.flush();
    }

    @Override
    public synchronized CacheItem getCacheItem(String key) {
        CacheItem item = items.get(key);
        // An unknown key gets CacheItem.empty() rather than null, so the getters below need no
        // null check.
        return item != null ? item : CacheItem.empty();
    }

    @Override
    public synchronized boolean hasItem(String key) {
        return items.containsKey(key);
    }

    @Override
    public boolean isDownloaded(String key) {
        return getCacheItem(key).downloaded;
    }

    @Override
    public CacheStatus getStatus(String key) {
        return getCacheItem(key).status;
    }

    @Override
    public String getLocalPath(String key) {
        return getCacheItem(key).localPath;
    }

    @Override
    public String getFileName(String key) {
        return getCacheItem(key).fileName;
    }

    @Override
    public String getCacheFolder() {
        // Built from external storage, which needs no Context.
        return new File(Environment.getExternalStorageDirectory(), "com.veldaro.doros/cache").getPath();
    }

    /**
     * A path in the cache folder whose file name comes from the uri.
     */
    @Override
    public String createFilePath(String key) {
        // Example: key "a/b/track.mp3" gives "track.mp3" in the cache folder; a key with no path
        // segment falls back to the hex hash of the whole key.
        String name = Uri.parse(key).getLastPathSegment();
        return new File(getCacheFolder(), name != null && name.length() > 0 ? name
                : Integer.toHexString(key.hashCode())).getPath();
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized void setProgress(String key, int progress) {
        // Progress for a key with no entry is dropped.
        if (items.containsKey(key)) {
            items.get(key).progress = progress;
        }
    }

    @Override
    public void setProgressStatus(String key, int progress, CacheStatus status) {
        // Progress is stored first, so the listener, called from setStatus, sees the new progress.
        setProgress(key, progress);
        setStatus(key, status);
    }

    /**
     * Adds the entry when absent.
     */
    @Override
    public void setStatus(String key, CacheStatus status) {
        synchronized (this) {
            entry(key).status = status;
        }
        // The listener runs outside the lock, so a slow listener does not hold up other threads
        // using the map.
        if (listener != null) {
            listener.onStatusChanged(key, status);
        }
    }

    @Override
    public synchronized void setDownloaded(String key, boolean downloaded) {
        if (items.containsKey(key)) {
            items.get(key).downloaded = downloaded;
        }
    }

    /**
     * Adds the entry when absent.
     */
    @Override
    public synchronized void setFilePath(String key, String path) {
        CacheItem item = entry(key);
        item.localPath = path;
        // The file name is the last element of the given path.
        item.fileName = new File(path).getName();
    }

    private CacheItem entry(String key) {
        CacheItem item = items.get(key);
        if (item == null) {
            item = new CacheItem();
            items.put(key, item);
        }
        return item;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(items);
    }

    private final HashMap<String, CacheItem> items;
    /**
     * Neither serialized nor parcelled, so a loaded or unparcelled map starts with no listener.
     */
    private CacheListener listener;
}
