/*
 * Starts the task save service with an intent built from the captured content values. The intent
 * factory also receives 1L, TaskActivity and the "viewTask" string.
 */
package com.teltario.task.activity;

import android.content.ContentValues;

final class SaveTaskRunnable implements Runnable {
    final QuickAddController controller;
    final ContentValues values;

    SaveTaskRunnable(QuickAddController controller, ContentValues values) {
        this.controller = controller;
        this.values = values;
    }

    public final void run()
    {
        controller.mActivity.startService(TaskSaveService.createNewTaskIntent(
                controller.mActivity, values, 1L, TaskActivity.class, "viewTask"));
    }
}
