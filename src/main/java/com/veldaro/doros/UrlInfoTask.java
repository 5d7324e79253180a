/*
 * One task serves one request. doInBackground fetches and parses the page on a worker thread, and
 * onPostExecute hands the result to the UrlInfoCallback on the main thread. Cancelling drops the
 * callback, so a late result reaches nobody.
 */
package com.veldaro.doros;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream's status off the main thread from its server's /7.html page, whose body is
 * "currentlisteners,streamstatus,peaklisteners,maxlisteners,uniquelisteners,bitrate,songtitle".
 * A failure delivers null.
 */
final class UrlInfoTask extends AsyncTask<String, Void, PlaybackCallback> implements CancelableTask {
    UrlInfoTask(UrlInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected PlaybackCallback doInBackground(String... params) {
        try {
            URL stream = new URL(params[0]);
            // Keeps the stream's protocol, host and port and replaces only the path; a url without
            // a port gives -1, which selects the protocol's default.
            HttpURLConnection connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(),
                    stream.getPort(), "/7.html").openConnection();
            // Ten seconds each, so a silent server ends in a timeout, an IOException, and thus in
            // null.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                // The values stand inside an HTML page; the song title may hold commas.
                String[] fields = body.toString("UTF-8").replaceAll("<[^>]*>", "").trim().split(",", 7);
                // The limit of 7 keeps every comma of the title inside the last field, so fewer
                // than seven fields means the page has another shape.
                if (fields.length < 7) {
                    return null;
                }
                // fields[6], the untrimmed title, comes first, then streamstatus,
                // currentlisteners, uniquelisteners, peaklisteners, maxlisteners and bitrate. A
                // non-numeric value throws NumberFormatException, which the outer catch turns into
                // null.
                return new PlaybackCallback(fields[6], Integer.parseInt(fields[1].trim()),
                        Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[4].trim()),
                        Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                        Integer.parseInt(fields[5].trim()));
            } finally {
                connection.disconnect();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onCancelled() {
        callback = null;
    }

    @Override
    protected void onPostExecute(PlaybackCallback result) {
        if (!isCancelled() && callback != null) {
            callback.onInfoLoaded(result);
        }
    }

    private UrlInfoCallback callback;
}
