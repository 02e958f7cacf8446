/*
 * Forwards each broadcast to AlertService and lets the service stop itself once the work of each
 * start is done.
 */
package com.teltario.task.alerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.task.BootTask;

/**
 * Target of the reminder alarms (asus.intent.action.TASK_REMINDER) and last step of the boot
 * list. Hands the broadcast, action included, to AlertService.
 */
public class AlertReceiver extends BroadcastReceiver implements BootTask {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The copy keeps the intent's action, data and extras, and setClass makes it explicit for
        // the service.
        context.startService(new Intent(intent).setClass(context, AlertService.class));
    }

    @Override
    public void run(Context context, Intent intent) {
        onReceive(context, intent);
    }

    /**
     * Called on the service's thread once the work of that start is done.
     */
    static void handleAlertId(AlertService service, int startId) {
        // stopSelfResult stops the service only if startId is its latest start, so a start
        // received in the meantime keeps it running.
        service.stopSelfResult(startId);
    }
}
