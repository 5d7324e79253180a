package com.veldaro.doros;

/**
 * Progress bar updater runnable.
 * Updates the seek bar and time display, and reposts the position
 * updater every second while playing.
 */
final class ProgressUpdater implements Runnable {
    ProgressUpdater(Audio147684 activity) {
        this.audio = activity;
    }

    @Override
    public final void run() {
        if (audio.audioService == null) {
            return;
        }
        // Without a seek bar, nothing is updated and the updater is not reposted.
        if (audio.seekBar == null) {
            Audio147684.positionDebugEnabled();
            return;
        }

        int position = audio.audioService.getPosition();
        // A position of -1 means none is known. The bar still receives -1, but the label shows
        // 0:00.
        if (position != -1) {
            audio.seekBar.setProgress(position);
            audio.setCurrentTime(Audio147684.formatTime(position));
        } else {
            audio.seekBar.setProgress(position);
            audio.setCurrentTime("0:00");
        }

        if (audio.audioService.isPlaying()) {
            // Reposts one second later only while playing, so the loop stops on pause until
            // something restarts it.
            audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
        }
    }

    final Audio147684 audio;
}
