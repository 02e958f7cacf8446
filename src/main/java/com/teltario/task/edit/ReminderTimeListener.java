/*
 * Receives the picked hour and minute, applies them to the editor's reminder calendar and keeps
 * that calendar's date.
 */
package com.teltario.task.edit;

import com.teltario.commonui.datetimepicker.time.j;
import com.teltario.commonui.datetimepicker.time.r;

import java.util.Calendar;

/**
 * Result of the time picker: sets the reminder time and turns the reminder on.
 */
final class ReminderTimeListener implements r {
    final EditTaskActivity activity;

    ReminderTimeListener(EditTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTimeSet(j dialog, int hourOfDay, int minute) {
        activity.reminderCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        activity.reminderCalendar.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared so the reminder falls exactly on the minute;
        // picking 9:30 leaves the calendar at 09:30:00.000 on the date already set.
        activity.reminderCalendar.set(Calendar.SECOND, 0);
        activity.reminderCalendar.set(Calendar.MILLISECOND, 0);
        EditTaskActivity.enableReminder(activity, true);
    }
}
