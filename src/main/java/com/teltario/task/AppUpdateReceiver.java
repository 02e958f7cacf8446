/*
 * Forwards every broadcast it receives to EnableSyncService. It copies the incoming intent so the
 * action, data and extras arrive unchanged, and only the target component is replaced.
 */
package com.teltario.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.task.syncadapter.EnableSyncService;

public class AppUpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent source) {
        Intent service = new Intent(source);
        service.setClass(context, EnableSyncService.class);
        context.startService(service);
    }
}
