package com.veldaro.doros;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

/**
 * Reacts to interstitial lifecycle callbacks:
 * <ul>
 *   <li>On close, restore audio playback if it was paused before the ad.</li>
 *   <li>On load, tell the host that loading has finished.</li>
 *   <li>On failure, tell the host, clear the interstitial and notify the host again.</li>
 * </ul>
 */
final class InterstitialListener extends AdListener {

    final InterstitialHost host;

    InterstitialListener(InterstitialHost host) {
        this.host = host;
    }

    @Override
    public final void onAdClosed() {
        // Cleared first so the host never reuses an interstitial that has already been shown.
        host.interstitial = null;

        Context ctx = InterstitialHelperBase.adContext;
        // Playback is restored only when an ad context exists and playback was paused for this ad.
        if (ctx != null && InterstitialHelperBase.pausedForAd) {
            InterstitialHelperBase.release(ctx);
            if (InterstitialHelperBase.pausedItem == null) {
                InterstitialHelperBase.playbackPaused = false;
            } else {
                // The service is asked to resume the stored item. The item is then cleared so a
                // later close cannot resume it twice.
                Intent playIntent = new Intent("com.veldaro.doros.audio.action.PLAY_IF_PAUSED", null, ctx,
                        AudioService.class);
                playIntent.putExtra("com.veldaro.doros.extra.AUDIO_ITEM", InterstitialHelperBase.pausedItem);
                ctx.startService(playIntent);
                InterstitialHelperBase.pausedItem = null;
            }
        }

        // Always cleared, even when nothing was resumed.
        InterstitialHelperBase.adContext = null;
        host.afterClose();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode) {
        // finishLoading runs before the interstitial is cleared and before afterFailure.
        host.finishLoading();
        host.interstitial = null;
        host.afterFailure();
    }

    @Override
    public final void onAdLoaded() {
        host.finishLoading();
    }
}
