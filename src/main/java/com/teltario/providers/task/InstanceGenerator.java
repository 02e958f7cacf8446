/*
 * Reads the matching taskinfo rows and, for each, computes reminder times in the requested window
 * and inserts those not yet stored. A one-off reminder yields at most one time. A repeating one is
 * expanded with the calendar recurrence library over a window shifted by the reminder's lead on
 * the start. An invalid rule is logged and that task yields nothing, while the remaining tasks are
 * still processed.
 */
package com.teltario.providers.task;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.text.format.Time;

import com.android.calendarcommon2.DateException;
import com.android.calendarcommon2.EventRecurrence;
import com.android.calendarcommon2.RecurrenceProcessor;
import com.android.calendarcommon2.RecurrenceSet;
import com.teltario.task.utility.TaskLog;
import com.teltario.task.utility.TaskUtils;

/**
 * Writes the taskinstances rows (one per reminder, alerts_status 1 = pending) of open tasks with
 * a reminder. A repeating task's reminders are its rule's occurrences from start_date, each moved
 * back by the lead the reminder has on start_date. Instances already there are kept.
 */
public class InstanceGenerator {
    private static final String[] TASK_PROJECTION = new String[] {
            "_id", "info_reminder_time_millis", "start_date", "rrule"
    };

    private final DatabaseHelper mDbHelper;

    public InstanceGenerator(DatabaseHelper dbHelper) {
        mDbHelper = dbHelper;
    }

    /**
     * Instances of the task taskId (null: of every task) whose reminder falls in
     * [beginMillis, endMillis); a one-off reminder from beginMillis on gets its instance whatever
     * the end.
     */
    public void generateInstances(Long taskId, long beginMillis, long endMillis) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Completed or deleted tasks, and tasks with no reminder time, get no instances.
        String selection = "has_reminder=1 AND completed=0 AND deleted=0"
                + " AND info_reminder_time_millis IS NOT NULL";
        String[] args = null;
        if (taskId != null) {
            selection += " AND _id=?";
            args = new String[] { String.valueOf(taskId) };
        }
        try (Cursor c = db.query("taskinfo", TASK_PROJECTION, selection, args, null, null, null)) {
            while (c.moveToNext()) {
                long id = c.getLong(0);
                long reminder = c.getLong(1);
                // A task without start_date uses its reminder time as its start, which gives a
                // lead of 0.
                long start = c.isNull(2) ? reminder : c.getLong(2);
                for (long time : reminderTimes(reminder, start, c.getString(3), beginMillis,
                        endMillis)) {
                    insertInstance(db, id, time);
                }
            }
        }
    }

    private static long[] reminderTimes(long reminder, long start, String rrule, long begin,
            long end) {
        if (TextUtils.isEmpty(rrule)) {
            return reminder >= begin ? new long[] { reminder } : new long[0];
        }
        // Example: start 10:00 and reminder 09:45 give a lead of 15 minutes. The window [08:00,
        // 12:00) becomes [08:15, 12:15) for occurrence starts, and an occurrence at 11:00 yields a
        // reminder at 10:45.
        long lead = start - reminder;
        Time dtStart = new Time();
        // A Time built without a zone uses the default zone, so the rule is expanded in the
        // device's zone.
        dtStart.set(start);
        try {
            long[] times = new RecurrenceProcessor().expand(dtStart,
                    new RecurrenceSet(rrule, null, null, null), begin + lead, end + lead);
            for (int i = 0; i < times.length; i++) {
                times[i] -= lead;
            }
            return times;
        } catch (DateException | EventRecurrence.InvalidFormatException e) {
            TaskLog.info("InstanceGenerator", "Invalid rrule: " + rrule);
            return new long[0];
        }
    }

    private static void insertInstance(SQLiteDatabase db, long taskId, long time) {
        // The check matches task and exact time whatever the alerts_status. Rerunning over
        // overlapping windows therefore never duplicates a row, and an instance already notified
        // is not recreated as pending.
        if (DatabaseUtils.queryNumEntries(db, "taskinstances",
                "task_id=? AND instance_reminder_time_millis=?",
                new String[] { String.valueOf(taskId), String.valueOf(time) }) > 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("task_id", taskId);
        values.put("instance_reminder_time_millis", time);
        values.put("instance_reminder_time_jday", TaskUtils.toEpochDay(time));
        values.put("alerts_status", 1);
        db.insert("taskinstances", null, values);
    }
}
