/*
 * Last step of the hide chain: when the fade-out animation ends, it disables the undo button so no
 * late tap restores the task, then closes the popup window.
 */
package com.teltario.task.cardview;

import android.view.animation.Animation;

final class ToastFadeOutListener implements Animation.AnimationListener {
    final ToastFadeOutStarter owner;

    ToastFadeOutListener(ToastFadeOutStarter owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        this.owner.owner.owner.undoButton.setEnabled(false);
        this.owner.owner.owner.popupWindow.dismiss();
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }
}
