/*
 * Forwards the later-task broadcast, extras included, to LaterTaskSaveService by retargeting the
 * same intent; any other action is ignored.
 */
package com.teltario.task.later;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LaterTaskHandleReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.teltario.task.intent.ACTION_LATER".equals(action)) {
            intent.setClass(context, LaterTaskSaveService.class);
            context.startService(intent);
        }
    }
}
