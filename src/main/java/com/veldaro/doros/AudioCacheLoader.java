/*
 * Loads the cache map named in the FILENAME extra on the IntentService worker thread and answers
 * with a broadcast that carries the file name. A missing file yields a new empty map under LOADED;
 * a read or deserialization failure switches the action to ERROR and carries no map. Requests are
 * handled one at a time, in arrival order.
 */
package com.veldaro.doros;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the cache map from a file in the app's files folder, off the main thread. A file not yet
 * written loads as an empty map.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra("com.veldaro.doros.extra.FILENAME");
        Intent result = new Intent("com.veldaro.doros.AudioCacheLoader.broadcast.LOADED")
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra("com.veldaro.doros.extra.FILENAME", file);
        // Resolves the name inside the app's private files folder, the same folder openFileOutput
        // in the saver writes to.
        File path = getFileStreamPath(file);
        if (!path.exists()) {
            result.putExtra("com.veldaro.doros.extra.AUDIO_CACHE", new AudioCacheMap());
        } else {
            try (InputStream in = new FileInputStream(path)) {
                // load wraps class errors in IOException, so every deserialization failure ends in
                // the catch below.
                result.putExtra("com.veldaro.doros.extra.AUDIO_CACHE", AudioCacheMap.load(in));
            } catch (IOException e) {
                result.setAction("com.veldaro.doros.AudioCacheLoader.broadcast.ERROR");
            }
        }
        sendBroadcast(result);
    }
}
