/*
 * Runs playlist load, expand and save requests on one background thread, in arrival order, and
 * reports each outcome as a broadcast. The list travels through static fields: a caller stores it
 * with setPlaylist before starting the service, onStartCommand takes a snapshot for that request,
 * and a successful load or expand publishes the result for getPlaylist. The pending counter, the
 * running action and the last status are static and volatile, so activity code on the main thread
 * can poll them while the worker changes them. Every request ends in finish, which clears the
 * running action and lowers the counter.
 */
package com.veldaro.doros;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Loads, expands and saves the activity's playlist off the main thread, one request at a time,
 * and answers with broadcasts. Lists are handed over through {@link #setPlaylist} and
 * {@link #getPlaylist}; the state is static so that it outlives an activity instance.
 */
public class Audio147684_PlaylistManager extends Service {
    private static final String PREFIX = "com.veldaro.doros.Audio147684.PlaylistManager.";
    private static final String EXTRA = "com.veldaro.doros.PlaylistManager.extra.";

    /**
     * Volatile so that a list published by the worker thread is seen by the main thread.
     */
    private static volatile Playlist playlist;
    /**
     * Action of the request now executing, null between requests; isBusy and isExpanding read it.
     */
    private static volatile String running;
    private static volatile ErrorKind status = ErrorKind.NONE;
    /**
     * Raised on the calling thread when a request is queued and lowered in finish, so it counts
     * queued and running requests together.
     */
    private static final AtomicInteger pending = new AtomicInteger();

    /**
     * One thread runs requests one after another, so two writes to the same file never overlap.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();

    static void setPlaylist(Playlist list) {
        playlist = list;
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    /**
     * A request is under way or waiting.
     */
    static boolean isActive(Context context) {
        return pending.get() > 0;
    }

    /**
     * Loading, saving or expanding is under way.
     */
    static boolean isBusy(Context context) {
        return running != null;
    }

    static boolean isExpanding(Context context) {
        return (PREFIX + "action.EXPAND").equals(running);
    }

    /**
     * The outcome of the last request.
     */
    static ErrorKind getStatus(Context context) {
        return status;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        worker.shutdown();
        super.onDestroy();
    }

    /**
     * Queues the request with the list handed over for it now.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // The list is read here, on the calling thread, so a later setPlaylist does not change
        // what this request works on.
        final Playlist handed = playlist;
        // Counted before queuing, so isActive is already true while the request waits for the
        // worker.
        pending.incrementAndGet();
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Set on the worker just before handling; finish clears it again.
                running = intent.getAction();
                handle(intent, handed);
                // stopSelf with this start id stops the service only if no later start has come
                // in, so requests still queued keep it alive.
                stopSelf(startId);
            }
        });
        // A killed service is not restarted and its requests are not redelivered.
        return START_NOT_STICKY;
    }

    private void handle(Intent intent, Playlist handed) {
        String action = intent.getAction();
        // Every action names its file in the FILENAME extra, relative to the app's private files
        // folder.
        File file = new File(getFilesDir(), intent.getStringExtra(EXTRA + "FILENAME"));
        if ((PREFIX + "action.LOAD").equals(action)) {
            // A missing, too old or unreadable file is not loaded.
            Playlist loaded = null;
            // The file counts only when its age is below MAX_AGE_MILLISECS; with that extra absent
            // the limit is 0 and nothing loads. A missing file has lastModified 0, so its age is
            // the whole current time. Example: modified 10 minutes ago with a one-hour limit,
            // 600000 < 3600000, so it is read.
            if (System.currentTimeMillis() - file.lastModified() < intent.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0L)) {
                try {
                    loaded = read(file);
                } catch (IOException | JSONException | RuntimeException e) {
                    loaded = null;
                }
            }
            if (loaded != null) {
                // Only a successful load replaces the shared list; on failure the previous one
                // stays.
                playlist = loaded;
                finish(ErrorKind.LOADED, "PLAYLIST_LOADED");
            } else {
                finish(ErrorKind.NOT_LOADED, "PLAYLIST_NOT_LOADED");
            }
        } else if ((PREFIX + "action.EXPAND").equals(action)) {
            try {
                Resources resources = getResources();
                // The four resource ids name parallel string arrays that are read together by
                // track position.
                String[] files = resources.getStringArray(intent.getIntExtra(EXTRA + "FILES_RES_ID", 0));
                String[] titles = resources.getStringArray(intent.getIntExtra(EXTRA + "TITLES_RES_ID", 0));
                String[] descriptions = resources.getStringArray(intent.getIntExtra(EXTRA + "DESCRIPTIONS_RES_ID", 0));
                String[] types = resources.getStringArray(intent.getIntExtra(EXTRA + "TRACK_TYPES_RES_ID", 0));
                // The count comes from the files array; a shorter titles, descriptions or types
                // array throws, which the catch below reports as an expand error.
                for (int i = 0; i < files.length; i++) {
                    // Items are appended to the handed list itself; artist, album and year stay
                    // null for tracks from resources.
                    handed.add(new AudioItem(files[i], titles[i], descriptions[i], UrlType.valueOf(types[i]), null, null,
                            null));
                }
                // Saving comes before publishing, so a write failure skips publishing and reports
                // an expand error.
                if (intent.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false)) {
                    write(file, handed);
                }
                playlist = handed;
                finish(ErrorKind.EXPANDED, "PLAYLIST_EXPANDED");
            } catch (IOException | JSONException | RuntimeException e) {
                finish(ErrorKind.ERROR_EXPANDING, "ERROR");
            }
        } else if ((PREFIX + "action.SAVE").equals(action)) {
            try {
                write(file, handed);
                finish(ErrorKind.SAVED, "PLAYLIST_SAVED");
            } catch (IOException | JSONException | RuntimeException e) {
                finish(ErrorKind.ERROR_SAVING, "ERROR");
            }
        } else {
            // An unknown action keeps the previous status and sends no broadcast, but still goes
            // through finish so the counter drops back.
            finish(status, null);
        }
    }

    /**
     * Records the outcome, broadcasts it, then leaves the manager idle.
     */
    private void finish(ErrorKind outcome, String broadcast) {
        // Status is stored before the broadcast, so a receiver that polls getStatus sees the new
        // outcome.
        status = outcome;
        if (broadcast != null) {
            // The outcome travels as its enum name in the STATUS extra.
            sendBroadcast(new Intent(PREFIX + "broadcast." + broadcast).addCategory(Intent.CATEGORY_DEFAULT)
                    .putExtra(EXTRA + "STATUS", outcome.name()));
        }
        // Clearing the action and lowering the counter come last, so isBusy and isActive stay true
        // until the broadcast has been sent.
        running = null;
        pending.decrementAndGet();
    }

    private static void write(File file, Playlist list) throws IOException, JSONException {
        JSONArray items = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            AudioItem item = list.getItem(i);
            // Each item is stored with all seven fields under the keys that read expects.
            items.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
                    .put("description", item.getDescription()).put("type", item.getUrlType().name())
                    .put("artist", item.getArtist()).put("album", item.getAlbum()).put("year", item.getYear()));
        }
        // Enums are stored by name() so that read can restore them with valueOf.
        JSONObject json = new JSONObject().put("folder", list.getFolder()).put("activity", list.getActivityClassName())
                .put("type", list.getType().name()).put("currentIndex", list.getCurrentIndex())
                .put("playerState", list.getPlayerState().name()).put("playbackMode", list.getPlaybackMode().name())
                .put("repeatMode", list.getRepeatMode().name()).put("items", items);
        // Replaces the whole file, creating it when absent.
        Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static Playlist read(File file) throws IOException, JSONException {
        // Decodes the whole file as UTF-8, the same encoding write uses.
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // Folder and activity may be absent; type is required, and a missing key throws
        // JSONException.
        Playlist list = new Playlist(json.optString("folder", null), json.optString("activity", null),
                PlaylistType.valueOf(json.getString("type")));
        JSONArray items = json.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            list.add(new AudioItem(item.getString("uri"), item.optString("title", null),
                    item.optString("description", null), UrlType.valueOf(item.getString("type")),
                    item.optString("artist", null), item.optString("album", null), item.optString("year", null)));
        }
        // The current index is restored after all items are added, so it can point at any of them.
        list.setCurrentIndex(json.getInt("currentIndex"));
        list.setPlayerState(PlayerState.valueOf(json.getString("playerState")));
        list.setPlaybackMode(PlaybackMode.valueOf(json.getString("playbackMode")));
        list.setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
        return list;
    }
}
