/*
 * Reports whether the active network is connected, using a static context that must be set before
 * the first call.
 */
package com.veldaro.doros;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the system whether a network connection is up.
 */
final class ConnectivityChecker {
    /**
     * The application context, handed over by {@link StartupHelper}.
     */
    static Context context;

    static boolean isConnected() {
        // Until the context is set the answer is always false rather than an exception.
        if (context == null) {
            return false;
        }
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
