/*
 * Owns one interstitial ad and the single launch waiting on it. load() creates an ad with an
 * InterstitialListener attached and starts loading it, and finishLoading clears the loading flag.
 * A close or a failure starts the pending launch once.
 */
package com.veldaro.doros;

import android.content.Context;

import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds the interstitial ad shown around a launch and the launch that waits for it.
 */
final class InterstitialHost {
    InterstitialHost(Context context) {
        this.context = context;
    }

    /**
     * Starts loading a new interstitial unless one is loaded or loading.
     */
    void load() {
        if (interstitial == null && !loading) {
            loading = true;
            interstitial = new InterstitialAd(context);
            interstitial.setAdListener(new InterstitialListener(this));
            interstitial.loadAd();
        }
    }

    void finishLoading() {
        loading = false;
    }

    void afterClose() {
        startPending();
    }

    void afterFailure() {
        startPending();
    }

    private void startPending() {
        LaunchRequest request = pendingRequest;
        // Cleared before the start, so a second close or failure starts nothing.
        pendingRequest = null;
        if (request != null) {
            request.start();
        }
    }

    private final Context context;
    InterstitialAd interstitial;
    LaunchRequest pendingRequest;
    private boolean loading;
}
