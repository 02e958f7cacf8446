/*
 * Runs on the popup's handler three seconds after showing, loading the fade-out animation and
 * starting it on the container, with ToastFadeOutListener closing the popup once it ends.
 */
package com.teltario.task.cardview;

import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.teltario.task.R;

final class ToastFadeOutStarter implements Runnable {
    final ToastHideScheduler owner;

    ToastFadeOutStarter(ToastHideScheduler owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Animation fadeOut = AnimationUtils.loadAnimation(this.owner.owner.mActivity, R.anim.deleted_task_toast_fade_out);
        fadeOut.setAnimationListener(new ToastFadeOutListener(this));
        this.owner.owner.container.startAnimation(fadeOut);
    }
}
