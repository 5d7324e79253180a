/*
 * Gives ConnectivityChecker's static field the application context, which outlives the passed
 * activity.
 */
package com.veldaro.doros;

import android.app.Activity;

/**
 * Start-up work for the app's helpers.
 */
final class StartupHelper {
    static void init(Activity activity) {
        ConnectivityChecker.context = activity.getApplicationContext();
    }
}
