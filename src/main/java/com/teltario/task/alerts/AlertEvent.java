package com.teltario.task.alerts;

import android.database.Cursor;

final class AlertEvent {
    long id;
    long parentId;
    long time;
    String mTitle;
    String label;
    String mDescription;
    String mLaterPackageName;
    String mLaterCallback;
    int status;

    /**
     * Columns by position: 0 id, 1 parent, 2 time, 3 title, 4 label, 5 description, 6-7 later
     * fields, 8 status.
     */
    AlertEvent(Cursor cursor) {

        id = cursor.getLong(0);
        parentId = cursor.getLong(1);
        mTitle = cursor.getString(3);
        label = cursor.getString(4);
        mDescription = cursor.getString(5);
        time = cursor.getLong(2);
        mLaterPackageName = cursor.getString(6);
        mLaterCallback = cursor.getString(7);
        status = cursor.getInt(8);
    }
}
