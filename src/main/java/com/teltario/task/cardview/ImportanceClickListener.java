/*
 * Switches a task between important and not when its card's importance button is tapped. The
 * button tint and the entry change immediately, and an analytics event labelled high or medium is
 * sent. The new importance is saved by starting TaskSaveService for the task's URI. Marking writes
 * 2 and unmarking always writes 1, so a task bound with importance 0 becomes 2 on its first tap.
 */
package com.teltario.task.cardview;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.view.View;

import com.teltario.provider.TaskInfo;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.analytic.TrackerManager.TrackerName;
import com.teltario.task.utility.TaskItemEntry;

final class ImportanceClickListener implements View.OnClickListener {
    final CardViewAdapter adapter;
    final boolean wasImportant;
    final ViewHolder holder;
    final TaskItemEntry entry;
    final int color;

    ImportanceClickListener(CardViewAdapter adapter, boolean wasImportant, ViewHolder holder, TaskItemEntry entry, int color) {
        this.adapter = adapter;
        this.wasImportant = wasImportant;
        this.holder = holder;
        this.entry = entry;
        this.color = color;
    }

    @Override
    public void onClick(View view) {
        int importance;

        if (wasImportant) {
            holder.importanceButton.clearColorFilter();
            // Unmarking writes 1, so an earlier value other than 1 or 2 is not restored.
            entry.setImportance(1);
            TrackerManager.sendEvent(adapter.mContext, TrackerName.TRACKER_CLICK_VIEW, "card view click event", "click importance", "medium", Long.valueOf(0));
            importance = 1;
        } else {
            holder.importanceButton.setColorFilter(color);
            entry.setImportance(2);
            TrackerManager.sendEvent(adapter.mContext, TrackerName.TRACKER_CLICK_VIEW, "card view click event", "click importance", "high", Long.valueOf(0));
            importance = 2;
        }

        ContentValues values = new ContentValues();
        values.put("importance", importance);
        Intent importanceTaskIntent = TaskSaveService.createSaveTaskIntent(
                adapter.mContext, ContentUris.withAppendedId(TaskInfo.CONTENT_URI, entry.getId()),
                values, TaskActivity.class, "viewTask");
        adapter.mContext.startService(importanceTaskIntent);
    }
}
