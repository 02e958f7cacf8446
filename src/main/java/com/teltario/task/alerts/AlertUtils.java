/*
 * Schedules a wakeup broadcast to AlertReceiver at a wall-clock time, carrying that time as an
 * extra.
 */
package com.teltario.task.alerts;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;

import com.teltario.contract.TaskContract;

public class AlertUtils {
    public static void scheduleAlarm(Context context, AlarmManager manager, long alarmMilli) {
        if (manager == null) {
            manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        }

        Intent intent = new Intent("asus.intent.action.TASK_REMINDER");
        intent.setClass(context, AlertReceiver.class);
        // The time becomes the data URI's id, so different times give distinct PendingIntents,
        // while scheduling the same time again replaces the earlier alarm.
        intent.setData(ContentUris.withAppendedId(TaskContract.AUTHORITY_URI, alarmMilli));
        intent.putExtra("instance_reminder_time_millis", alarmMilli);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);

        manager.set(AlarmManager.RTC_WAKEUP, alarmMilli, pendingIntent);
    }

}
