/*
 * Click handler that opens the time picker for the given calendar and passes its context along to
 * the picker.
 */
package com.teltario.task.edit;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

/**
 * Opens the time picker on the reminder calendar.
 */
final class ReminderTimeClickListener implements View.OnClickListener {
    final EditTaskActivity activity;
    final Calendar calendar;
    final Context context;

    ReminderTimeClickListener(EditTaskActivity activity, Calendar calendar, Context context) {
        this.activity = activity;
        this.calendar = calendar;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // Records the clicked row before the picker opens; ReminderTimeListener itself always
        // writes to the reminder calendar.
        activity.currentView = v.getId();
        EditTaskActivity.showTimePicker(activity, calendar, context);
    }
}
