/*
 * Finishes an undo by resetting the row held by the UndoClickListener once the content has slid
 * back to x=0.
 */
package com.teltario.task.listview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class RestoreAnimatorListener extends AnimatorListenerAdapter {

    final UndoClickListener parent;

    RestoreAnimatorListener(UndoClickListener listener) {
        parent = listener;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        parent.holder.restore();
    }

}
