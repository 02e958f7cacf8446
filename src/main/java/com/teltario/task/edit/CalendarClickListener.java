/*
 * Click handler that opens the date picker on one given calendar.
 */
package com.teltario.task.edit;

import android.view.View;

import java.util.Calendar;

/**
 * Opens the date picker on the given calendar; the clicked row tells DueDateListener whether the
 * due date or the reminder date is being set.
 */
final class CalendarClickListener implements View.OnClickListener {
    final EditTaskActivity activity;
    final Calendar calendar;

    CalendarClickListener(EditTaskActivity activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        // Stored before the picker opens because DueDateListener compares it with R.id.due_date to
        // choose which calendar receives the picked date.
        activity.currentView = v.getId();
        EditTaskActivity.showDatePicker(activity, calendar);
    }
}
