/*
 * Pairs an activity with the intent it will start, so the launch can wait until an ad closes.
 */
package com.veldaro.doros;

import android.app.Activity;
import android.content.Intent;

/**
 * An activity start waiting to be made.
 */
final class LaunchRequest {
    LaunchRequest(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    void start() {
        activity.startActivity(intent);
    }

    final Activity activity;
    final Intent intent;
}
