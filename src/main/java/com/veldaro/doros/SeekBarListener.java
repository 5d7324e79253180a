/*
 * Seeks the audio service while the user drags the seek bar and shows the dragged time; touch
 * start and stop do nothing.
 */
package com.veldaro.doros;

import android.widget.SeekBar;

/**
 * OnSeekBarChangeListener implementation that seeks the audio service
 * when the user drags the bar.
 */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    SeekBarListener(Audio147684 activity) {
        this.audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // fromUser filters out setProgress calls made in code; when the playlist is not playing
        // the time label still follows the drag but no seek is sent.
        if (fromUser && audio.audioService != null) {
            if (audio.isPlaylistPlaying()) {
                audio.audioService.seekTo(progress);
            }
            audio.setCurrentTime(Audio147684.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {}

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {}

    final Audio147684 audio;
}
