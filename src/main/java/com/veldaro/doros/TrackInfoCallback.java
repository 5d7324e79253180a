package com.veldaro.doros;

/**
 * Fills the track info dialog from a track's tags, the item's own title and description standing
 * in for what the tags lack, then shows dialog 2 in place of dialog 3.
 */
final class TrackInfoCallback implements MetadataListener {
    TrackInfoCallback(Audio147684 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onMetadataLoaded(Metadata metadata) {
        String title = metadata.getTitle();
        activity.trackInfoTitle = title != null && title.length() > 0 ? title : item.getTitle();
        activity.trackInfoArtist = metadata.getArtist();
        activity.trackInfoAlbum = metadata.getAlbum();
        activity.trackInfoYear = metadata.getYear();
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio147684.clearPendingItem(activity);
        Audio147684.clearInfoLoadTask(activity);
        activity.removeDialog(3);
        Audio147684.resetTrackInfoScrollY(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

    private final Audio147684 activity;
    private final AudioItem item;
}
