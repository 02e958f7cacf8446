/*
 * Regenerates instances for all tasks from now through the 62-day window, then arms the earliest
 * pending one. Generation comes first so that the alarm query sees the new rows.
 */
package com.teltario.providers.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.task.BootTask;

/**
 * The provider's boot step (BootCompletedReceiver): alarms do not outlive a reboot, so the
 * reminder instances of the next 62 days are written again and the next alarm is armed.
 */
public class TaskReceiver extends BroadcastReceiver implements BootTask {

    @Override
    public void onReceive(Context context, Intent intent) {
        run(context, intent);
    }

    @Override
    public void run(Context context, Intent intent) {
        TaskProvider2 provider = TaskProvider2.getInstance();
        // When getInstance returns null, neither instances nor an alarm are written for this
        // broadcast.
        if (provider == null) {
            return;
        }
        long now = System.currentTimeMillis();
        new InstanceGenerator(DatabaseHelper.getInstance(context)).generateInstances(null, now,
                now + ReminderHelper.WINDOW_MILLIS);
        // false: nothing this scheduler knows of is cancelled before arming.
        provider.getAlarmScheduler().scheduleNextAlarm(false);
    }
}
