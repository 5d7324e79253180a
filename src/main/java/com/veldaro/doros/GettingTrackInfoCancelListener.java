/*
 * On dialog cancel, interrupts the running info task if there is one, then clears the activity's
 * task and pending item whether or not a task was running.
 */
package com.veldaro.doros;

import android.content.DialogInterface;

/**
 * Stops the running track info fetch when its progress dialog is cancelled.
 */
final class GettingTrackInfoCancelListener implements DialogInterface.OnCancelListener {
    GettingTrackInfoCancelListener(Audio147684 activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        if (activity.infoLoadTask != null) {
            activity.infoLoadTask.cancel(true);
        }
        Audio147684.clearInfoLoadTask(activity);
        Audio147684.clearPendingItem(activity);
    }

    private final Audio147684 activity;
}
