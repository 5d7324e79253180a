/*
 * Runs on IntentService's single worker thread, one intent at a time. It reads the track, the
 * playlist folder and the sound kind from the extras, copies the bytes into a file named after the
 * uri's last path segment, and registers that file with RingtoneManager as the default for the
 * kind. Every intent ends in exactly one broadcast: RINGTONE_SET on success, or ERROR when any
 * step threw.
 */
package com.veldaro.doros;

import android.app.IntentService;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track into the app's external files folder for its kind of sound, off the main thread,
 * and makes that file the default sound of that kind.
 */
public class SetRingtoneService extends IntentService {
    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.veldaro.doros.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.veldaro.doros.SetRingtoneService.AUDIO_FOLDER");
        int type = intent.getIntExtra("com.veldaro.doros.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String action = "com.veldaro.doros.SetRingtoneService.RINGTONE_SET";
        try {
            // Ringtone and notification kinds get their own folders, and any other type uses the
            // alarms folder. getExternalFilesDir returns null when external storage is
            // unavailable, and the resulting NullPointerException ends in the ERROR broadcast.
            File dir = getExternalFilesDir(type == RingtoneManager.TYPE_RINGTONE ? Environment.DIRECTORY_RINGTONES
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_ALARMS);
            dir.mkdirs();
            // An existing file of the same name is overwritten, so setting one track twice reuses
            // one file.
            File file = new File(dir, Uri.parse(item.getUri()).getLastPathSegment());
            try (InputStream in = open(item, folder); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Reached only after try-with-resources has closed both streams, so the default points
            // at a fully written file.
            RingtoneManager.setActualDefaultRingtoneUri(this, type, Uri.fromFile(file));
        } catch (IOException | RuntimeException e) {
            action = "com.veldaro.doros.SetRingtoneService.ERROR";
        }
        sendBroadcast(new Intent(action).addCategory(Intent.CATEGORY_DEFAULT));
    }

    /**
     * An asset from the playlist's folder; a remote file from its cached copy when that is on disk,
     * else from its uri.
     */
    private InputStream open(AudioItem item, String folder) throws IOException {
        if (item.isAsset()) {
            return getAssets().open(item.getAssetPath(folder));
        }
        // A new AudioCacheMap only computes where a cached copy of this uri would live; whether it
        // is used depends on the file existing on disk.
        File cached = new File(new AudioCacheMap().createFilePath(item.getUri()));
        return cached.exists() ? new FileInputStream(cached) : new URL(item.getUri()).openStream();
    }
}
