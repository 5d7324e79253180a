package com.veldaro.doros;

/**
 * Replaces the getting track info dialog with the track info dialog after
 * handing the item and callback to the activity.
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
        // The getting track info dialog is removed before the track info dialog is shown.
        // showingTrackInfo is set true before showDialog, and the title call runs last.
        audio.removeDialog(Audio147684.DIALOG_GETTING_TRACK_INFO);
        Audio147684.setTrackInfo(audio, item, callback);
        Audio147684.resetTrackInfoScrollY(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(Audio147684.DIALOG_TRACK_INFO);
        Audio147684.isNewUrl(audio, item.getTitle());
    }
}
