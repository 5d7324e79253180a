package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's listener, which cannot be had here: the callbacks an interstitial
 * makes, each doing nothing until overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
