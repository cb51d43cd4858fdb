package com.bralerix.plugin.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public class AnimationUtils {
    private static final long FLOAT_DURATION = 1200;

    /**
     * Makes the view float up and down while it is attached to a window, for calls to action.
     *
     * @param repeat true to keep floating, false to float once each time the view is attached
     */
    public static void registerFloatingViewAnimator(final View view, boolean repeat) {
        // 4 dp; for example, 12 px at density 3.
        float distance = 4 * view.getResources().getDisplayMetrics().density;
        // Up by the distance and back to 0 in each 1200 ms cycle.
        final ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0f, -distance, 0f);
        animator.setDuration(FLOAT_DURATION);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
        // Started on every attach and stopped on detach, so a detached view never keeps animating.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                animator.start();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                animator.cancel();
                // Cancelling leaves the view where it was in the cycle; this puts it back at rest.
                v.setTranslationY(0f);
            }
        });
        // An already attached view gets no callback for its current attachment, so it starts here.
        if (view.getWindowToken() != null) {
            animator.start();
        }
    }
}
