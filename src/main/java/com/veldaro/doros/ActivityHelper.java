/*
 * Static helpers for activities: they look up the theme resource the manifest gives the calling
 * activity, set an action bar background when one is given, read the application label, and turn
 * the general info menu item into a dialog request. Each method stands alone and keeps no state.
 */
package com.veldaro.doros;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;

/**
 * Helpers shared by the app's activities: theme, app name and the default options menu.
 */
final class ActivityHelper {
    /**
     * The theme resource the manifest gives the activity.
     */
    static int getThemeId(Activity activity) {
        try {
            // Flag 0 asks for no extra metadata; the theme comes from this activity's own manifest
            // entry.
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            // An activity the package manager cannot find yields 0, so callers must read 0 as no
            // theme.
            return 0;
        }
    }

    static void applyTheme(ActionBar actionBar, Drawable theme) {
        // A null drawable leaves the action bar's current background as it is.
        if (theme != null) {
            actionBar.setBackgroundDrawable(theme);
        }
    }

    /**
     * The app's label.
     */
    static String getAppName(Context context, int themeId) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Handles the default options menu items the activity leaves to it.
     */
    static boolean handleOptionsItem(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.general_info) {
            activity.showDialog(Audio147684.DIALOG_GENERAL_INFO);
            return true;
        }
        // False lets the activity or the framework handle every other item.
        return false;
    }
}
