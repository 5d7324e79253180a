/*
 * Subclasses report a priority, whether they are enabled, and whether they are visible for an
 * anchor view; attachTo takes the parent and a PanelState and answers with a boolean.
 */
package com.veldaro.doros;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * A panel slot that may attach a view to the activity's content layout.
 */
public abstract class ViewBehavior {
    protected abstract int getPriority();

    protected abstract boolean isEnabled();

    protected abstract boolean isVisibleFor(Activity context, View anchor);

    public abstract boolean attachTo(Activity context, ViewGroup parent, PanelState state);
}
