/*
 * Fluent builder: the setters store options and return the builder. build() then creates a
 * Playlist with the folder, class name, type and modes, which default to SEQUENTIAL and repeat
 * OFF. Setting an activity only switches asset listing on; the assets themselves are read through
 * the constructor's context.
 */
package com.veldaro.doros;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;

/**
 * Builds a playlist. With an activity given, the list is filled at once from the audio files in
 * its asset folder, titled by file name; without one it stays empty for the playlist manager to
 * fill.
 */
final class PlaylistBuilder {
    PlaylistBuilder(Context context) {
        this.context = context;
    }

    PlaylistBuilder setAssetPath(String assetPath) {
        this.assetPath = assetPath;
        return this;
    }

    PlaylistBuilder setActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    PlaylistBuilder setType(PlaylistType type) {
        this.type = type;
        return this;
    }

    PlaylistBuilder setPlaybackMode(PlaybackMode playbackMode) {
        this.playbackMode = playbackMode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    PlaylistBuilder setActivityClassName(String activityClassName) {
        this.activityClassName = activityClassName;
        return this;
    }

    /**
     * @return the playlist, or null when the asset folder cannot be listed
     */
    Playlist build() {
        Playlist playlist = new Playlist(assetPath, activityClassName, type);
        playlist.setPlaybackMode(playbackMode);
        playlist.setRepeatMode(repeatMode);
        if (activity != null) {
            try {
                // Each name becomes an ASSET item whose uri is the file name.
                for (String file : context.getAssets().list(assetPath)) {
                    int dot = file.lastIndexOf('.');
                    // The title drops the last extension: "song.mp3" gives "song" and "a.b.ogg"
                    // gives "a.b", while ".hidden" (dot at 0) and "noext" stay whole.
                    playlist.add(new AudioItem(file, dot > 0 ? file.substring(0, dot) : file, "", UrlType.ASSET,
                            null, null, null));
                }
            } catch (IOException e) {
                // A listing failure throws away the partial list instead of returning what was
                // added.
                return null;
            }
        }
        return playlist;
    }

    private final Context context;
    private String assetPath;
    private Activity activity;
    private PlaylistType type;
    private PlaybackMode playbackMode = PlaybackMode.SEQUENTIAL;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private String activityClassName;
}
