/*
 * Exercises the list tab of TaskActivity against the real provider. setUp inserts two tasks and
 * builds the activity, and each test acts on laid-out rows through clicks or synthesized touch
 * events dispatched to the ListView. Changes made from a row go through the save service, driven
 * by runSaveService, and are then checked either in the provider through column or in the adapter
 * through titles. row and titles rely on settle having let loading and layout finish, and tearDown
 * must destroy the activity so its background search looper stops between tests.
 */
package com.teltario.task.listview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.teltario.task.TestSupport.runSaveService;
import static com.teltario.task.TestSupport.settle;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.teltario.provider.TaskInfo;
import com.teltario.provider.TaskInstances;
import com.teltario.task.R;
import com.teltario.task.TestSupport;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.edit.EditTaskActivity;
import com.teltario.task.utility.TaskItemEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Rows of the list tab: complete, importance, swipe-delete with undo, tap to edit. */
@RunWith(RobolectricTestRunner.class)
public class TaskListTest {
    private ActivityController<TaskActivity> controller;

    @Before
    public void setUp() {
        // AsyncTasks run inline, so refresh and loading work finish inside settle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Pay rent starts at importance 1, so one click on its importance icon must move it to 2.
        insertTask("Buy milk", 2);
        insertTask("Pay rent", 1);
        controller = Robolectric.buildActivity(TaskActivity.class).setup();
        settle();
    }

    /** Quits the screen's search thread, a background looper, before the next test. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void checkIconCompletesAndImportanceIconToggles() {
        row("Pay rent").findViewById(R.id.importance_icon).performClick();
        runSaveService();
        assertEquals(2, column("Pay rent", "importance"));

        row("Buy milk").findViewById(R.id.check_icon).performClick();
        runSaveService();
        assertEquals(1, column("Buy milk", "completed"));
        // titles counts only task entries whose type is not -2, so the completed Buy milk leaves
        // Pay rent as the only entry.
        assertEquals(1, titles().size());
    }

    @Test
    public void sortByTitleTakesATaskWithoutTitle() {
        // A task with a null title; under sort mode 3, the count of 3 shows the null sort key
        // neither drops the row nor breaks the list.
        TestSupport.insertTask(null, 1, 0, 1);
        fragment().setSortMode(3);
        fragment().refresh();
        settle();
        assertEquals(3, titles().size());
    }

    @Test
    public void swipeShowsUndoRowAndUndoKeepsTheTask() {
        View row = row("Buy milk");
        // After a swipe the row shows its undo container in place of its content.
        swipe(row);
        assertEquals(View.VISIBLE, row.findViewById(R.id.task_item_deleted_item_container).getVisibility());
        row.findViewById(R.id.undo_button).performClick();
        // The commit that follows the undo must delete nothing: both tasks remain and the content
        // slides back to a translation of 0.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        fragment().commitPendingDelete();
        runSaveService();
        assertEquals(2, titles().size());
        assertEquals(0f, row.findViewById(R.id.task_item_content_container).getTranslationX(), 0f);
    }

    @Test
    public void swipedTaskIsRemovedWhenTheDeleteIsCommitted() {
        swipe(row("Buy milk"));
        fragment().commitPendingDelete();
        runSaveService();
        // column returns -1 when no row matches title=? AND deleted=0, so the task is either
        // removed or marked deleted.
        assertEquals(-1, column("Buy milk", "_id"));
        assertEquals(1, titles().size());
    }

    @Test
    public void swipeOnTheUndoRowLeavesTheNextScrollAlone() {
        View undoRow = row("Buy milk");
        swipe(undoRow);
        // The second swipe lands on the undo row, which is the case under test.
        swipe(undoRow);
        View row = row("Pay rent");
        float x = xOf(row) + row.getWidth() / 2f, y = yOf(row) + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A mostly vertical drag of 5 px sideways and 60 px down; after the swipe on the undo row
        // it must not be taken as a sideways swipe, so the row stays at translation 0.
        touch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + 5, y + 60, 0));
        assertEquals(0f, row.findViewById(R.id.task_item_content_container).getTranslationX(), 0f);
    }

    @Test
    public void repeatingTaskWithoutReminderShowsNoReminderTime() {
        ContentValues values = new ContentValues();
        values.put("title", "Weekly");
        values.put("mailbox_id", 1L);
        // A weekly rule starting tomorrow, with no reminder column set on the task.
        values.put("rrule", "FREQ=WEEKLY;BYDAY=MO");
        values.put("start_date", System.currentTimeMillis() + 86400000L);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long id = ContentUris.parseId(resolver.insert(TaskInfo.CONTENT_URI, values));
        // An instance already notified, from before its reminder was taken off
        ContentValues instance = new ContentValues();
        instance.put("task_id", id);
        instance.put("instance_reminder_time_millis", System.currentTimeMillis() - 86400000L);
        instance.put("alerts_status", 2);
        resolver.insert(TaskInstances.CONTENT_URI, instance);
        fragment().refresh();
        // The row must not show a reminder time taken from that stale instance.
        assertEquals(View.GONE, row("Weekly").findViewById(R.id.reminder_time).getVisibility());
    }

    @Test
    public void tapOpensEditorWithTaskId() {
        View row = row("Pay rent");
        long id = column("Pay rent", "_id");
        float x = xOf(row) + row.getWidth() / 2f, y = yOf(row) + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point 50 ms apart is a tap, not a drag or a long press.
        touch(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        // Skips any other started activities until the editor's intent is found; if none is found,
        // edit ends as null and the assertion fails.
        while (edit != null && !EditTaskActivity.class.getName().equals(edit.getComponent().getClassName())) {
            edit = shadowOf(controller.get()).getNextStartedActivity();
        }
        assertNotNull(edit);
        assertEquals(id, edit.getLongExtra("task_id", -1));
    }

    @Test
    public void fabSlidesOutWhileScrollingDownAndBackWhenScrollingUp() {
        // Twenty more tasks make the list tall enough to scroll by 300 px.
        for (int i = 0; i < 20; i++) {
            insertTask("Task " + i, 1);
        }
        fragment().refresh();
        settle();
        View fab = controller.get().findViewById(R.id.floating_add_task_button);
        listView().scrollListBy(300);
        // One second of looper time lets the button's slide animation finish before its
        // translation is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(fab.getTranslationY() > 0);
        listView().scrollListBy(-300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0f, fab.getTranslationY(), 0f);
    }

    /** A fast sideways drag across most of the row. */
    private void swipe(View row) {
        float x = xOf(row) + row.getWidth() / 4f, y = yOf(row) + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Five moves of 10% of the width at 20 ms steps, then an up at 55%: x travels 0.55 of the
        // row in 120 ms, for example 594 px on a 1080 px row, which is fast and far enough to
        // count as a swipe.
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x + i * row.getWidth() * 0.1f, y, 0));
        }
        touch(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + row.getWidth() * 0.55f, y, 0));
        // Lets the swipe animation finish so the undo row is in place before the caller checks it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private void touch(MotionEvent event) {
        // Events go to the ListView rather than the row, so the list's own touch handling decides
        // between swipe, scroll and tap.
        listView().dispatchTouchEvent(event);
    }

    private static float xOf(View row) {
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        return at[0];
    }

    private static float yOf(View row) {
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        return at[1];
    }

    private ListViewFragment fragment() {
        // Looked up by tag on every call, so each call reaches the fragment that is attached at
        // that moment.
        return (ListViewFragment) controller.get().getFragmentManager()
                .findFragmentByTag("list_view_fragment_tag");
    }

    private ListView listView() {
        return controller.get().findViewById(R.id.task_list_view);
    }

    /** The laid-out row of a task. */
    private View row(String title) {
        // Settles first so the rows reflect the latest change; list children are only the visible
        // rows, so each child's adapter item is found at getFirstVisiblePosition plus its index.
        settle();
        ListView list = listView();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            int pos = list.getFirstVisiblePosition() + i;
            // Only children tagged with an ItemViewHolder are task rows, so other children are
            // skipped.
            if (tag instanceof ItemViewHolder && title.equals(((TaskItemEntry) list.getItemAtPosition(pos)).getTitle())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    private List<String> titles() {
        List<String> out = new ArrayList<>();
        ListView list = listView();
        // Reads the adapter rather than the children, so tasks scrolled off screen are counted
        // too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof TaskItemEntry && ((TaskItemEntry) item).getTaskType() != -2) {
                out.add(((TaskItemEntry) item).getTitle());
            }
        }
        return out;
    }

    private static void insertTask(String title, int importance) {
        // Passes the fixed middle arguments 1 and 0, so list tests vary only the title and
        // importance.
        TestSupport.insertTask(title, 1, 0, importance);
    }

    private static long column(String title, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TaskInfo.CONTENT_URI,
                new String[] {column}, "title=? AND deleted=0", new String[] {title}, null)) {
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }
}
