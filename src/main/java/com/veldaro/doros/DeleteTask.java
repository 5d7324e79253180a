/*
 * Removes the file at params[0] on a worker thread, and only when File.delete reports success
 * hands over to DeleteCallback on the main thread.
 */
package com.veldaro.doros;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes a cached file off the main thread.
 */
final class DeleteTask extends AsyncTask<String, Void, Boolean> {
    DeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return new File(params[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        // A missing file or a failed delete leaves the cache entry untouched.
        if (deleted) {
            callback.onDeleted();
        }
    }

    private final DeleteCallback callback;
}
