/*
 * Alternates the current-time view between visible and invisible on each run, using a flag on the
 * activity that flips after every toggle; nothing happens while the view is null.
 */
package com.veldaro.doros;

import android.view.View;

/**
 * Toggles the visibility of the current-time view on each run.
 */
final class BlinkRunnable implements Runnable {
    final Audio147684 audio;

    BlinkRunnable(Audio147684 activity) {
        this.audio = activity;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.timeVisibleOnNextBlink) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            audio.timeVisibleOnNextBlink = !audio.timeVisibleOnNextBlink;
        }
    }
}
