/*
 * Snoozes one or more task reminders on the IntentService worker thread. It takes either a single
 * taskId or a taskIdList, and uses the delay from the intent or from the default preference. In
 * one batch it retires each task's notified instance and inserts a pending one at the new time.
 * Only after the batch succeeds are the notifications cancelled and an alarm set that will
 * broadcast the reminder action to AlertReceiver.
 */
package com.teltario.task.alerts;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationManagerCompat;
import android.text.format.DateUtils;

import com.teltario.provider.TaskAuthorities;
import com.teltario.provider.TaskInstances;
import com.teltario.task.utility.TaskUtils;
import com.teltario.task.utility.PreferenceHelper;

import java.util.ArrayList;

public class SnoozeAlarmsService extends IntentService {
    public SnoozeAlarmsService() {
        super("SnoozeAlarmsService");
    }

    public IBinder onBind(Intent intent) {
        // We don't provide binding, so return null
        return null;
    }

    protected void onHandleIntent(Intent intent) {
        // -1 marks a missing taskId extra; in that case the list extra sent by AlertDialogActivity
        // is used.
        long id = intent.getLongExtra("taskId", -1);
        ArrayList<Long> idList = new ArrayList<Long>();
        if (id != -1) {
            idList.add(id);
        } else {
            @SuppressWarnings("unchecked")
            ArrayList<Long> ids = (ArrayList<Long>) intent.getSerializableExtra("taskIdList");
            idList.addAll(ids);
        }
        if (idList.isEmpty()) {
            return;
        }

        // -1 again means no delay was picked, as when snoozing from the notification's snooze
        // button.
        long minutes = intent.getLongExtra("snoozeDelayInMinutes", -1);
        if (minutes == -1) {
            // Fall back to the default snooze time preference
            String defaultMinutes = PreferenceHelper.getString(this,
                    "preferences_default_snooze_time", "5");
            minutes = Long.parseLong(defaultMinutes);
        }
        // Example: 5 minutes gives now + 5 * 60000 = now + 300000 ms, and the epoch day of that
        // time is stored alongside it.
        long newAlarmTime = System.currentTimeMillis() + minutes * DateUtils.MINUTE_IN_MILLIS;
        int newAlarmDay = TaskUtils.toEpochDay(newAlarmTime);

        NotificationManagerCompat nm = NotificationManagerCompat.from(SnoozeAlarmsService.this);
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (long longId : idList) {
            // For each task: retire the notified instance (3 to 2), and insert a new pending
            // instance (status 1) at the new time. AlertService will pick it up once that time
            // passes. The notification is cleared once the batch is stored.
            ops.add(ContentProviderOperation.newUpdate(TaskInstances.CONTENT_URI)
                    .withValue("alerts_status", Integer.valueOf(2))
                    .withSelection("alerts_status=3 AND task_id=?",
                    new String[]{String.valueOf(longId)})
                    .build());
            ops.add(ContentProviderOperation.newInsert(TaskInstances.CONTENT_URI)
                    .withValue("task_id", Long.valueOf(longId))
                    .withValue("instance_reminder_time_millis", Long.valueOf(newAlarmTime))
                    .withValue("instance_reminder_time_jday", Integer.valueOf(newAlarmDay))
                    .withValue("alerts_status", Integer.valueOf(1))
                    .build());
        }

        try {
            ContentResolver cr = getContentResolver();
            cr.applyBatch("com.teltario.task", ops);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
            // Nothing was snoozed: the notifications stay up and no alarm is set.
            return;
        }
        for (long longId : idList) {
            nm.cancel((int) longId);
        }

        // Schedule the snoozed reminder
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent pIntent = new Intent("asus.intent.action.TASK_REMINDER");
        pIntent.setClass(this, AlertReceiver.class);
        // Putting the time in the data URI makes alarms for different times distinct pending
        // intents, since extras do not count when intents are matched. A second snooze to the same
        // millisecond reuses and replaces the first.
        pIntent.setData(ContentUris.withAppendedId(TaskAuthorities.AUTHORITY_URI, newAlarmTime));
        pIntent.putExtra("instance_reminder_time_millis", newAlarmTime);
        PendingIntent pndIntent = PendingIntent.getBroadcast(this, 0, pIntent, 0);
        // RTC_WAKEUP fires at that wall-clock time even if the device is asleep.
        am.set(AlarmManager.RTC_WAKEUP, newAlarmTime, pndIntent);
    }
}
