/*
 * Static hooks the activity calls. onCreate creates the process-wide InterstitialHost once and
 * attaches panels, and beforeLaunch has an ad start loading. launch either shows the loaded ad and
 * parks the request in the host until the ad closes or fails, or starts the request at once. The
 * other lifecycle hooks do nothing.
 */
package com.veldaro.doros;

import android.app.Activity;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Hooks the activity calls at each step of its life, and the launch of other screens around an
 * interstitial ad.
 */
final class LifecycleHooks {
    private static InterstitialHost host;

    /**
     * Offers the panel slots in priority order and attaches each that is enabled and visible.
     */
    static void onCreate(Activity activity, LinearLayout contentLayout) {
        // Created once per process with the application context, so every activity shares it and
        // it outlives them.
        if (host == null) {
            host = new InterstitialHost(activity.getApplicationContext());
        }
        List<ViewBehavior> panels = new ArrayList<ViewBehavior>();
        Collections.addAll(panels, new NoOpPanelOne(), new NoOpPanelTwo(), new NoOpPanelThree(), new NoOpPanelFour(),
                new NoOpPanelFive());
        Collections.sort(panels, new Comparator<ViewBehavior>() {
            @Override
            public int compare(ViewBehavior a, ViewBehavior b) {
                // Highest priority first: for priorities 3 and 7, 7 - 3 = 4 is positive, so 7
                // sorts ahead.
                return b.getPriority() - a.getPriority();
            }
        });
        // Every panel attached in this pass shares one state object.
        PanelState state = new PanelState();
        for (ViewBehavior panel : panels) {
            if (panel.isEnabled() && panel.isVisibleFor(activity, contentLayout)) {
                panel.attachTo(activity, contentLayout, state);
            }
        }
    }

    static void onStart(Activity activity) {
    }

    static void onResume(Activity activity) {
    }

    static void onPause(Activity activity) {
    }

    static void onStop(Activity activity) {
    }

    static void onRestart() {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }

    /**
     * Has the host load an interstitial for the launch that follows.
     */
    static void beforeLaunch() {
        if (host != null) {
            host.load();
        }
    }

    /**
     * Shows the loaded interstitial, pausing playback for it first, and starts the request once it
     * closes; without one the request starts at once.
     */
    static void launch(Activity activity, LaunchRequest request) {
        // Without an earlier beforeLaunch the host has no ad, so the request starts at once.
        if (host != null && host.interstitial != null && host.interstitial.isLoaded()) {
            InterstitialHelperBase.pauseForAd(activity);
            host.pendingRequest = request;
            host.interstitial.show();
        } else {
            request.start();
        }
    }
}
