/*
 * Finishes binding the activity to the audio service: it stores the service, refreshes the
 * playback UI, then reconciles the activity's playlist with the service's and plays a pending
 * resume request. Disconnecting only clears the bound flag.
 */
package com.veldaro.doros;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection for binding to AudioService.
 */
final class AudioServiceConnection implements ServiceConnection {
    AudioServiceConnection(Audio147684 activity) {
        this.audio = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // The binder is cast to ServiceBinder and its service to AudioService; any other binder
        // type throws ClassCastException.
        audio.audioService = (AudioService) ((ServiceBinder) service).getService();
        audio.isServiceBound = true;
        audio.updatePlaybackUi();
        Audio147684.positionDebugEnabled();

        // Only the Paused state starts the progress ticker here.
        if (audio.audioService.getState() == PlayerState.Paused) {
            Audio147684.startProgressTicker(audio);
        }

        if (audio.playlist != null && audio.audioService != null) {
            Playlist serviceList = audio.audioService.getPlaylist();
            // A non-empty service playlist is kept: if it matches the activity's, the activity
            // adopts the service's instance and the adapter shows it, otherwise nothing changes. A
            // null or empty service playlist is replaced by the activity's.
            if (serviceList != null && serviceList.size() != 0) {
                if (audio.playlist.matches(serviceList)) {
                    audio.playlist = serviceList;
                    audio.audioService.reloadPlaylist();
                    audio.audioService.applyOptions(Audio147684.cacheDebugEnabled());
                    Audio147684.cacheDebugEnabled();
                    PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                audio.audioService.setPlaylist(audio.playlist);
                audio.audioService.reloadPlaylist();
                audio.audioService.applyOptions(Audio147684.cacheDebugEnabled());
            }

            Audio147684.cacheDebugEnabled();
            // A pending resume is handled only when the activity has a playlist, and the flag is
            // cleared right after the first track is played.
            if (audio.pendingResume) {
                Audio147684.playFirstTrack(audio);
                Audio147684.clearPendingResume(audio);
            }
        }
        Audio147684.updateIndicators(audio);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.isServiceBound = false;
    }

    final Audio147684 audio;
}
