/*
 * On any broadcast, or when run as a BootTask, starts two background tasks. One sets the next
 * midnight alarm, and the other recomputes the badge count. The intent is not examined, and fresh
 * task objects are built on every call because an AsyncTask instance can be executed only once.
 */
package com.teltario.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LauncherTaskBadgeUpdateReceiver extends BroadcastReceiver implements BootTask {

    @Override
    public void onReceive(Context context, Intent intent) {
        new AlarmSetTask(this, context).execute();
        new BadgeCountTask(this, context).execute();
    }

    @Override
    public void run(Context context, Intent intent) {
        onReceive(context, intent);
    }
}
