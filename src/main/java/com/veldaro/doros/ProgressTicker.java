/*
 * A self-reposting tick on a Handler bound to the creating thread's looper. Each run calls the
 * tick, then posts itself again 500 ms later while running is true. Clearing running stops it
 * after the next tick.
 */
package com.veldaro.doros;

import android.os.Handler;

/**
 * Runs a runnable every interval while running, such as the blink of the current time while
 * playback is paused.
 */
final class ProgressTicker {
    ProgressTicker(final Runnable tick) {
        tickRunnable = new Runnable() {
            @Override
            public void run() {
                tick.run();
                if (running) {
                    handler.postDelayed(this, interval);
                }
            }
        };
    }

    final Handler handler = new Handler();
    final Runnable tickRunnable;
    final long interval = 500L;
    boolean running;
}
