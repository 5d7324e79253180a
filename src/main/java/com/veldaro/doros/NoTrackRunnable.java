/*
 * Removes the track info dialog, so it is rebuilt on its next show, and shows a long toast with
 * the no-track text.
 */
package com.veldaro.doros;

import android.widget.Toast;

/**
 * Takes the "getting track info" dialog away when there is no track to ask about, and says so.
 */
final class NoTrackRunnable implements Runnable {
    NoTrackRunnable(Audio147684 activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.removeDialog(Audio147684.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, R.string.no_track, Toast.LENGTH_LONG).show();
    }

    private final Audio147684 activity;
}
