/*
 * Tests the reminder path from stored task to shown alert. Each test inserts tasks through the
 * content provider, finds the RTC_WAKEUP alarm scheduled for AlertReceiver in the shadow
 * AlarmManager, and sends its PendingIntent once the clock has passed the reminder. It then builds
 * AlertService from the intent that the receiver started, and idles the service's own looper.
 * Assertions read the posted notification and the alerts_status of the newest instance row. The
 * field due carries the reminder time from insertDueSoon, or from a test's own assignment, into
 * fire(), so one of these must come first.
 */
package com.teltario.task.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.provider.TaskInfo;
import com.teltario.provider.TaskInstances;
import com.teltario.task.BootCompletedReceiver;
import com.teltario.task.R;
import com.teltario.task.TestSupport;
import com.teltario.task.utility.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReminderFlowTest {
    private Application app;
    private ShadowAlarmManager alarms;
    private NotificationManager nm;
    /**
     * Reminder time in epoch milliseconds. fire() matches the alarm's trigger time exactly against
     * this value and waits until the clock is past it.
     */
    private long due;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The shadow keeps the list of scheduled alarms, with their PendingIntents, that
        // reminderAlarm scans.
        alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
        nm = app.getSystemService(NotificationManager.class);
        // Alerts on, popup off: the default path posts a notification only. Tests that need
        // another mode overwrite these before inserting their task.
        PreferenceHelper.putBoolean(app, "preferences_alerts", true);
        PreferenceHelper.putBoolean(app, "preferences_alerts_popup_dialog", false);
        // Opens the database now, so a short reminder lead is not spent creating it.
        app.getContentResolver().query(TaskInfo.CONTENT_URI, null, null, null, null).close();
        // The provider's start-up and account work runs on its own threads and re-arms the next alarm.
        TestSupport.awaitBackgroundWork();
    }

    /** The boot tasks queue badge AsyncTasks: they must not reach the next test's provider. */
    @After
    public void tearDown() throws Exception {
        TestSupport.awaitBackgroundWork();
    }

    /**
     * The reminder is stored as a decimal string, and the subtitle is built from the title, which
     * popupDismissesTheAlert reads back as "Pay rent subtitle". The tests look for the alarm as
     * soon as this returns.
     */
    private long insertTaskWithReminder(String title, long reminderMillis) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("subtitle", title + " subtitle");
        values.put("mailbox_id", 1L);
        values.put("info_reminder_time_millis", String.valueOf(reminderMillis));
        return ContentUris.parseId(app.getContentResolver().insert(TaskInfo.CONTENT_URI, values));
    }

    /**
     * A task whose reminder (kept in due) falls due shortly on the real clock, as fire() waits for it. A reminder
     * already past when stored gets no alarm: on a loaded machine the insert can outlast the lead, so that task
     * is dropped and the lead doubled, up to 20 s.
     */
    private long insertDueSoon(String title) {
        // Leads tried are 2500, 5000, 10000 and 20000 ms. At 20000 the task is returned even
        // without an alarm, so the missing alarm then shows up as the assertNotNull failure in
        // fire().
        for (long lead = 2500; ; lead *= 2) {
            due = System.currentTimeMillis() + lead;
            long taskId = insertTaskWithReminder(title, due);
            // The bounds are the same, so only an alarm set for exactly this reminder counts.
            if (reminderAlarm(due, due) != null || lead >= 20000) {
                return taskId;
            }
            // Removes the task whose reminder was already past, so that only one task with this
            // title is left.
            app.getContentResolver().delete(ContentUris.withAppendedId(TaskInfo.CONTENT_URI, taskId), null, null);
        }
    }

    /** The alarm aimed at AlertReceiver for a trigger time between from and to. */
    private ShadowAlarmManager.ScheduledAlarm reminderAlarm(long from, long to) {
        // Returns the first match, with both bounds inclusive. It returns null when no scheduled
        // alarm fits, which the tests use to assert that nothing is armed.
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // The saved intent is the one wrapped inside the alarm's PendingIntent.
            Intent i = shadowOf(a.operation).getSavedIntent();
            // The null check skips alarms whose intent has no explicit component, such as the
            // provider's own alarms.
            if (i.getComponent() != null && AlertReceiver.class.getName().equals(i.getComponent().getClassName())
                    && "asus.intent.action.TASK_REMINDER".equals(i.getAction())
                    && a.triggerAtTime >= from && a.triggerAtTime <= to) {
                return a;
            }
        }
        return null;
    }

    /** Waits until the reminder is due, then the alarm goes off: its broadcast reaches AlertReceiver, which starts AlertService. */
    private void fire() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm(due, due);
        assertNotNull(alarm);
        // Polls every 50 ms until the clock is strictly past due, so the reminder counts as due
        // when AlertService checks it.
        while (System.currentTimeMillis() <= due) {
            Thread.sleep(50);
        }
        // Sending the PendingIntent only queues the broadcast. Idling the main looper delivers it
        // to AlertReceiver.
        alarm.operation.send();
        ShadowLooper.idleMainLooper();
        // Robolectric records the service start but does not run it, so the test creates the
        // service from the recorded intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AlertService.class.getName(), started.getComponent().getClassName());
        ServiceController<AlertService> controller = Robolectric.buildService(AlertService.class, started).create();
        controller.startCommand(0, 1);
        // AlertService does its work on its own looper, which idling the main looper would not
        // run.
        shadowOf(looperOf(controller.get())).idle();
    }

    /**
     * Reads the private field looper by reflection. If that field is renamed, this throws
     * AssertionError.
     */
    private static Looper looperOf(AlertService service) {
        try {
            Field looper = AlertService.class.getDeclaredField("looper");
            looper.setAccessible(true);
            return (Looper) looper.get(service);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private int status(long taskId) {
        // Ordering by _id descending makes the newest instance row the one that is read.
        try (Cursor c = app.getContentResolver().query(TaskInstances.CONTENT_URI, new String[]{"alerts_status"},
                "task_id=?", new String[]{String.valueOf(taskId)}, "_id DESC")) {
            // The moveToFirst result is not checked, so a task with no instance row fails at
            // getInt.
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void reminderOneMinuteAheadArmsAlarm() {
        // A one-minute lead leaves no race with the insert.
        long due = System.currentTimeMillis() + 60000;
        insertTaskWithReminder("Call Ann", due);
        ShadowAlarmManager.ScheduledAlarm alarm = reminderAlarm(due, due);
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    }

    @Test
    public void firingNotifiesWithBothActionsAndSnoozeReArms() throws Exception {
        long taskId = insertDueSoon("Call Ann");
        fire();
        // The notification id is the task id cast to int.
        Notification n = shadowOf(nm).getNotification((int) taskId);
        assertNotNull(n);
        assertEquals("Call Ann", shadowOf(n).getContentTitle().toString());
        assertEquals(2, n.actions.length);
        // The action order is fixed: snooze first, then choose the snooze time.
        assertEquals(app.getString(R.string.snooze_label), n.actions[0].title.toString());
        assertEquals(app.getString(R.string.set_snooze_time_label), n.actions[1].title.toString());
        // The status is read after the service has run. Tests expect 3 after firing, 1 after a
        // snooze or with alerts off, and 2 after a dismissal.
        assertEquals(3, status(taskId));
        // No tone chosen: the default sound, as the tone picker shows it.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, n.sound);

        // Snooze action: SnoozeAlarmsService with the default of five minutes.
        Intent snooze = shadowOf(n.actions[0].actionIntent).getSavedIntent();
        // Taking before ahead of the handler brackets the new trigger time. For example, with
        // before = T and a handler that takes 40 ms, the alarm must lie between T+300000 and
        // T+300040.
        long before = System.currentTimeMillis();
        // onHandleIntent is called directly, so the snooze runs synchronously on the test thread.
        Robolectric.buildIntentService(SnoozeAlarmsService.class, snooze).create().get().onHandleIntent(snooze);
        assertNull(shadowOf(nm).getNotification((int) taskId));
        assertEquals(1, status(taskId));
        assertNotNull(reminderAlarm(before + 5 * 60000, System.currentTimeMillis() + 5 * 60000));
    }

    @Test
    public void eachFiredReminderArmsTheNextOne() throws Exception {
        long[] taskIds = new long[3];
        taskIds[0] = insertDueSoon("Call the plumber");
        // The second and third reminders follow 2.5 s and 5 s after the first, so the loop waits
        // about five seconds of real time beyond the first lead.
        long[] dues = {due, due + 2500, due + 5000};
        taskIds[1] = insertTaskWithReminder("Renew passport", dues[1]);
        taskIds[2] = insertTaskWithReminder("Quarterly report", dues[2]);
        // Only the earliest pending reminder is armed: no alarm exists yet for the two later ones.
        assertNull(reminderAlarm(dues[1], dues[2]));
        for (int i = 0; i < 3; i++) {
            // fire() asserts an alarm at exactly dues[i], so each pass checks that the previous
            // firing armed the next reminder.
            due = dues[i];
            fire(); // asserts that this reminder's alarm is armed
            assertEquals(3, status(taskIds[i]));
            assertNotNull(shadowOf(nm).getNotification((int) taskIds[i]));
        }
    }

    @Test
    public void popupDismissesTheAlert() throws Exception {
        // Set before the insert and fire, so AlertService reads it when it runs.
        PreferenceHelper.putBoolean(app, "preferences_alerts_popup_dialog", true);
        long taskId = insertDueSoon("Pay rent");
        fire();
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), popup.getComponent().getClassName());
        // The extra is a serialized ArrayList of task ids, and equals compares the list contents.
        assertEquals(new ArrayList<Long>(java.util.Collections.singletonList(taskId)),
                popup.getSerializableExtra("taskIdList"));

        AlertDialogActivity activity = Robolectric.buildActivity(AlertDialogActivity.class, popup).setup().get();
        ListView list = activity.findViewById(R.id.alert_list);
        // Asks the adapter directly for the first row with no recycled view, so no layout pass is
        // needed.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Pay rent subtitle", ((TextView) row.findViewById(R.id.event_subtitle)).getText().toString());
        // The id spelling alert_dialog_diamiss is the one in the resources.
        activity.findViewById(R.id.alert_dialog_diamiss).performClick();
        assertNull(shadowOf(nm).getNotification((int) taskId));
        assertEquals(2, status(taskId));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void snoozeActivityPassesTheChosenLength() {
        // No task row with id 7 exists. The activity only forwards the id to the service.
        Intent intent = new Intent().putExtra("taskId", 7L);
        SnoozeActivity activity = Robolectric.buildActivity(SnoozeActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.snooze_time_list);
        // The second entry of the list is expected to carry 10 minutes.
        list.performItemClick(null, 1, 1);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SnoozeAlarmsService.class.getName(), service.getComponent().getClassName());
        assertEquals(7L, service.getLongExtra("taskId", -1));
        assertEquals(10L, service.getLongExtra("snoozeDelayInMinutes", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void startWithoutActionRunsTheRecurrenceUpdate() {
        ServiceController<AlertService> controller = Robolectric.buildService(AlertService.class, new Intent()).create();
        controller.startCommand(0, 1);
        shadowOf(looperOf(controller.get())).idle();
        // With no action, the service is expected to finish its work on its looper and then stop
        // itself.
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void alertsOffPostsNothing() throws Exception {
        PreferenceHelper.putBoolean(app, "preferences_alerts", false);
        long taskId = insertDueSoon("Quiet");
        // fire() still asserts that the alarm was armed, so turning alerts off suppresses only the
        // posting: no notification, and status stays 1.
        fire();
        assertNull(shadowOf(nm).getNotification((int) taskId));
        assertEquals(1, status(taskId));
    }

    @Test
    public void bootReArmsPendingReminder() {
        long due = System.currentTimeMillis() + 60000;
        insertTaskWithReminder("Water plants", due);
        // A reboot drops every alarm.
        app.getSystemService(AlarmManager.class).cancel(reminderAlarm(due, due).operation);
        assertNull(reminderAlarm(due, due));

        // onReceive is called directly, with no broadcast delivery.
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(reminderAlarm(due, due));
    }
}
