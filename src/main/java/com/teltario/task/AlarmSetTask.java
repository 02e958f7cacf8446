package com.teltario.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateUtils;

import com.teltario.task.utility.TaskLog;
import com.teltario.task.utility.TaskUtils;

import java.util.Calendar;

final class AlarmSetTask extends AsyncTask {
    final LauncherTaskBadgeUpdateReceiver receiver;
    private Context mContext;
    @Override
    protected final Object doInBackground(Object[] args) {
        // Targets the next local midnight. For example, at 15:20 on the 3rd the trigger is
        // 00:00:00.000 on the 4th.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        TaskUtils.setTimeOfDay(calendar, 0, 0, 0, 0);
        long time = calendar.getTimeInMillis();
        Intent it = new Intent("com.teltario.task.ACTION_TIME_DATE_CHANGED");
        // Using the trigger time (in minutes) as the request code makes each day's PendingIntent
        // distinct while the intent still matches action-only filters. FLAG_NO_CREATE then matches
        // only an alarm already set for that same midnight, so repeated broadcasts don't set it
        // again.
        final int dateCode = (int) (time / DateUtils.MINUTE_IN_MILLIS);
        TaskLog.info(LauncherTaskBadgeUpdateReceiver.class.getSimpleName(), "Alarm pendingintent: " + it);
        if (PendingIntent.getBroadcast(mContext, dateCode, it, PendingIntent.FLAG_NO_CREATE) == null) {
            TaskLog.info(LauncherTaskBadgeUpdateReceiver.class.getSimpleName(), "The alarm pendingintent does not already exist, start set alarm...");
            PendingIntent pi = PendingIntent.getBroadcast(mContext, dateCode, it, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, time, pi);
        }
        return null;
    }
    
    public AlarmSetTask(LauncherTaskBadgeUpdateReceiver receiver, Context context){
        super();
        this.receiver = receiver;
        this.mContext = context;
    }
}
