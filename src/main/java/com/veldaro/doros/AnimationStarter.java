/*
 * Starts an animation on a view when run, for example from a post, holding the view only weakly so
 * a queued run does not keep it alive.
 */
package com.veldaro.doros;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Asynchronous animation starter.
 * Weak reference to avoid memory leaks.
 */
final class AnimationStarter implements Runnable {
    public AnimationStarter(View view, Animation animation) {
        viewRef = new WeakReference<View>(view);
        this.animation = animation;
    }

    @Override
    public final void run() {
        View view = viewRef.get();
        Animation anim = animation;

        // A collected view, a null animation or a GONE view skips the start; an INVISIBLE view is
        // still animated.
        if (view != null && anim != null && view.getVisibility() != View.GONE) {
            view.startAnimation(anim);
        }
    }

    private final WeakReference<View> viewRef;
    private final Animation animation;
}
