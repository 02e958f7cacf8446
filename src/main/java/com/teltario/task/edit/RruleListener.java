/*
 * Receives the repeat picker's result and stores the rule and its start day in the editor.
 */
package com.teltario.task.edit;

import com.teltario.task.recurrencepicker.DateSetListener;

import java.util.Calendar;

/**
 * Result of the repeat picker: the new rule (null for no repeat) and its start day.
 */
final class RruleListener implements DateSetListener {
    final EditTaskActivity activity;

    RruleListener(EditTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(String rrule, Calendar date) {
        activity.mRrule = rrule;
        // Only the time value is copied into the editor's own calendar, so the picker's object is
        // not kept. A null rule then switches the repeat off.
        activity.rruleCalendar.setTimeInMillis(date.getTimeInMillis());
        activity.setRruleEnabled(rrule != null);
    }
}
