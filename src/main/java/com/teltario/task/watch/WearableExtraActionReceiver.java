/*
 * Clears the notification for the task id in the extras, then starts the activity intent carried
 * with it.
 */
package com.teltario.task.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

/**
 * Runs the "read later" / "edit later" action a watch offers on a reminder: clears the task's
 * notification and opens the originating app's intent.
 */
public class WearableExtraActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The notification id is the task id cast to int; a missing extra gives -1.
        long taskId = intent.getLongExtra("extra_wearable_task_id", -1);
        NotificationManagerCompat.from(context).cancel((int) taskId);
        Intent action = intent.getParcelableExtra("extra_wearable_action_intent");
        if (action != null) {
            // NEW_TASK is needed because a receiver's context is not an activity. With no action
            // intent, only the notification is cleared.
            context.startActivity(action.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
