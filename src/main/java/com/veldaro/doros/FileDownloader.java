/*
 * Runs queued download intents one after another on the IntentService worker thread. Each opens an
 * HTTP connection with the given Accept header, rejects non-2xx replies and listed content types,
 * and streams the body to the target path. It broadcasts DOWNLOADING, then DOWNLOADED, CANCELLED
 * or ERROR, each carrying the source uri and target path. Cancel intents skip the queue and mark
 * the uri in a concurrent set, which the copy loop checks after every chunk. Any failure or cancel
 * deletes the partial file.
 */
package com.veldaro.doros;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads one file at a time over HTTP off the main thread, and reports each step as a
 * broadcast. A reply of an unacceptable type is an error and leaves no file.
 */
public class FileDownloader extends IntentService {
    /**
     * Written on the main thread by onStartCommand and read on the worker thread, hence a
     * concurrent set.
     */
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    public FileDownloader() {
        super("FileDownloader");
    }

    /**
     * A cancel is taken at once, so that it reaches the download under way.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if ("com.veldaro.doros.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            cancelled.add(intent.getStringExtra("com.veldaro.doros.extra.FROM_URI"));
            return START_NOT_STICKY;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String from = intent.getStringExtra("com.veldaro.doros.extra.FROM_URI");
        String to = intent.getStringExtra("com.veldaro.doros.extra.TO_PATH");
        List<String> unacceptable = intent.getStringArrayListExtra("com.veldaro.doros.extra.UNACCEPTABLE_MIME_TYPES");
        // Drops a cancel recorded before this download began, so only a cancel that arrives during
        // the transfer stops it.
        cancelled.remove(from);
        File file = new File(to);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(from).openConnection();
            connection.setRequestProperty("Accept", intent.getStringExtra("com.veldaro.doros.extra.ACCEPT_HEADER"));
            // Any code outside 200-299 fails: 404 / 100 = 4 is an error, while 206 / 100 = 2
            // passes.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException(connection.getResponseCode() + " " + connection.getResponseMessage());
            }
            String type = connection.getContentType();
            if (type != null && unacceptable != null
                    && unacceptable.contains(type.split(";")[0].trim().toLowerCase(Locale.ROOT))) {
                throw new IOException("Unacceptable type " + type);
            }
            sendBroadcast(broadcast("DOWNLOADING", from, to));
            boolean complete = true;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; complete && (n = in.read(buffer)) > 0; ) {
                    // remove both tests for a cancel and consumes it; the chunk just read is still
                    // written, then the loop ends.
                    complete = !cancelled.remove(from);
                    out.write(buffer, 0, n);
                }
            }
            if (complete) {
                // AUTOPLAY is passed on only with DOWNLOADED, and is false when the request had
                // none.
                sendBroadcast(broadcast("DOWNLOADED", from, to).putExtra("com.veldaro.doros.extra.AUTOPLAY",
                        intent.getBooleanExtra("com.veldaro.doros.extra.AUTOPLAY", false)));
            } else {
                file.delete();
                sendBroadcast(broadcast("CANCELLED", from, to));
            }
        } catch (IOException | RuntimeException e) {
            file.delete();
            sendBroadcast(broadcast("ERROR", from, to).putExtra("com.veldaro.doros.extra.ERROR_MESSAGE", e.toString()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private Intent broadcast(String what, String from, String to) {
        return new Intent("com.veldaro.doros.FileDownloader.broadcast." + what).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.veldaro.doros.extra.FROM_URI", from).putExtra("com.veldaro.doros.extra.TO_PATH", to);
    }
}
