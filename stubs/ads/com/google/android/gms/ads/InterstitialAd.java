package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial, which cannot be had here. It loads at once and, when
 * shown, closes at once, calling its listener as the SDK would.
 */
public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Unlike the SDK, which loads over the network and reports later, onAdLoaded runs here
        // before loadAd returns.
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }

    private AdListener listener;
    private boolean loaded;
}
