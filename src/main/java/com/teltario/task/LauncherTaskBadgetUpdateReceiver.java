/*
 * Each received broadcast starts two background jobs. The first schedules a one-shot wake-up alarm
 * for the next local midnight, unless one for that midnight is already pending. The second counts
 * tasks that are not completed, not deleted and visible, and publishes that count as a launcher
 * badge. The badge goes out either as a broadcast or as an insert into a launcher content
 * provider, chosen by the installed version code of one launcher package. Both jobs run in
 * AsyncTasks so the provider query and alarm lookup stay off the thread that calls onReceive.
 */
package com.teltario.task;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;

import com.teltario.contract.TaskContract;

import java.util.Calendar;

public class LauncherTaskBadgetUpdateReceiver extends BroadcastReceiver {
    private static final Uri LAUNCHER_BADGE_ORIGIN_URI = Uri.parse("content://com.android.launcher2.settings/badge");
    private static final Uri LAUNCHER_BADGE_URI = Uri.parse("content://com.android.launcher2.asus.settings/badge");
    /**
     * Only the row id is fetched, because just the number of matching rows is used.
     */
    private static final String[] UNCOMPLETE_TASK_PROJECTION = new String[] {
            "_id"
    };

    /**
     * Holds the most recently started count task; each broadcast replaces it with a new one.
     */
    private QueryEventCountTask mTask;

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmManagerForDateChangeTask task = new AlarmManagerForDateChangeTask(context);
        task.execute();
        mTask = new QueryEventCountTask(context);
        mTask.execute();
    }

    private void setAlarmManagerForDateChange(Context context) {
        //AlarmManager part
        Intent alarmIntent = new Intent("com.teltario.task.ACTION_TIME_DATE_CHANGED");
        Calendar calendar = Calendar.getInstance();

        // Cloning keeps the current time intact while the copy is moved to the next day's start.
        // For example, 14:30 on the 31st becomes 00:00:00.000 on the 1st of the next month, since
        // add rolls the month over.
        Calendar midnight = (Calendar) calendar.clone();
        midnight.add(Calendar.DATE, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE,0);
        midnight.set(Calendar.SECOND,0);
        midnight.set(Calendar.MILLISECOND,0);

        long midnightMillis = midnight.getTimeInMillis();
        // The midnight time (in minutes) as the request code makes each day's PendingIntent
        // distinct, so FLAG_NO_CREATE finds only an alarm already set for this same midnight.
        final int dateCode = (int) (midnightMillis / DateUtils.MINUTE_IN_MILLIS);
        Log.i("LauncherTaskBadgetUpdateReceiver", "Alarm pendingintent: " + alarmIntent);
        // With FLAG_NO_CREATE this call only looks up an existing match and returns null instead
        // of creating one, so repeated broadcasts on the same day do not stack alarms.
        PendingIntent alarmSender = PendingIntent.getBroadcast(context, dateCode,
                alarmIntent, PendingIntent.FLAG_NO_CREATE);

        if(alarmSender == null){
            // Start PendingIntent the first time.
            Log.i("LauncherTaskBadgetUpdateReceiver", "The alarm pendingintent does not already exist, start set alarm...");
            alarmSender = PendingIntent.getBroadcast(context, dateCode,
                    alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP fires at the wall-clock midnight even if the device is asleep, sending
            // the ACTION_TIME_DATE_CHANGED broadcast.
            am.set(AlarmManager.RTC_WAKEUP,
                    midnightMillis, alarmSender);
        }
    }

    private class AlarmManagerForDateChangeTask extends AsyncTask<Void, Void, Void> {
        private Context mContext;

        public AlarmManagerForDateChangeTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            setAlarmManagerForDateChange(mContext);
            return null;
        }
    }

    private class QueryEventCountTask extends AsyncTask<Void, Void, Void> {
        private Context mContext;
        public QueryEventCountTask(Context context) {
            mContext = context;
        }
        @Override
        protected Void doInBackground(Void... params) {
            // A missing launcher package yields -1, which is below the threshold, so it takes the
            // content-provider path.
            if (getAsusLauncherVersionCode(mContext) >= 1101406110) {
                updateUncompletedTaskCountThroughBroadcast(mContext);
            } else {
                updateUncompletedTaskCountThroughUri(mContext);
            }
            return null;
        }
    }

    private static void updateUncompletedTaskCountThroughBroadcast(Context context) {
        int uncompletedTaskCount = getUncompletedTaskCount(context);

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count_package_name", "com.teltario.task");
        intent.putExtra("badge_count_class_name", "com.teltario.task.activity.TaskActivity");
        intent.putExtra("badge_count", uncompletedTaskCount);
        context.sendBroadcast(intent);
    }

    /**
     * Returns -1 when the package lookup throws for any reason, such as the package not being
     * installed.
     */
    public int getAsusLauncherVersionCode(Context context) {
        int versionCode = -1;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.teltario.launcher", 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            Log.d("LauncherTaskBadgetUpdateReceiver", "Fail to get AsusLauncher version, Exception: ", e);
        }
        return versionCode;
    }

    private static void updateUncompletedTaskCountThroughUri(Context context) {
        ContentValues values = new ContentValues();
        int uncompletedTaskCount = getUncompletedTaskCount(context);
        values.put("package_name", "com.teltario.task");
        values.put("class_name","com.teltario.task.activity.TaskActivity");
        values.put("count", uncompletedTaskCount);
        try {
            // An IllegalArgumentException from the first URI leads to a retry on the second URI,
            // and a failure there is silently dropped. Other exceptions are not caught and
            // propagate to the background task.
            context.getContentResolver().insert(LAUNCHER_BADGE_URI, values);
        }catch(IllegalArgumentException ex) {
            try {
                context.getContentResolver().insert(LAUNCHER_BADGE_ORIGIN_URI, values);
            }catch(IllegalArgumentException ex2) {
            }
        }
    }

    private static int getUncompletedTaskCount(Context context) {
        Time localTime = new Time();
        localTime.set(System.currentTimeMillis());
        localTime.normalize(true);
        int todayJulianDay = Time.getJulianDay(
                localTime.toMillis(true), localTime.gmtoff);
        final String[] selectionArgs = new String[] {
                String.valueOf(todayJulianDay)
        };

        int eventCount = 0;
        Cursor cr = null;
        try {
            cr = context.getContentResolver().query(
                    TaskContract.TaskInfo.CONTENT_URI, UNCOMPLETE_TASK_PROJECTION,
                    "completed = 0 AND deleted <> 1 AND is_visible = 1", null, null);
            // A null cursor or an empty result leaves the count at 0.
            if (cr != null && cr.getCount() > 0) {
                eventCount = cr.getCount();
            }
        } finally {
            // Closing in finally releases the cursor even if getCount throws.
            if (cr != null) {
                cr.close();
            }
        }

        return eventCount;
    }
}
