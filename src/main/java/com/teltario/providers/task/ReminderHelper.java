/*
 * Pending rows are deleted through the database passed in but regenerated through
 * InstanceGenerator's own helper. Instances already notified survive, and because
 * InstanceGenerator skips existing times, they block a pending copy at the same time.
 */
package com.teltario.providers.task;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Renews a task's pending reminder instances after it was inserted or changed, or after one of
 * its instances was notified: drops the pending ones and writes those of the next 62 days.
 */
public class ReminderHelper {
    /** 62 days, the window the provider fills on first run. */
    static final long WINDOW_MILLIS = 5356800000L;

    private final DatabaseHelper mDbHelper;
    private final InstanceGenerator mInstanceGenerator;

    public ReminderHelper(DatabaseHelper dbHelper, InstanceGenerator instanceGenerator) {
        mDbHelper = dbHelper;
        mInstanceGenerator = instanceGenerator;
    }

    /**
     * row: the task's values as written; instanceId: the instance just notified, or -1. The
     * task's stored row decides what is generated.
     */
    public void scheduleReminder(ContentValues row, long taskId, long instanceId,
            SQLiteDatabase db) {
        // A non-positive id names no task row, so nothing is removed or generated.
        if (taskId <= 0) {
            return;
        }
        db.delete("taskinstances", "task_id=? AND alerts_status=1",
                new String[] { String.valueOf(taskId) });
        // 62 × 86,400,000 ms = 5,356,800,000 ms. Generation starts at now, so a one-off reminder
        // already in the past is not recreated.
        long now = System.currentTimeMillis();
        mInstanceGenerator.generateInstances(taskId, now, now + WINDOW_MILLIS);
    }
}
