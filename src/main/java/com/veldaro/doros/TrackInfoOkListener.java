/*
 * Treats any button press the same way the cancel listener does, so both ways of closing leave the
 * same state.
 */
package com.veldaro.doros;

import android.content.DialogInterface;

/**
 * Closes the track info dialog.
 */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    TrackInfoOkListener(Audio147684 activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
        activity.removeDialog(Audio147684.DIALOG_TRACK_INFO);
    }

    private final Audio147684 activity;
}
