/*
 * Turns playback service broadcasts into UI updates on the activity passed to its constructor.
 * onReceive drops every broadcast unless the service is playing this activity's playlist, then
 * dispatches on the action. State changes drive the title, play/pause buttons, seek bar and
 * blinking-time ticker through the activity's static helpers. Position changes move the seek bar,
 * and now-playing text and error messages go to the track title. It reads and writes the
 * activity's package-visible fields directly; Android delivers broadcasts for receivers registered
 * without a handler on the main thread, which is where those views must be touched.
 */
package com.veldaro.doros;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio147684$AudioServiceReceiver extends BroadcastReceiver {
    final Audio147684 activity;

    public Audio147684$AudioServiceReceiver(Audio147684 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about some other playlist are ignored entirely, so the rows and controls only
        // follow the service while it plays this activity's list.
        if (activity.isPlaylistPlaying()) {
            if ("com.veldaro.doros.broadcast.STATE_CHANGED".equals(action)) {

                // The STATE extra must hold the name of a PlayerState constant: valueOf throws for
                // a null or unknown name.
                String stateExtraString = intent.getStringExtra("com.veldaro.doros.extra.STATE");
                intent.getIntExtra("com.veldaro.doros.extra.PLAYER_TYPE", 0);

                // Convert the state to an explicitly typed enum
                switch (PlayerState.valueOf(stateExtraString)) {
                    // A new track is loading: take its title from the service, reset the seek bar
                    // and time to zero, and stop the blink so the time is visible.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        Audio147684.updatePlayPauseButtons(activity, true);
                        Audio147684.stopProgressTicker(activity);

                        // Reset the time position
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(Audio147684.SEEK_MIN);
                        }
                        activity.setCurrentTime("0:00");
                        break;

                    case Stopped:
                        // Reset the time position and indicate the track isn't playing
                        Audio147684.resetSeekBar(activity);
                        Audio147684.updatePlayPauseButtons(activity, false);
                        Audio147684.stopProgressTicker(activity);

                        // The title is cleared whenever it shows anything other than the no_track
                        // text, so that text survives a stop.
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;

                    // updatePlaybackUi refreshes duration, position and the seek listener;
                    // stopping the ticker leaves the current time steadily visible.
                    case Playing:
                        Audio147684.playbackUiEnabled();
                        activity.updatePlaybackUi();
                        Audio147684.updatePlayPauseButtons(activity, true);
                        Audio147684.stopProgressTicker(activity);
                        break;

                    case Paused:
                        Audio147684.updatePlayPauseButtons(activity, false);
                        // Paused: the ticker starts blinking the current time; startProgressTicker
                        // ignores the call if it is already running.
                        Audio147684.startProgressTicker(activity);
                        break;

                    default:
                        break;
                }

                // Redraws the rows so each one can reflect the new player state.
                final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.veldaro.doros.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The SEEK_POSITION value serves both as seek bar progress and as the time
                    // label; a missing extra reads as 0.
                    int secondsProgress = intent.getIntExtra("com.veldaro.doros.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(secondsProgress);
                    activity.setCurrentTime(Audio147684.formatTime(secondsProgress));
                } else {
                    Audio147684.positionDebugEnabled();
                }

            } else if ("com.veldaro.doros.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                Audio147684.nowPlayingTextEnabled();
                // Get the latest updated track information
                String displayText = intent.getStringExtra("com.veldaro.doros.extra.NOW_PLAYING_TEXT");
                String titleText;
                // A null or empty text falls back to the no_track string; with text, a stopped
                // service blanks the title unless it already shows no_track, matching the Stopped
                // case above.
                if (displayText != null && displayText.length() != 0) {
                    titleText = displayText;
                    if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText != null
                                && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            titleText = "";
                        }
                    }
                } else {
                    titleText = activity.getString(R.string.no_track);
                }

                activity.setTrackTitle(titleText);
            } else if (!"com.veldaro.doros.broadcast.TRACK_CHANGED".equals(action)
                    && "com.veldaro.doros.broadcast.ERROR".equals(action)) {
                // TRACK_CHANGED needs no work here; for ERROR the message replaces the title, and
                // a missing message leaves the title untouched.
                String errorMsg = intent.getStringExtra("com.veldaro.doros.extra.ERROR_MESSAGE");
                if (errorMsg != null) {
                    activity.setTrackTitle(errorMsg);
                }
            }
        }
    }
}
