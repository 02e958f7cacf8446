/*
 * Handles a click on a task row's delete button by asking TaskSaveService to remove that entry's
 * single task, with TaskActivity and "removeTask" passed along in the removal intent.
 */
package com.teltario.task.utility;

import android.content.Context;
import android.view.View;

import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;

final class DeleteClickListener implements View.OnClickListener {

    final Context context;
    final TaskItemEntry entry;

    DeleteClickListener(Context context, TaskItemEntry entry) {
        this.context = context;
        this.entry = entry;
    }

    @Override
    public final void onClick(View view) {
        context.startService(TaskSaveService.createRemoveTaskIntent(
                context, new long[] {entry.getId()}, TaskActivity.class, "removeTask"));
    }
}
