/*
 * Toggles a task's completed state when its card checkbox is tapped. The checkbox tint and the
 * in-memory entry change at once, an analytics event is sent, and a toast appears only when
 * marking complete. The new value, 0 or 1, is saved by starting TaskSaveService with the task's
 * content URI.
 */
package com.teltario.task.cardview;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.analytic.TrackerManager.TrackerName;
import com.teltario.task.utility.TaskItemEntry;

final class CompleteClickListener implements View.OnClickListener {
    final CardViewAdapter adapter;
    /**
     * Checked state when the card was bound; true makes a click clear completion, false makes it
     * set completion.
     */
    final boolean wasChecked;
    final ViewHolder holder;
    final TaskItemEntry entry;
    final int color;

    CompleteClickListener(CardViewAdapter adapter, boolean wasChecked, ViewHolder holder, TaskItemEntry entry, int color) {
        this.adapter = adapter;
        this.wasChecked = wasChecked;
        this.holder = holder;
        this.entry = entry;
        this.color = color;
    }

    @Override
    public void onClick(View view) {
        int completed;

        if (wasChecked) {
            holder.completeCheckbox.clearColorFilter();
            entry.setChecked(false);
            TrackerManager.sendEvent(adapter.mContext, TrackerName.TRACKER_CLICK_VIEW, "card view click event", "click completed", "not complete", Long.valueOf(0));
            completed = 0;
        } else {
            holder.completeCheckbox.setColorFilter(color);
            entry.setChecked(true);
            Toast.makeText(adapter.mContext, R.string.complete_task, Toast.LENGTH_SHORT).show();
            TrackerManager.sendEvent(adapter.mContext, TrackerName.TRACKER_CLICK_VIEW, "card view click event", "click completed", "complete", Long.valueOf(0));
            completed = 1;
        }

        // Only the completed column is sent, for the provider URI with the task id appended as its
        // last segment.
        ContentValues values = new ContentValues();
        values.put("completed", completed);
        Intent completeTaskIntent = TaskSaveService.createSaveTaskIntent(adapter.mContext,
                ContentUris.withAppendedId(TaskInfo.CONTENT_URI, entry.getId()), values,
                TaskActivity.class, "viewTask");

        adapter.mContext.startService(completeTaskIntent);
    }
}
