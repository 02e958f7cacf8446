/*
 * Toggles a task's importance when its importance icon is tapped. A row bound with importance 2
 * drops to 1 and loses its tint; any other row rises to 2 and is tinted. The entry is updated in
 * memory, the click is logged as "medium" or "high", and the new "importance" value is sent to
 * TaskSaveService for the task's content URI. wasPriority is fixed when TaskAdapter binds the row.
 */
package com.teltario.task.listview;

import android.content.ContentUris;
import android.content.ContentValues;
import android.view.View;

import com.teltario.provider.TaskInfo;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.utility.TaskItemEntry;

final class ImportanceClickListener implements View.OnClickListener {

    final TaskAdapter adapter;
    /**
     * True when the row was bound with importance 2; it decides which way the click toggles.
     */
    final boolean wasPriority;
    final ItemViewHolder holder;
    final TaskItemEntry entry;
    final int color;

    ImportanceClickListener(TaskAdapter adapter, boolean wasPriority, ItemViewHolder holder,
            TaskItemEntry taskItem, int themeColor) {
        this.adapter = adapter;
        this.wasPriority = wasPriority;
        this.holder = holder;
        entry = taskItem;
        color = themeColor;
    }

    @Override
    public final void onClick(View v) {
        int newImportance;
        if (wasPriority) {
            holder.importanceIcon.clearColorFilter();
            // Leaving high priority always lands on 1. For example, a task at 0 goes to 2 on the
            // first click and to 1 after a rebind and a second click, never back to 0.
            newImportance = 1;
            entry.setImportance(newImportance);
            TrackerManager
                    .sendEvent(adapter.mContext, TrackerManager.TrackerName.TRACKER_CLICK_VIEW,
                            "list view click event", "click importance", "medium", 0L);
        } else {
            holder.importanceIcon.setColorFilter(color);
            newImportance = 2;
            entry.setImportance(newImportance);
            TrackerManager
                    .sendEvent(adapter.mContext, TrackerManager.TrackerName.TRACKER_CLICK_VIEW,
                            "list view click event", "click importance", "high", 0L);
        }
        ContentValues taskValues = new ContentValues();
        taskValues.put("importance", newImportance);

        // Only the importance column is sent; the save itself runs in TaskSaveService for the task
        // id appended to the content URI.
        adapter.mContext.startService(TaskSaveService.createSaveTaskIntent(adapter.mContext,
                ContentUris.withAppendedId(TaskInfo.CONTENT_URI, entry.getId()),
                taskValues, TaskActivity.class, "viewTask"));
    }

}
