/*
 * Converts between provider task rows and TaskModel by column name. fromCursor reads the first row
 * of a cursor into a model and tolerates columns that are not there, while toContentValues builds
 * ContentValues from a model.
 */
package com.teltario.task.edit;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Maps a task row of the provider to a TaskModel and back.
 */
public final class TaskRowMapper {

    /**
     * Every key is put even when its value is null, so a null field is written as NULL to that
     * column instead of being left out. account_id and recurrence are read by fromCursor but not
     * put here.
     */
    ContentValues toContentValues(TaskModel model) {
        ContentValues values = new ContentValues();
        values.put("title", model.mTitle);
        values.put("subtitle", model.mSubtitle);
        values.put("description", model.mDescription);
        values.put("due_date", model.mDueDayMillis);
        values.put("info_reminder_time_millis", model.mReminderTimeMillis);
        values.put("start_date", model.mStartDay);
        values.put("rrule", model.mRrule);
        values.put("mailbox_id", model.mMailboxId);
        values.put("importance", model.mImportance);
        values.put("task_type", model.mTaskType);
        values.put("later_package_name", model.mLaterPackageName);
        values.put("later_data1", model.mLaterData1);
        values.put("later_callback", model.mLaterCallback);
        values.put("later_time", model.mLaterTime);
        values.put("image", model.mImage);
        return values;
    }

    /**
     * Returns false when the cursor holds no row.
     */
    static boolean fromCursor(TaskModel model, Cursor cursor) {
        // Only the first row is read, and a null or empty cursor leaves the model untouched.
        if (cursor == null || !cursor.moveToFirst()) {
            return false;
        }
        model.mTitle = getString(cursor, "title");
        model.mSubtitle = getString(cursor, "subtitle");
        model.mDescription = getString(cursor, "description");
        model.mDueDayMillis = getString(cursor, "due_date");
        model.mReminderTimeMillis = getString(cursor, "info_reminder_time_millis");
        model.mStartDay = getString(cursor, "start_date");
        model.mRrule = getString(cursor, "rrule");
        model.mLaterPackageName = getString(cursor, "later_package_name");
        model.mLaterData1 = getString(cursor, "later_data1");
        model.mLaterCallback = getString(cursor, "later_callback");
        int index = cursor.getColumnIndex("image");
        // getBlob is reached only when the column exists and is not NULL; in every other case
        // mImage is set to null.
        model.mImage = (index == -1 || cursor.isNull(index)) ? null : cursor.getBlob(index);
        model.mMailboxId = getLong(cursor, "mailbox_id");
        model.mAccountId = getLong(cursor, "account_id");
        model.mLaterTime = getLong(cursor, "later_time");
        // Integer columns are read as long and narrowed to int, and a missing or NULL column gives
        // 0.
        model.mTaskType = (int) getLong(cursor, "task_type");
        model.mImportance = (int) getLong(cursor, "importance");
        model.mRecurrence = (int) getLong(cursor, "recurrence");
        return true;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // A column absent from the cursor has index -1 and yields null instead of a lookup by that
        // index.
        return index == -1 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        // Absent columns and SQL NULL both map to 0, so a model field cannot tell the two apart.
        return (index == -1 || cursor.isNull(index)) ? 0L : cursor.getLong(index);
    }
}
