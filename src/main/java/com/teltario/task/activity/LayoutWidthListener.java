/*
 * Waits for the quick-add anchor view to be laid out with a nonzero width, then shows the add menu
 * once and unregisters itself; layout passes with zero width leave it registered.
 */
package com.teltario.task.activity;

import android.view.View;
import android.view.ViewTreeObserver;

final class LayoutWidthListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final TaskActivityController controller;
    final View view;

    LayoutWidthListener(TaskActivityController controller, View view) {
        this.controller = controller;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        if (view.getWidth() != 0) {
            controller.floatingAddPopup.showAddMenu();
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
    }
}
