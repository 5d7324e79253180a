/*
 * Broadcast receiver with an activity field; onReceive only calls the activity's static
 * cacheDebugEnabled check.
 */
package com.veldaro.doros;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio147684$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio147684 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        Audio147684.cacheDebugEnabled();
    }
}
