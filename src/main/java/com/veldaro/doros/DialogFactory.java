/*
 * Builds, without showing, an OK-only dialog titled with the app name and showing the general info
 * text; the OK button has no listener, so it only dismisses.
 */
package com.veldaro.doros;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

/**
 * Makes the dialogs that several screens share.
 */
final class DialogFactory {
    static Dialog createGeneralInfoDialog(Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(ActivityHelper.getAppName(activity, 0))
                .setMessage(R.string.general_info_text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
