/*
 * Turns both the boot hook and the alarm broadcast into a single start of GTMIntentService.
 */
package com.teltario.task.tagmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.task.BootTask;

/**
 * Starts GTMIntentService on boot (from BootCompletedReceiver's list) and on the refresh alarm
 * that ContainerResultCallback sets.
 */
public class GTMIntentReceiver extends BroadcastReceiver implements BootTask {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, GTMIntentService.class));
    }

    @Override
    public void run(Context context, Intent intent) {
        // The boot path reuses onReceive, so both paths start the service the same way.
        onReceive(context, intent);
    }
}
