/*
 * Runs after a dismissed row has slid off screen. It turns that row into the pending delete, fades
 * the undo container in and the trash container out, marks the row deleted, and frees the touch
 * listener. The deletion is sent only by a later commitDelete.
 */
package com.teltario.task.listview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class SwipeDeleteListener extends AnimatorListenerAdapter {

    final SwipeTouchListener swipe;

    SwipeDeleteListener(SwipeTouchListener touch) {
        swipe = touch;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // Copied before resetTouch below nulls pressedHolder.
        swipe.deletingHolder = swipe.pressedHolder;
        swipe.deletingHolder.deletedContainer.setVisibility(View.VISIBLE);
        swipe.deletingHolder.deletedContainer.startAnimation(swipe.fadeInAnimation);
        swipe.deletingHolder.trashContainer.startAnimation(swipe.fadeOutAnimation);
        swipe.deletingHolder.deleted = true;
        swipe.busy = false;
        swipe.resetTouch();
    }

}
