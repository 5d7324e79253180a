/*
 * Receiver registered in the activity's onStart for the ringtone service's set and error
 * broadcasts; it keeps the activity passed to its constructor and reads each action without
 * changing any state.
 */
package com.veldaro.doros;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio147684$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio147684 activity;

    public Audio147684$SetRingtoneReceiver(Audio147684 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (!"com.veldaro.doros.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.veldaro.doros.SetRingtoneService.ERROR".equals(action);
        }
    }
}
