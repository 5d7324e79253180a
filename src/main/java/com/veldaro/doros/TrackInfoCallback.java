/*
 * Runs once a track's tags are read. It copies them into the activity's track info fields, clears
 * the pending item and the loading task, drops the progress dialog, resets the kept scroll
 * position and opens the info dialog.
 */
package com.veldaro.doros;

/**
 * Fills the track info dialog from a track's tags, the item's own title and description standing
 * in for what the tags lack, then shows it in place of the getting track info dialog.
 */
final class TrackInfoCallback implements MetadataListener {
    TrackInfoCallback(Audio147684 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(Metadata metadata) {
        String title = metadata.getTitle();
        // An empty tag title counts as missing, so a blank tag never hides the item's own title.
        activity.trackInfoTitle = title != null && title.length() > 0 ? title : item.getTitle();
        activity.trackInfoArtist = metadata.getArtist();
        activity.trackInfoAlbum = metadata.getAlbum();
        activity.trackInfoYear = metadata.getYear();
        // Overwritten with empty text, so nothing left from an earlier track shows here.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio147684.clearPendingItem(activity);
        Audio147684.clearInfoLoadTask(activity);
        // removeDialog, unlike dismissDialog, discards the dialog, so it is built afresh the next
        // time it is shown.
        activity.removeDialog(Audio147684.DIALOG_GETTING_TRACK_INFO);
        Audio147684.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(Audio147684.DIALOG_TRACK_INFO);
    }

    private final Audio147684 activity;
    private final AudioItem item;
}
