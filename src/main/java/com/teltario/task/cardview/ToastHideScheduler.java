/*
 * Started on a background thread by show; it only posts the fade-out starter to the popup's
 * handler with a 3000 ms delay.
 */
package com.teltario.task.cardview;

final class ToastHideScheduler implements Runnable {
    final DeletedTaskToast owner;

    ToastHideScheduler(DeletedTaskToast owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.mHandler.postDelayed(new ToastFadeOutStarter(this), 3000);
    }
}
