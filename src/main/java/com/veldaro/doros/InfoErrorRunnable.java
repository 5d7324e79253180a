/*
 * Removes the activity's track info dialog, so it is built afresh on its next show, and shows a
 * long toast whose error text names the track's title.
 */
package com.veldaro.doros;

import android.widget.Toast;

/**
 * Takes the "getting track info" dialog away when a track could not be opened, and says so.
 */
final class InfoErrorRunnable implements Runnable {
    InfoErrorRunnable(Audio147684 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void run() {
        activity.removeDialog(Audio147684.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(activity, activity.getString(R.string.error_track_info, item.getTitle()), Toast.LENGTH_LONG)
                .show();
    }

    private final Audio147684 activity;
    private final AudioItem item;
}
