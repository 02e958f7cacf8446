/*
 * Decides, whenever it gets a broadcast or is run as a boot task, whether to start
 * AppInvestigationService now or later. On CN SKU devices it turns its own component off instead.
 * Otherwise it compares the current time with the saved "last_investigation_time": if less than a
 * day has passed, it sets an alarm for the day's end, and if not, it starts the service now.
 */
package com.teltario.task.cdn;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.teltario.task.BootTask;
import com.teltario.task.utility.AsusDeviceUtils;
import com.teltario.task.utility.PreferenceHelper;

public class AppInvestigationReceiver extends BroadcastReceiver implements BootTask {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (AsusDeviceUtils.checkCnSku()) {
            // The investigation does not run on CN SKU devices, so this receiver turns itself off.
            PackageManager packageManager = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, AppInvestigationReceiver.class);
            packageManager.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);

        } else {
            long current = System.currentTimeMillis();
            long lastInvestigation = PreferenceHelper.getLong(context, "last_investigation_time", 0);
            // Example: if the last run was at T and the time is now T + 20 hours, the gap is under
            // INTERVAL_DAY, so the alarm is set for T + 24 hours. With the default of 0, as when
            // it has never run, the gap is huge and the service starts at once.
            if (current - lastInvestigation < AlarmManager.INTERVAL_DAY) {
                scheduleInvestigation(context, lastInvestigation);
            } else {
                context.startService(new Intent(context, AppInvestigationService.class));
            }
        }
    }

    @Override
    public void run(Context context, Intent intent) {
        onReceive(context, intent);
    }

    /**
     * Sets a one-shot RTC alarm that starts AppInvestigationService one day after the given time.
     * The same intent and request code 0 are used with FLAG_UPDATE_CURRENT, so a new call replaces
     * a pending alarm instead of adding another. RTC does not wake a sleeping device.
     */
    public static void scheduleInvestigation(Context context, long latestInvestigationTime) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, AppInvestigationService.class),
            PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC, latestInvestigationTime + AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
