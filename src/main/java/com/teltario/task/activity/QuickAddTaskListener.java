/*
 * On tap, it logs a quick-add "normal task" analytics event, opens the task editor through the
 * controller and then toggles the floating menu.
 */
package com.teltario.task.activity;

import android.view.View;

import com.teltario.task.analytic.TrackerManager;

final class QuickAddTaskListener implements View.OnClickListener {
    final QuickAddController controller;

    QuickAddTaskListener(QuickAddController controller) {
        this.controller = controller;
    }

    public final void onClick(View view) {
        TrackerManager.sendEvent(controller.mActivity, TrackerManager.TrackerName.TRACKER_QUICK_ADD, "quick add", "normal task", "no label", Long.valueOf(0L));
        controller.openEditTask();
        controller.toggleFloatingMenu();
    }
}
