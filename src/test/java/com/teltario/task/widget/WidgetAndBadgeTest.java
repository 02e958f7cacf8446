/*
 * Drives the home-screen widget and the launcher badge through Robolectric shadows. Tasks go
 * straight into the provider, and the badge receiver is invoked by hand so its broadcast can be
 * read from the shadow application. The midnight alarm is looked up among the scheduled alarms and
 * fired. Widget taps are replayed by building TaskActivity from the recorded intents and following
 * it to EditTaskActivity. Two reflection helpers pull a row's fill-in intent out of RemoteViews.
 */
package com.teltario.task.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.RemoteViews;
import android.widget.EditText;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.teltario.provider.TaskInfo;
import com.teltario.task.LauncherTaskBadgeUpdateReceiver;
import com.teltario.task.R;
import com.teltario.task.TestSupport;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.edit.EditTaskActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetAndBadgeTest {
    /**
     * Compared by equality with the action of each alarm's saved intent to find the midnight
     * alarm.
     */
    private static final String MIDNIGHT = "com.teltario.task.ACTION_TIME_DATE_CHANGED";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTask work runs on the calling thread, so provider-driven work it queues has
        // finished before each assert.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private long insertTask(String title, boolean completed) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("mailbox_id", 1L);
        // Stored as 0 or 1 because openTasks compares the column with 0.
        values.put("completed", completed ? 1 : 0);
        return ContentUris.parseId(app.getContentResolver().insert(TaskInfo.CONTENT_URI, values));
    }

    /**
     * Counts rows that are not completed, not deleted and visible, including rows already in the
     * provider before a test inserts its own. The badge and widget counts are checked against this
     * number.
     */
    private int openTasks() {
        try (android.database.Cursor c = app.getContentResolver().query(TaskInfo.CONTENT_URI, null,
                "completed = 0 AND deleted!= 1 AND is_visible = 1", null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void badgeCountsOpenTasksAndMidnightAlarmReachesItsReceiver() throws Exception {
        // Taken before the inserts as a baseline. Of the three inserts, one is completed by the
        // update, so the badge must show open + 2.
        int open = openTasks();
        insertTask("Open one", false);
        insertTask("Open two", false);
        long done = insertTask("Soon done", false);
        ContentValues completed = new ContentValues();
        completed.put("completed", 1);
        app.getContentResolver().update(ContentUris.withAppendedId(TaskInfo.CONTENT_URI, done), completed, null, null);

        // Invoked directly with an empty intent. The loop keeps the last BADGE_COUNT_UPDATE in the
        // list, which is the one this call sent after any earlier broadcasts.
        new LauncherTaskBadgeUpdateReceiver().onReceive(app, new Intent());
        Intent badge = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
                badge = i;
            }
        }
        assertNotNull(badge);
        assertEquals(open + 2, badge.getIntExtra("badge_count", -1));

        ShadowAlarmManager.ScheduledAlarm midnight = null;
        // The alarm is identified by the action of the intent saved in its PendingIntent. If
        // several match, the last one wins.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (MIDNIGHT.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                midnight = a;
            }
        }
        assertNotNull(midnight);
        // Receivers listen for the action alone (TaskCardLoader, ContentChangeReceiver).
        IntentFilter filter = new IntentFilter(MIDNIGHT);
        // A positive result means a filter built from the action alone accepts the alarm's intent.
        // "t" is only a log tag.
        assertTrue(filter.match(app.getContentResolver(), shadowOf(midnight.operation).getSavedIntent(), false, "t") > 0);
        final List<Intent> received = new ArrayList<Intent>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        // Sending the PendingIntent only queues the broadcast. Idling the main looper delivers it,
        // so exactly one receipt is expected.
        midnight.operation.send();
        ShadowLooper.idleMainLooper();
        assertEquals(1, received.size());
    }

    @Test
    public void addViewOpensTheEditorOnANewTask() throws Exception {
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(TaskAppWidgetProvider.class, R.layout.task_widget);
        // Clicking the add view fires its PendingIntent. The started activity is recorded on the
        // shadow application, where the next line reads it.
        shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.widget_add).performClick();
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertNotNull(tap);

        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, tap).setup().get();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        // TaskActivity may start other activities first. The loop skips them until it finds the
        // EditTaskActivity intent, or runs out and leaves null.
        while (editor != null && !EditTaskActivity.class.getName().equals(editor.getComponent().getClassName())) {
            editor = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(editor);
        // The default is 0 here, so a missing extra fails; the editor must receive task_id -1 for
        // the new task.
        assertEquals(-1L, editor.getLongExtra("task_id", 0));
        ActivityController<EditTaskActivity> c = Robolectric.buildActivity(EditTaskActivity.class, editor).setup();
        ((EditText) c.get().findViewById(R.id.title)).setText("Added from the widget");
        shadowOf(c.get()).clickMenuItem(R.id.edit_done);
        c.pause().stop().destroy();
        // The editor is done, then paused, stopped and destroyed, and only then does the save
        // service run. The query runs after all of that.
        TestSupport.runSaveService();
        try (android.database.Cursor saved = app.getContentResolver().query(TaskInfo.CONTENT_URI, null,
                "title='Added from the widget' AND deleted=0", null, null)) {
            assertEquals(1, saved.getCount());
        }
    }

    /**
     * Walks the private mActions list for the action whose class is named SetOnClickResponse and
     * returns its response's mFillIntent. Returns null when the row has no such action. It depends
     * on platform field names.
     */
    private static Intent fillInIntent(RemoteViews views) throws Exception {
        for (Object action : (List<?>) field(views, RemoteViews.class, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                Object response = field(action, action.getClass(), "mResponse");
                return (Intent) field(response, response.getClass(), "mFillIntent");
            }
        }
        return null;
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        // getDeclaredField does not search superclasses, so type must be the class that declares
        // the field.
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void widgetListsOpenTasksAndItemOpensEditor() throws Exception {
        long taskId = insertTask("Buy milk", false);
        // The completed row must stay out of the widget, which is why the count below equals
        // openTasks.
        insertTask("Finished", true);
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(TaskAppWidgetProvider.class, R.layout.task_widget);
        assertNotNull(shadowOf(AppWidgetManager.getInstance(app)).getViewFor(widgetId).findViewById(R.id.widget_list));
        // Idling after the broadcast lets the provider handle the update action before the factory
        // is built.
        app.sendBroadcast(new Intent(TaskAppWidgetProvider.getWidgetUpdateAction()));
        ShadowLooper.idleMainLooper();

        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(TaskAppWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onDataSetChanged();
        assertEquals(openTasks(), factory.getCount());
        // Stays -1 if taskId is not among the rows, which fails the next assert.
        int row = -1;
        for (int i = 0; i < factory.getCount(); i++) {
            if (factory.getItemId(i) == taskId) {
                row = i;
            }
        }
        assertTrue(row >= 0);
        RemoteViews rowViews = factory.getViewAt(row);
        // apply inflates the row with no parent. The root view of this layout is the title
        // TextView.
        TextView title = (TextView) rowViews.apply(app, null);
        assertEquals("Buy milk", title.getText().toString());

        // The row's fill-in intent completes the provider's template, as the launcher does on a tap.
        Intent fillIn = fillInIntent(rowViews);
        // FLAG_NO_CREATE returns only a PendingIntent already registered for an equal intent, and
        // null otherwise. A non-null result proves the provider set up this template.
        PendingIntent template = PendingIntent.getActivity(app, 0,
                new Intent("com.teltario.task.action.CREATE_FROM_WIDGET").setClass(app, TaskActivity.class),
                PendingIntent.FLAG_NO_CREATE);
        assertNotNull(template);
        Intent tap = new Intent(shadowOf(template).getSavedIntent());
        // fillIn with flags 0 merges in the row's extras and fills only the fields the template
        // leaves unset, as a tap on the row would.
        tap.fillIn(fillIn, 0);

        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class, tap).setup().get();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        while (editor != null && !EditTaskActivity.class.getName().equals(editor.getComponent().getClassName())) {
            editor = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(editor);
        // The editor must receive the id of the tapped row, carried in by the fill-in intent.
        assertEquals(taskId, editor.getLongExtra("task_id", -1));
    }
}
