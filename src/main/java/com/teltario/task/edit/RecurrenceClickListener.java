/*
 * Click handler that opens the repeat picker on the editor's rruleCalendar.
 */
package com.teltario.task.edit;

import android.view.View;

/**
 * Opens the repeat picker from the repeat start day.
 */
final class RecurrenceClickListener implements View.OnClickListener {
    final EditTaskActivity activity;

    RecurrenceClickListener(EditTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Records the clicked row id before the picker opens, as the other picker click listeners
        // do.
        activity.currentView = v.getId();
        EditTaskActivity.showRecurrencePicker(activity, activity.rruleCalendar);
    }
}
