/*
 * Toggles a task's completed state when its check icon is tapped. It updates the icon tint and tag
 * and the in-memory entry, logs an analytics event, then asks TaskSaveService to store a
 * "completed" value of 1 or 0 under the task's content URI. The direction comes from wasChecked,
 * which is captured when TaskAdapter binds the row. TaskAdapter builds a fresh listener on every
 * getView.
 */
package com.teltario.task.listview;

import android.content.ContentUris;
import android.content.ContentValues;
import android.view.View;
import android.widget.Toast;

import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.utility.TaskItemEntry;

final class CompleteClickListener implements View.OnClickListener {

    final TaskAdapter adapter;
    /**
     * Checked state of the row at bind time; true makes the click un-complete the task, false
     * makes it complete it.
     */
    final boolean wasChecked;
    final ItemViewHolder holder;
    final TaskItemEntry entry;
    /**
     * Theme color used to tint the check icon when the task becomes complete.
     */
    final int color;

    CompleteClickListener(TaskAdapter adapter, boolean wasChecked, ItemViewHolder holder,
            TaskItemEntry taskItem, int themeColor) {
        this.adapter = adapter;
        this.wasChecked = wasChecked;
        this.holder = holder;
        entry = taskItem;
        color = themeColor;
    }

    @Override
    public final void onClick(View v) {
        boolean isComplete;
        if (wasChecked) {
            holder.checkIcon.clearColorFilter();
            // The tag mirrors the current completed state as a Boolean on the icon view.
            holder.checkIcon.setTag(false);
            entry.setChecked(false);
            isComplete = false;
            TrackerManager
                    .sendEvent(adapter.mContext, TrackerManager.TrackerName.TRACKER_CLICK_VIEW,
                            "list view click event", "click completed", "not complete", 0L);
        } else {
            holder.checkIcon.setColorFilter(color);
            holder.checkIcon.setTag(true);
            entry.setChecked(true);
            isComplete = true;
            // The toast is shown only when a task becomes complete, never when it is un-completed.
            Toast.makeText(adapter.mContext, R.string.complete_task, Toast.LENGTH_SHORT).show();
            TrackerManager
                    .sendEvent(adapter.mContext, TrackerManager.TrackerName.TRACKER_CLICK_VIEW,
                            "list view click event", "click completed", "complete", 0L);
        }
        ContentValues taskValues = new ContentValues();
        // Stored as an integer flag: a click on an unchecked row (wasChecked false) writes 1.
        taskValues.put("completed", isComplete ? 1 : 0);

        // The URI is TaskInfo.CONTENT_URI with the entry id appended, so only that one task row is
        // updated, through the service rather than on this click.
        adapter.mContext.startService(TaskSaveService.createSaveTaskIntent(adapter.mContext,
                ContentUris.withAppendedId(TaskInfo.CONTENT_URI, entry.getId()),
                taskValues, TaskActivity.class, "viewTask"));
    }

}
