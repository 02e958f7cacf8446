/*
 * Posts notifications for due task reminders and records that they were shown, doing the work off
 * the main thread. Each start command that has an intent becomes a message holding the startId and
 * a type: 0 for the reminder action and 1 for any other action. The message goes to AlertHandler
 * on a background HandlerThread created in onCreate, and onDestroy stops that thread's looper.
 * processAlerts does the work for a type: it reads due instances through alarmUri, posts one
 * notification per task with snooze, set-snooze and wearable actions, and gathers status updates
 * that are applied in one batch at the end.
 */
package com.teltario.task.alerts;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.teltario.provider.TaskAuthorities;
import com.teltario.provider.TaskInfo;
import com.teltario.provider.TaskInstances;
import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.later.LaterActionCallback;
import com.teltario.task.utility.TaskItemEntry;
import com.teltario.task.utility.TaskItemLoader;
import com.teltario.task.utility.TaskUtils;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.watch.WearableExtraActionReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AlertService extends Service {
    private volatile Looper looper;
    private volatile AlertHandler handler;

    /**
     * Type 0 posts notifications for due reminders, type 1 updates the alert status
     * of instances that have a recurrence rule.
     */
    static void processAlerts(AlertService service, int type) {
        // With alerts turned off, nothing is posted and no status changes, for either type.
        if (!PreferenceHelper.getBoolean(service, "preferences_alerts", true)) {
            return;
        }
        ContentResolver cr = service.getContentResolver();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        switch (type) {
            case 0:
                // Only pending instances (status 1) whose reminder time has passed are read,
                // newest first. Try-with-resources closes the cursor on every path, including the
                // early return.
                try (Cursor cursor = cr.query(alarmUri, projection,
                        "alerts_status=1 AND instance_reminder_time_millis<=?",
                        new String[]{String.valueOf(System.currentTimeMillis())},
                        "instance_reminder_time_millis DESC")) {
                    if (cursor == null || cursor.getCount() == 0) {
                        return;
                    }
                    ArrayList<Long> idList = new ArrayList<Long>();
                    while (cursor.moveToNext()) {
                        AlertInfo alert = new AlertInfo(cursor);
                        NotificationManagerCompat nm = NotificationManagerCompat.from(service);
                        String title;
                        // The email later package with task type 4 puts the task title into the
                        // reply title. The two message packages put the subtitle into it. Every
                        // other task shows its title or the default.
                        if ("com.teltario.email".equals(alert.mLaterPackageName) && 4 == alert.mTaskType) {
                            title = service.getString(R.string.watch_title_reply, alert.mTitle);
                        } else if (!"com.teltario.message".equals(alert.mLaterPackageName)
                                && !"com.teltario.cnmessage".equals(alert.mLaterPackageName)) {
                            title = TaskUtils.getTitleOrDefault(service, alert.mTitle);
                        } else {
                            title = service.getString(R.string.watch_title_reply, alert.mSubtitle);
                        }
                        String snoozeLabel = service.getString(R.string.snooze_label);
                        // The snooze button sends this single taskId to SnoozeAlarmsService, which
                        // then ignores any id list.
                        Intent snoozeIntent = new Intent(service, SnoozeAlarmsService.class)
                                .putExtra("taskId", alert.mTaskId);
                        // Using the task id as the request code keeps each task's pending intent
                        // separate; FLAG_UPDATE_CURRENT refreshes the extras of an existing one.
                        PendingIntent snoozePendingIntent = PendingIntent.getService(service,
                                (int) alert.mTaskId, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(service)
                                .setTicker(title).setContentTitle(title)
                                .setContentText(alert.mDescription)
                                .setDefaults(Notification.DEFAULT_VIBRATE)
                                .setDefaults(Notification.DEFAULT_SOUND)
                                .setWhen(System.currentTimeMillis()).setAutoCancel(true);
                        // The task row is looked up to decide what a tap does; if none is found,
                        // item stays null and the tap opens TaskActivity.
                        List<TaskItemEntry> itemList = new TaskItemLoader(service, "_id==" + alert.mTaskId,
                                null, null).queryTaskItems();
                        TaskItemEntry item = null;
                        if (itemList.size() > 0) {
                            item = itemList.get(0);
                        }
                        Intent viewIntent = new Intent(service, TaskActivity.class)
                                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                .setAction("viewTaskFromNotification")
                                .putExtra("alertId", alert.mAlertId)
                                .setData(ContentUris.withAppendedId(TaskInfo.CONTENT_URI, alert.mTaskId));
                        Intent contentIntent;
                        // A tap runs the task's later intent when the task has a later package and
                        // getLaterIntent returns an intent. For task type 1 without CALL_PHONE,
                        // the action becomes ACTION_DIAL, which opens the dialer without needing
                        // that permission. In every other case, the view intent opens the task in
                        // TaskActivity.
                        if (item != null && !TextUtils.isEmpty(item.getLaterPackageName())
                                && (contentIntent = TaskUtils.getLaterIntent(service, item)) != null) {
                            if (alert.mTaskType == 1
                                    && TaskUtils.lacksPermission(service, Manifest.permission.CALL_PHONE)) {
                                contentIntent.setAction(Intent.ACTION_DIAL);
                            }
                        } else {
                            contentIntent = viewIntent;
                        }
                        builder.setContentIntent(PendingIntent.getActivity(service, (int) alert.mTaskId,
                                contentIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                                .setSmallIcon(R.drawable.asus_stat_ic_check)
                                .addAction(R.drawable.asus_snooze_notification, snoozeLabel, snoozePendingIntent);
                        String setSnoozeLabel = service.getString(R.string.set_snooze_time_label);
                        // The set-snooze action opens SnoozeActivity with the task id, so the
                        // delay is picked there.
                        Intent setSnoozeIntent = new Intent(service, SnoozeActivity.class)
                                .putExtra("taskId", alert.mTaskId);
                        builder.addAction(R.drawable.asus_set_snooze_notification, setSnoozeLabel,
                                PendingIntent.getActivity(service, (int) alert.mTaskId, setSnoozeIntent,
                                        PendingIntent.FLAG_UPDATE_CURRENT));
                        // The watch view reuses the same snooze pending intent as the phone
                        // action.
                        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender()
                                .setBackground(BitmapFactory.decodeResource(service.getResources(),
                                        R.drawable.watch_background))
                                .addAction(new NotificationCompat.Action.Builder(R.drawable.watch_snooze_icon,
                                        snoozeLabel, snoozePendingIntent).build());
                        // Wearable action that opens the originating app's "later" item
                        if (!TextUtils.isEmpty(alert.mLaterPackageName)
                                && !TextUtils.isEmpty(alert.mLaterCallback)) {
                            // An action is added only when actionText is set: email type 2 gets a
                            // read action, email type 4 and both message packages get an edit
                            // action, and anything else gets none.
                            int actionIcon = 0;
                            String actionText = null;
                            if ("com.teltario.email".equals(alert.mLaterPackageName)) {
                                switch (alert.mTaskType) {
                                    case 2:
                                        actionIcon = R.drawable.watch_email_notify_read_later;
                                        actionText = service.getString(R.string.watch_action_read_text);
                                        break;
                                    case 4:
                                        actionIcon = R.drawable.watch_notify_edit_later;
                                        actionText = service.getString(R.string.watch_action_edit_text);
                                        break;
                                    default:
                                        break;
                                }
                            } else if ("com.teltario.message".equals(alert.mLaterPackageName)
                                    || "com.teltario.cnmessage".equals(alert.mLaterPackageName)) {
                                actionIcon = R.drawable.watch_notify_edit_later;
                                actionText = service.getString(R.string.watch_action_edit_text);
                            }
                            if (actionText != null) {
                                // The stored callback is turned into an intent and carried, along
                                // with the task id, in a broadcast to WearableExtraActionReceiver,
                                // which the watch action fires.
                                Map<String, Object> callback = new LaterActionCallback(alert.mLaterCallback,
                                        service).toMap();
                                Intent actionIntent = new Intent(service, WearableExtraActionReceiver.class);
                                actionIntent.putExtra("extra_wearable_action_intent",
                                        TaskUtils.buildCallbackIntent(service, callback));
                                actionIntent.putExtra("extra_wearable_task_id", alert.mTaskId);
                                PendingIntent broadcast = PendingIntent.getBroadcast(service,
                                        (int) alert.mTaskId, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                extender.addAction(new NotificationCompat.Action.Builder(actionIcon,
                                        actionText, broadcast).build());
                            }
                        }
                        builder.extend(extender);
                        Notification notification = builder.build();
                        // This starts from all defaults, then drops the default sound so only the
                        // preferred ringtone plays. With no ringtone stored, the default
                        // notification sound plays, as the tone picker shows.
                        notification.defaults = Notification.DEFAULT_ALL;
                        // When alerts are on, the ringtone comes from the preference, which
                        // defaults to the system notification sound URI. The default sound flag is
                        // cleared so that only this sound plays.
                        String ringtone = null;
                        if (PreferenceHelper.getBoolean(service, "preferences_alerts", true)) {
                            ringtone = PreferenceHelper.getString(service, "preferences_alerts_ringtone",
                                    Settings.System.DEFAULT_NOTIFICATION_URI.toString());
                            notification.defaults &= ~Notification.DEFAULT_SOUND;
                        }
                        // isEmpty covers both a null ringtone and an empty stored value; in either
                        // case the notification gets no sound URI.
                        notification.sound = TextUtils.isEmpty(ringtone) ? null : Uri.parse(ringtone);
                        // The notification id is the task id cast to int. AlertDialogActivity and
                        // SnoozeAlarmsService cancel by the same value, so a later alert for the
                        // same task replaces this one.
                        nm.notify((int) alert.mTaskId, notification);
                        // Marking this instance as notified (status 3), by its alert id, keeps the
                        // next run's status 1 query from posting it again.
                        ops.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
                                TaskInstances.CONTENT_URI, alert.mAlertId))
                                .withValue("alerts_status", Integer.valueOf(3)).build());
                        idList.add(Long.valueOf(alert.mTaskId));
                    }
                    // The popup dialog is off by default and receives every task id posted in this
                    // run. FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                    // context.
                    if (PreferenceHelper.getBoolean(service, "preferences_alerts_popup_dialog", false)) {
                        service.startActivity(new Intent(service, AlertDialogActivity.class)
                                .putExtra("taskIdList", idList).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    }
                }
                break;
            case 1:
                // Type 1 marks every instance that has a recurrence rule as notified, without
                // posting anything.
                ops.add(ContentProviderOperation.newUpdate(TaskInstances.CONTENT_URI)
                        .withValue("alerts_status", Integer.valueOf(3))
                        .withSelection("rrule NOT null", null).build());
                break;
            default:
                break;
        }
        try {
            // Both types apply their updates here in one batch. A failure is only logged, so for
            // type 0 the posted notifications stay up while their instances remain at status 1.
            cr.applyBatch("com.teltario.task", ops);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    public void onCreate() {
        // Background priority keeps the reminder work from competing with the UI thread.
        HandlerThread thread = new HandlerThread("AlertService", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        looper = thread.getLooper();
        handler = new AlertHandler(this, looper);
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        int type = 0;
        if (intent != null) {
            // A null intent gets no message. String.valueOf turns a null action into the text
            // null, so the switch never sees null and such intents take type 1.
            // START_REDELIVER_INTENT asks the system to restart the service with the last intent
            // if it is killed.
            Message msg = handler.obtainMessage();
            msg.arg1 = startId;

            switch (String.valueOf(intent.getAction())) {
                case "asus.intent.action.TASK_REMINDER":
                    type = 0;
                    break;
                default:
                    type = 1;
                    break;
            }
            msg.arg2 = type;
            handler.sendMessage(msg);
        }
        return START_REDELIVER_INTENT;
    }

    public void onDestroy() {
        looper.quit();
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The _id column is qualified with its table so the instance id is unambiguous.
     */
    static final String[] projection = {
        "taskinstances._id",
        "task_id",
        "instance_reminder_time_millis",
        "title",
        "subtitle",
        "description",
        "later_package_name",
        "later_callback",
        "task_type"
    };
    /**
     * Reminder instances are read from the taskalarm path under the provider authority.
     */
    static final Uri alarmUri = Uri.withAppendedPath(TaskAuthorities.AUTHORITY_URI, "taskalarm");
}
