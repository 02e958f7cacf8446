/*
 * Drives EditTaskActivity and TaskActivity under Robolectric and checks what flows back to the
 * editor after a save: the task id written into the editor's own intent, the result the editor
 * returns for a widget launch, and a reminder kept as an offset from a repeating task's start.
 * Each test changes views, walks the activity lifecycle, then calls runSaveService before it reads
 * rows from TaskInfo.CONTENT_URI. The helpers seed rows, look a task up by title, and open an
 * existing task while waiting for its title to be filled in.
 */
package com.teltario.task.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.teltario.task.TestSupport.runSaveService;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;


/** What comes back to the editor: the save service's callback, the widget launch's result. */
@RunWith(RobolectricTestRunner.class)
public class EditResultTest {
    /**
     * Shared by the helpers for the content resolver and for the toast strings the tests compare
     * against.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void saveResultReachesTheScreenSoLeavingAgainUpdatesTheSameTask() throws Exception {
        // No task_id extra, only folder and account, so the first leave creates a new row rather
        // than updating one.
        ActivityController<EditTaskActivity> c = Robolectric.buildActivity(EditTaskActivity.class,
                new Intent(app, EditTaskActivity.class).putExtra("folderId", 1L).putExtra("accountId", 1L)).setup();
        ((EditText) c.get().findViewById(R.id.title)).setText("Call the bank");
        // Leaving is back press plus pause and stop; the row is only looked for after
        // runSaveService has run.
        c.get().onBackPressed();
        c.pause().stop();
        runSaveService();
        long id = taskId("Call the bank");
        // The second leave below depends on this id being in the intent, since the same activity
        // instance is restarted and saved again.
        assertEquals(id, c.get().getIntent().getLongExtra("task_id", -1));
        // The creating toast marks the first save as an insert; the saving toast checked at the
        // end marks the second as an update.
        assertEquals(app.getString(R.string.creating_task), ShadowToast.getTextOfLatestToast());

        // Back on the screen and away again: the task taken back is updated, not inserted twice.
        c.restart().resume();
        ((EditText) c.get().findViewById(R.id.title)).setText("Call the bank at 9");
        c.pause().stop();
        runSaveService();
        c.destroy();
        // Same id under the new title and no row left under the old one, so the second leave
        // updated the row instead of inserting a copy.
        assertEquals(id, taskId("Call the bank at 9"));
        assertEquals(-1, taskId("Call the bank"));
        assertEquals(app.getString(R.string.saving_task), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void widgetLaunchReturnsToTaskActivity() throws Exception {
        // A plain task with no repeat rule, placed in mailbox 1 by insert.
        long id = insert("From widget", null);
        // The widget action plus task_id on TaskActivity is expected to forward the task to the
        // editor as a launch for result.
        ActivityController<TaskActivity> main = Robolectric.buildActivity(TaskActivity.class,
                new Intent("com.teltario.task.action.CREATE_FROM_WIDGET").setClass(app, TaskActivity.class)
                        .putExtra("task_id", id)).setup();
        ShadowActivity.IntentForResult launch;
        do { // the first-run tutorial starts too
            launch = shadowOf(main.get()).getNextStartedActivityForResult();
        } while (launch.intent.getComponent().getClassName().endsWith("TutorialActivity"));
        assertEquals(EditTaskActivity.class.getName(), launch.intent.getComponent().getClassName());
        // The test pins the request code TaskActivity uses for this launch to 100.
        assertEquals(100, launch.requestCode);

        ActivityController<EditTaskActivity> c = open(launch.intent);
        // Pressing done sets the editor's result before it is torn down; the result is read from
        // the shadow afterwards.
        shadowOf(c.get()).clickMenuItem(R.id.edit_done);
        c.pause().stop().destroy();
        ShadowActivity editor = shadowOf(c.get());
        assertEquals(Activity.RESULT_OK, editor.getResultCode());
        // The result intent names TaskActivity, so handing it back routes the user there.
        assertEquals(TaskActivity.class.getName(), editor.getResultIntent().getComponent().getClassName());

        // Delivers the editor's result as the launch's answer; the main activity is then expected
        // to take that very intent as its own, checked by identity.
        shadowOf(main.get()).receiveResult(launch.intent, Activity.RESULT_OK, editor.getResultIntent());
        assertSame(editor.getResultIntent(), main.get().getIntent());
        main.pause().stop().destroy();
    }

    @Test
    public void repeatingTaskKeepsItsReminderAsMinutesBeforeTheStart() throws Exception {
        // Start lies a week ahead (7 × 86,400,000 ms) so the reminder is in the future.
        long start = System.currentTimeMillis() + 7 * 86400000L;
        long id = insert("Weekly call", start);
        ActivityController<EditTaskActivity> c = open(new Intent(app, EditTaskActivity.class).putExtra("task_id", id));
        Spinner minutes = (Spinner) c.get().findViewById(R.id.reminder_spinner);
        assertEquals(3, minutes.getSelectedItemPosition()); // "15 minutes before"
        minutes.setSelection(5); // "1 hour before"
        shadowOf(c.get()).clickMenuItem(R.id.edit_done);
        c.pause().stop().destroy();
        runSaveService();
        try (Cursor cur = app.getContentResolver().query(ContentUris.withAppendedId(TaskInfo.CONTENT_URI, id),
                new String[] {"start_date", "info_reminder_time_millis"}, null, null, null)) {
            assertTrue(cur.moveToFirst());
            // 60 × 60,000 = 3,600,000 ms: start minus reminder is one hour, matching the spinner
            // choice, where the seeded row had 900,000 ms (15 minutes).
            assertEquals(60 * 60000L, cur.getLong(0) - cur.getLong(1));
        }
    }

    /**
     * With weeklyStart null the row is a plain task in mailbox 1; otherwise it gets a weekly
     * Monday rule, that start date and a reminder 15 minutes earlier.
     */
    private long insert(String title, Long weeklyStart) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("mailbox_id", 1L);
        if (weeklyStart != null) {
            v.put("rrule", "FREQ=WEEKLY;BYDAY=MO");
            v.put("start_date", weeklyStart);
            // The reminder is stored as text; for a start S it is S − 900,000.
            v.put("info_reminder_time_millis", String.valueOf(weeklyStart - 15 * 60000L));
        }
        return ContentUris.parseId(app.getContentResolver().insert(TaskInfo.CONTENT_URI, v));
    }

    /**
     * Returns -1 when no undeleted row has the title; more than one match fails the assert, which
     * is how a double insert shows up.
     */
    private long taskId(String title) {
        try (Cursor cur = app.getContentResolver().query(TaskInfo.CONTENT_URI, new String[] {"_id"},
                "title=? AND deleted=0", new String[] {title}, null)) {
            assertTrue(cur.getCount() <= 1);
            return cur.moveToFirst() ? cur.getLong(0) : -1;
        }
    }

    /**
     * Waits at most 500 × 10 ms, about 5 seconds, idling the main looper each round, and returns
     * as soon as the title view is non-empty.
     */
    private static ActivityController<EditTaskActivity> open(Intent intent) throws InterruptedException {
        ActivityController<EditTaskActivity> c = Robolectric.buildActivity(EditTaskActivity.class, intent).setup();
        EditText title = (EditText) c.get().findViewById(R.id.title);
        // A task whose title is empty never ends the loop early, so it costs the full wait.
        for (int i = 0; i < 500 && title.getText().length() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return c;
    }
}
