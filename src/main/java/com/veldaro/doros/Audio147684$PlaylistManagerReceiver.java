/*
 * Reacts to the playlist manager service's replies after the activity asks it to load, expand or
 * save the playlist. A loaded or expanded list is taken from the manager's static slot, given the
 * repeat and playback modes read from preferences, synced into the playback service and shown in
 * the list. A failed load falls back to expanding from resources, and the refresh spinner is
 * cleared after an expansion or an expansion error.
 */
package com.veldaro.doros;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio147684$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio147684 activity;

    public Audio147684$PlaylistManagerReceiver(Audio147684 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.veldaro.doros.Audio147684.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Only hand the new list to the service if it has no playlist or the same one
            boolean restartAudio = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));

            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaybackMode playlistMode = activity.getPlaylistMode();

            // restartAudio was computed above while activity.playlist still held the old list, so
            // it compares the service's list with the previous one, not the new one; a null slot
            // leaves everything unchanged.
            Playlist managerList = Audio147684_PlaylistManager.getPlaylist();
            if (managerList != null) {
                activity.playlist = managerList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaybackMode(playlistMode);

                // syncServicePlaylist keeps the service's current track selected in the new list
                // before refreshList rebinds the adapter and restores the saved scroll position.
                Audio147684.syncServicePlaylist(activity, activity.playlist);
                Audio147684.refreshList(activity, activity.getListView());
                Audio147684.updateIndicators(activity);

                // Save the loaded list in preparation for the next start
                activity.savePlaylist();

                // Only when the service had no list or was on this activity's list is it repointed
                // again and refreshed, so another activity's playback keeps running undisturbed.
                if (restartAudio) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }

                Audio147684.playbackUiEnabled();
                activity.updatePlaybackUi();
                Audio147684.positionDebugEnabled();

                // Blink the current time while paused
                if (activity.audioService != null && activity.isPlaylistPlaying()
                        && activity.audioService.getState() == PlayerState.Paused) {
                    // The time label resumes blinking after a reload if the service is paused on
                    // this list.
                    Audio147684.startProgressTicker(activity);
                }
                Audio147684.cacheDebugEnabled();
            }
        } else if ("com.veldaro.doros.Audio147684.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that produced no list falls back to building the playlist from the resources.
            activity.expandPlaylist();
        } else if ("com.veldaro.doros.Audio147684.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean restartAudio = activity.audioService != null && (activity.audioService.getPlaylist() == null
                    || activity.audioService.getPlaylist().matches(activity.playlist));

            final RepeatMode repeatMode = activity.getRepeatMode();
            final PlaybackMode playlistMode = activity.getPlaylistMode();

            Playlist managerList = Audio147684_PlaylistManager.getPlaylist();
            if (managerList != null) {
                activity.playlist = managerList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaybackMode(playlistMode);

                Audio147684.syncServicePlaylist(activity, activity.playlist);
                Audio147684.refreshList(activity, activity.getListView());
                Audio147684.updateIndicators(activity);

                if (restartAudio) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                Audio147684.cacheDebugEnabled();
            }

            // Runs even when the manager's slot is empty, so the spinner started by expandPlaylist
            // always stops.
            activity.hideRefreshing();
        } else if (!"com.veldaro.doros.Audio147684.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.veldaro.doros.Audio147684.PlaylistManager.broadcast.ERROR".equals(action)) {
            // The STATUS extra must name an ErrorKind constant, as valueOf throws otherwise; only
            // an expansion error needs the spinner hidden, and PLAYLIST_SAVED is not acted on.
            final String statusExtraString = intent.getStringExtra("com.veldaro.doros.PlaylistManager.extra.STATUS");
            if (statusExtraString != null) {
                ErrorKind errorKind = ErrorKind.valueOf(statusExtraString);
                switch (errorKind) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshing();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
