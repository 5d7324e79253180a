/*
 * Static state shared between the code that shows an interstitial and the ad's listener.
 * pauseForAd records the application context and marks the pause; only when the service was
 * playing does it remember the item and send the service its pause action. release clears just the
 * pause mark, leaving the rest for the listener to read.
 */
package com.veldaro.doros;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * What pausing playback for an interstitial ad set up, for the ad's listener to undo.
 */
class InterstitialHelperBase {
    static Context adContext;
    static boolean pausedForAd;
    static AudioItem pausedItem;
    static boolean playbackPaused;

    /**
     * Pauses the playback service when it is playing, and records the item it was playing.
     */
    static void pauseForAd(Activity activity) {
        adContext = activity.getApplicationContext();
        pausedForAd = true;
        AudioService service = activity instanceof Audio147684 ? ((Audio147684) activity).audioService : null;
        if (service != null && service.isPlaying()) {
            pausedItem = service.getCurrentItem();
            playbackPaused = true;
            adContext.startService(new Intent(service.getPauseAction(), null, adContext, AudioService.class));
        }
    }

    static void release(Context context) {
        pausedForAd = false;
    }
}
