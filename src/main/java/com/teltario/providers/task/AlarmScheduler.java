/*
 * Keeps at most one reminder alarm armed. Each call can first cancel the alarm this object armed
 * last, then asks the database for the earliest pending instance time and arms an alarm for it.
 * mArmedMillis is the only state and lives in memory, so a new scheduler knows of no earlier alarm
 * and cannot cancel one.
 */
package com.teltario.providers.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltario.provider.TaskAuthorities;
import com.teltario.task.alerts.AlertReceiver;
import com.teltario.task.alerts.AlertUtils;

/**
 * Arms the alarm of the earliest pending reminder instance (alerts_status 1) through
 * AlertUtils.scheduleAlarm; AlertReceiver then has AlertService notify every instance due.
 */
public class AlarmScheduler {
    private final Context mContext;
    /**
     * -1 means no alarm is known to be armed; otherwise it holds the time passed to the last
     * scheduleAlarm call.
     */
    private long mArmedMillis = -1;

    public AlarmScheduler(Context context) {
        mContext = context;
    }

    /** removeAlarms: first cancel the alarm this scheduler armed last. */
    public synchronized void scheduleNextAlarm(boolean removeAlarms) {
        AlarmManager manager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // With removeAlarms false, an earlier alarm stays armed. If nothing is pending below,
        // mArmedMillis also keeps its old value.
        if (removeAlarms && mArmedMillis != -1) {
            // The same intent AlertUtils.scheduleAlarm builds for that time.
            Intent intent = new Intent("asus.intent.action.TASK_REMINDER");
            intent.setClass(mContext, AlertReceiver.class);
            intent.setData(ContentUris.withAppendedId(TaskAuthorities.AUTHORITY_URI, mArmedMillis));
            manager.cancel(PendingIntent.getBroadcast(mContext, 0, intent, 0));
            mArmedMillis = -1;
        }
        SQLiteDatabase db = DatabaseHelper.getInstance(mContext).getWritableDatabase();
        try (Cursor c = db.rawQuery("SELECT MIN(instance_reminder_time_millis) FROM taskinstances"
                + " WHERE alerts_status=1", null)) {
            // MIN over no rows still returns one row holding NULL, so an empty set of pending
            // instances arms nothing.
            if (c.moveToFirst() && !c.isNull(0)) {
                mArmedMillis = c.getLong(0);
                AlertUtils.scheduleAlarm(mContext, manager, mArmedMillis);
            }
        }
    }
}
