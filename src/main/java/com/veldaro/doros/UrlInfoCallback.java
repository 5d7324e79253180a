/*
 * Receives UrlInfoTask's result for one item and forwards it to showTrackInfo.
 */
package com.veldaro.doros;

/**
 * Hands a live stream's status to the activity. A stream whose status could not be read is
 * remembered, so the next try of that url does not fetch again, and is shown without status.
 */
final class UrlInfoCallback {
    UrlInfoCallback(Audio147684 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    void onInfoLoaded(PlaybackCallback info) {
        // Null is what UrlInfoTask delivers on any failure; an empty PlaybackCallback stands in,
        // so showTrackInfo always gets a status.
        if (info == null) {
            activity.lastFailedUrl = item.getUri();
            info = PlaybackCallback.empty();
        }
        Audio147684.showTrackInfo(activity, item, info);
    }

    private final Audio147684 activity;
    private final AudioItem item;
}
