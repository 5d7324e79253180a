/*
 * On a cancel, such as Back, clears showingTrackInfo and removes the info dialog, so the next
 * showing builds it afresh.
 */
package com.veldaro.doros;

import android.content.DialogInterface;

/**
 * Closes the track info dialog when it is cancelled.
 */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    TrackInfoCancelListener(Audio147684 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
        activity.removeDialog(Audio147684.DIALOG_TRACK_INFO);
    }

    private final Audio147684 activity;
}
