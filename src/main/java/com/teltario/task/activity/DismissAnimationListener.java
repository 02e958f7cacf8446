/*
 * Calls the owning SwipeDismissTouchListener's onDismissed with the captured view once the dismiss
 * animation ends, so the owner learns which child finished sliding out.
 */
package com.teltario.task.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class DismissAnimationListener extends AnimatorListenerAdapter {
    final SwipeDismissTouchListener mOwner;
    final View mView;

    DismissAnimationListener(SwipeDismissTouchListener owner,
                             View view) {
        mOwner = owner;
        mView = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        mOwner.onDismissed(mView);
    }
}
