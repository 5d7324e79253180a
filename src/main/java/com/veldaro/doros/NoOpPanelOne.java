/*
 * Panel behaviour that never takes part: priority 0, never enabled, never visible for any activity
 * or anchor, and attachTo returns false without touching the parent or state.
 */
package com.veldaro.doros;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Placeholder panel slot (#1) that is never enabled.
 */
public final class NoOpPanelOne extends ViewBehavior {

    @Override
    protected final int getPriority() {
        return 0;
    }

    @Override
    protected final boolean isEnabled() {
        return false;
    }

    @Override
    protected final boolean isVisibleFor(Activity context, View anchor) {
        return false;
    }

    @Override
    public final boolean attachTo(Activity context, ViewGroup parent, PanelState state) {
        return false;
    }
}
