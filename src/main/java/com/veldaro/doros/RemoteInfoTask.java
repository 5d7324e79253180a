/*
 * Reads tags for the uri in params[0] through MetadataLoadTask.readTags on a worker thread and
 * always releases the retriever. The result goes to the listener on the main thread unless the
 * task was cancelled.
 */
package com.veldaro.doros;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads a remote file's tags off the main thread; a failure gives empty metadata.
 */
final class RemoteInfoTask extends AsyncTask<String, Void, Metadata> implements CancelableTask {
    RemoteInfoTask(MetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected Metadata doInBackground(String... params) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An empty header map selects the remote-uri form of setDataSource; a source that
            // cannot be opened throws a RuntimeException, which becomes empty metadata.
            retriever.setDataSource(params[0], new HashMap<String, String>());
            return MetadataLoadTask.readTags(retriever);
        } catch (RuntimeException e) {
            return Metadata.empty();
        } finally {
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onCancelled() {
        // Nulling the listener drops the task's reference to it once the task is cancelled.
        listener = null;
    }

    @Override
    protected void onPostExecute(Metadata result) {
        if (!isCancelled() && listener != null) {
            listener.onMetadataLoaded(result);
        }
    }

    private MetadataListener listener;
}
