/*
 * Sends CDN broadcasts to the matching service, and does nothing at all while shouldShowCtaDialog
 * returns true. A check alarm or an update of this package starts CdnIntentService. A notify
 * action passes its extras on to CdnNotificationService. On boot the check schedule is restored
 * from the "cdn_day" preference, because alarms are lost on reboot.
 */
package com.teltario.task.cdn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.task.utility.AsusDeviceUtils;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskLog;

/**
 * Get alarm and schedule CDN update
 */
public class CdnAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!AsusDeviceUtils.shouldShowCtaDialog(context)) {
            switch (intent.getAction()) {
                case "com.teltario.task.action.CDN_CHECK":
                case "android.intent.action.MY_PACKAGE_REPLACED": {
                    context.startService(new Intent(context, CdnIntentService.class));
                    break;
                }
                case "com.teltario.task.action.CDN_NOTIFY": {
                    Intent notificationIntent = new Intent(context, CdnNotificationService.class);
                    // The extras are passed on as they are. CdnNotificationService posts nothing
                    // when the intent has no extras.
                    notificationIntent.putExtras(intent.getExtras());
                    context.startService(notificationIntent);
                    break;
                }
                case "android.intent.action.BOOT_COMPLETED": {
                    TaskLog.v("CDNAlarmReceiver", "ACTION_BOOT_COMPLETED");
                    // Run the check now if it is overdue, else set the alarm again for the saved time.
                    long cdnDay = PreferenceHelper.getLong(context, "cdn_day", 0L);
                    // With the default of 0 for "cdn_day", a device that has never scheduled a
                    // check runs one on its first boot.
                    if (System.currentTimeMillis() > cdnDay) {
                        context.startService(new Intent(context, CdnIntentService.class));
                    } else {
                        CdnUtils.scheduleCdnCheck(context, cdnDay);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }
}
