/*
 * Passes the animator's end callback on to the menu's listener; the other callbacks do nothing.
 */
package com.teltario.task.activity;

import android.animation.Animator;

/**
 * Attached to the collapse animation: once the menu has folded up, its listener is told the
 * action is done (the quick-add popup is then dismissed).
 */
final class CollapseAnimatorListener implements Animator.AnimatorListener {
    final FloatingActionMenu menu;

    CollapseAnimatorListener(FloatingActionMenu menu) {
        this.menu = menu;
    }

    public final void onAnimationCancel(Animator animator) {
    }

    public final void onAnimationEnd(Animator animator) {
        // The listener is read at end time, so one cleared during the animation is not called. A
        // cancelled animator still reports its end, so cancelling also notifies.
        if (menu.listener != null) {
            menu.listener.onActionDone();
        }
    }

    public final void onAnimationRepeat(Animator animator) {
    }

    public final void onAnimationStart(Animator animator) {
    }
}
