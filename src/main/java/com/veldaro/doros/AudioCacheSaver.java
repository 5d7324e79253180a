/*
 * Writes the AUDIO_CACHE map to the FILENAME file in the app's private folder on the IntentService
 * worker thread, then broadcasts SAVED or ERROR with the file name so the sender can match the
 * reply.
 */
package com.veldaro.doros;

import android.app.IntentService;
import android.content.Intent;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the cache map it is handed to a file in the app's files folder, off the main thread.
 */
public class AudioCacheSaver extends IntentService {
    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String file = intent.getStringExtra("com.veldaro.doros.extra.FILENAME");
        AudioCacheMap map = intent.getParcelableExtra("com.veldaro.doros.extra.AUDIO_CACHE");
        String action = "com.veldaro.doros.AudioCacheSaver.broadcast.SAVED";
        // MODE_PRIVATE replaces any earlier content; try-with-resources closes the stream on both
        // paths.
        try (OutputStream out = openFileOutput(file, MODE_PRIVATE)) {
            map.save(out);
        } catch (IOException | RuntimeException e) {
            action = "com.veldaro.doros.AudioCacheSaver.broadcast.ERROR";
        }
        sendBroadcast(new Intent(action).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.veldaro.doros.extra.FILENAME", file));
    }
}
