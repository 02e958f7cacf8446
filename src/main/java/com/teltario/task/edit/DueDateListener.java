/*
 * Receives the picked date and writes it into the calendar chosen by the row clicked last, then
 * switches that field on in the editor.
 */
package com.teltario.task.edit;

import com.teltario.commonui.datetimepicker.date.b;
import com.teltario.commonui.datetimepicker.date.f;
import com.teltario.task.R;

/**
 * Result of the date picker: sets the due date when it was opened from the due date row,
 * otherwise the reminder date, and turns that field on.
 */
final class DueDateListener implements f {
    final EditTaskActivity activity;

    DueDateListener(EditTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(b dialog, int year, int monthOfYear, int dayOfMonth) {
        // Any id other than R.id.due_date, including the reminder row, sends the date to the
        // reminder calendar. Only the year, month and day change, so a time already set on the
        // calendar stays.
        if (activity.currentView == R.id.due_date) {
            activity.dueCalendar.set(year, monthOfYear, dayOfMonth);
            EditTaskActivity.enableDueDate(activity, true);
        } else {
            activity.reminderCalendar.set(year, monthOfYear, dayOfMonth);
            EditTaskActivity.enableReminder(activity, true);
        }
    }
}
