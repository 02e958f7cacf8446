package com.teltario.task.alerts;

import android.database.Cursor;

/**
 * One due reminder, read by position from a row of AlertService.projection.
 */
final class AlertInfo {
    long mAlertId;
    long mTaskId;
    String mTitle;
    String mSubtitle;
    String mDescription;
    String mLaterPackageName;
    String mLaterCallback;
    int mTaskType;

    AlertInfo(Cursor cursor) {
        mAlertId = cursor.getLong(0);
        mTaskId = cursor.getLong(1);
        mTitle = cursor.getString(3);
        mSubtitle = cursor.getString(4);
        mDescription = cursor.getString(5);
        mLaterPackageName = cursor.getString(6);
        mLaterCallback = cursor.getString(7);
        mTaskType = cursor.getInt(8);
    }
}
