/*
 * Reads trackInfoScrollY when it runs rather than when it is built, so it applies the latest kept
 * value; only the vertical position changes.
 */
package com.veldaro.doros;

import android.widget.ScrollView;

/**
 * Scrolls the track info dialog to the kept position.
 */
final class TrackInfoScrollRunnable implements Runnable {
    TrackInfoScrollRunnable(Audio147684 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }

    private final Audio147684 activity;
    private final ScrollView scrollView;
}
