/*
 * Runs when a too-short swipe has sprung back. It clears busy so a new ACTION_DOWN is accepted,
 * and drops the pressed row.
 */
package com.teltario.task.listview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class SwipeCancelListener extends AnimatorListenerAdapter {

    final SwipeTouchListener swipe;

    SwipeCancelListener(SwipeTouchListener touch) {
        swipe = touch;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        swipe.busy = false;
        swipe.resetTouch();
    }

}
