/*
 * Turns on alerts and the popup dialog, inserts two tasks due 2.5 s ahead, one of them with a
 * later callback, and registers an activity that can handle the callback's https VIEW intent. fire
 * sends the scheduled alarm and runs AlertService on its private looper; the popup activity is
 * then built from the intent the service started. Tapping its rows is checked through started
 * activities, posted notifications and provider rows, after queued TaskSaveService intents are
 * run.
 */
package com.teltario.task.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.teltario.provider.TaskInfo;
import com.teltario.provider.TaskInstances;
import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.later.LaterCallbackData;
import com.teltario.task.utility.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** A tap on a row of the reminder popup: a plain task opens the app, a later task runs its action and is completed. */
@RunWith(RobolectricTestRunner.class)
public class AlertPopupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tappingRowsOpensThePlainTaskAndRunsTheLaterTask() throws Exception {
        PreferenceHelper.putBoolean(app, "preferences_alerts", true);
        PreferenceHelper.putBoolean(app, "preferences_alerts_popup_dialog", true);
        // Touches the provider once, closing the cursor at once, before any row is written.
        app.getContentResolver().query(TaskInfo.CONTENT_URI, null, null, null, null).close();
        // Both tasks share this exact time, which fire matches against triggerAtTime.
        long due = System.currentTimeMillis() + 2500;
        // Importance 2 against 0 puts the plain task at row 0 and the later task at row 1.
        long plain = insert("Pay rent", 2, due, null);
        LaterCallbackData callback = new LaterCallbackData();
        callback.put("later_back_action", Intent.ACTION_VIEW);
        callback.put("later_back_data", "https://example.org/article");
        callback.put("later_back_package", "com.teltario.reader");
        long later = insert("Read article", 0, due, callback.toString());
        // The callback's VIEW intent must resolve: the activity is exported, has the DEFAULT
        // category and accepts the https scheme.
        installReader();
        fire(due);

        Intent popup = shadowOf(app).getNextStartedActivity();
        ActivityController<AlertDialogActivity> c = Robolectric.buildActivity(AlertDialogActivity.class, popup).setup();
        ListView list = c.get().findViewById(R.id.alert_list);
        assertEquals(2, list.getCount());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification id is the task id cast to int.
        assertNotNull(shadowOf(nm).getNotification((int) plain));

        // Rows are sorted by importance: the plain task first; its row id is the task id.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        assertEquals(TaskActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(nm).getNotification((int) plain));
        // Expects the plain task's alert row not in status 1 to have status 2; value returns -1 if
        // no row matches.
        assertEquals(2, value(TaskInstances.CONTENT_URI, "alerts_status", "task_id=" + plain + " AND alerts_status!=1"));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getItemIdAtPosition(1));
        Intent action = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, action.getAction());
        assertEquals(Uri.parse("https://example.org/article"), action.getData());
        // The later row's tap queued a TaskSaveService request; running it stores completed=1 for
        // that task.
        runSaveService();
        assertEquals(1, value(TaskInfo.CONTENT_URI, "completed", "_id=" + later));
        c.pause().stop().destroy();
    }

    private long insert(String title, int importance, long reminder, String callback) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("importance", importance);
        v.put("mailbox_id", 1L);
        // The reminder time is stored as a string of milliseconds.
        v.put("info_reminder_time_millis", String.valueOf(reminder));
        // Only the later task gets the package and callback columns.
        if (callback != null) {
            v.put("later_package_name", "com.teltario.reader");
            v.put("later_callback", callback);
        }
        return ContentUris.parseId(app.getContentResolver().insert(TaskInfo.CONTENT_URI, v));
    }

    private void installReader() {
        ComponentName reader = new ComponentName("com.teltario.reader", "com.teltario.reader.Reader");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(reader).exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(reader, filter);
    }

    /** As in ReminderFlowTest: waits for the reminder, sends its alarm, runs the AlertService it starts. */
    private void fire(long due) throws Exception {
        PendingIntent alarm = null;
        // Takes the alarm whose trigger time equals due exactly; the assert below fails if none
        // was scheduled.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (a.triggerAtTime == due) {
                alarm = a.operation;
            }
        }
        assertNotNull(alarm);
        // Sleeps on the real clock until due has passed before the alarm is sent.
        while (System.currentTimeMillis() <= due) {
            Thread.sleep(50);
        }
        alarm.send();
        // Runs the delivery of the sent PendingIntent on the main looper, after which the started
        // AlertService intent is read.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        ServiceController<AlertService> service = Robolectric.buildService(AlertService.class, started).create();
        // Delivers the start intent with flags 0 and start id 1.
        service.startCommand(0, 1);
        Field looper = AlertService.class.getDeclaredField("looper");
        looper.setAccessible(true);
        // The service's private looper is idled through reflection, so the work it queued runs
        // before fire returns.
        shadowOf((Looper) looper.get(service.get())).idle();
    }

    /**
     * Every started service intent goes to TaskSaveService here, with no class check and no
     * settling, unlike TestSupport.runSaveService.
     */
    private void runSaveService() throws Exception {
        Method handle = TaskSaveService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            handle.invoke(Robolectric.buildService(TaskSaveService.class, intent).create().get(), intent);
        }
    }

    private int value(Uri uri, String column, String selection) {
        try (Cursor cur = app.getContentResolver().query(uri, new String[] {column}, selection, null, null)) {
            // Reads only the first matching row; -1 means no row matched.
            return cur.moveToFirst() ? cur.getInt(0) : -1;
        }
    }
}
