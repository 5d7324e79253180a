package com.veldaro.doros;

/**
 * Replaces dialog 3 with dialog 2 after handing the item and callback
 * to the activity.
 */
final class PlaybackStartRunnable implements Runnable {
    final Audio147684 audio;
    final AudioItem item;
    final PlaybackCallback callback;

    PlaybackStartRunnable(Audio147684 audio, AudioItem item, PlaybackCallback callback) {
        this.audio = audio;
        this.item = item;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Dialog 3 is removed before dialog 2 is shown. showingTrackInfo is set true before
        // showDialog, and the title call runs last.
        audio.removeDialog(3);
        Audio147684.setTrackInfo(audio, item, callback);
        Audio147684.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio147684.isNewUrl(audio, item.getTitle());
    }
}
