/*
 * Copies one alert row from a cursor into plain fields for the alert code.
 */
package com.teltario.task.alerts;

import android.database.Cursor;

final class AlertInfo {
    long mAlertId;
    long mTaskId;
    long time;
    String mTitle;
    String mSubtitle;
    String mDescription;
    String mLaterPackageName;
    String mLaterCallback;
    int mTaskType;

    /**
     * Columns by position: 0 alert id, 1 task id, 2 time, 3 title, 4 subtitle, 5 description,
     * 6-7 later fields, 8 task type.
     */
    AlertInfo(Cursor cursor) {

        // Reads the row the cursor is on. The caller positions the cursor, and nothing here moves
        // it.
        mAlertId = cursor.getLong(0);
        mTaskId = cursor.getLong(1);
        mTitle = cursor.getString(3);
        mSubtitle = cursor.getString(4);
        mDescription = cursor.getString(5);
        time = cursor.getLong(2);
        mLaterPackageName = cursor.getString(6);
        mLaterCallback = cursor.getString(7);
        mTaskType = cursor.getInt(8);
    }
}
