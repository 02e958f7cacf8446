/*
 * Opens EditTaskActivity for the card's task, passing its id as the task_id extra, and then
 * records an analytics event.
 */
package com.teltario.task.cardview;

import android.content.Intent;
import android.view.View;

import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.analytic.TrackerManager.TrackerName;
import com.teltario.task.edit.EditTaskActivity;
import com.teltario.task.utility.TaskItemEntry;

final class OpenEditClickListener implements View.OnClickListener {
    final CardViewAdapter adapter;
    final TaskItemEntry entry;

    OpenEditClickListener(CardViewAdapter adapter, TaskItemEntry entry) {
        this.adapter = adapter;
        this.entry = entry;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(adapter.mContext, EditTaskActivity.class);
        // The id comes from the entry captured at bind time; a recycled card gets a new listener
        // with its own entry.
        intent.putExtra("task_id", entry.getId());
        adapter.mContext.startActivity(intent);
        TrackerManager.sendEvent(adapter.mContext, TrackerName.TRACKER_CLICK_VIEW, "card view click event", "click edit", "no label", Long.valueOf(0));
    }
}
