/*
 * Checks the card tab of TaskActivity, the second tab of its TabHost, which shows tasks of type 5
 * in a StaggeredGridView. Tests insert rows through the provider, open the activity and switch
 * tabs, then find cards through the ViewHolder tag on each grid child. Taps and swipes are built
 * as MotionEvents and dispatched to the grid. Changes the screen makes go through save requests,
 * which runSaveService executes before the looper is idled so that loaders reload. AsyncTasks run
 * inline, so their results only need the main looper idled.
 */
package com.teltario.task.cardview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TabHost;

import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.TestSupport;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.edit.EditTaskActivity;
import com.teltario.task.later.LaterCallbackData;
import com.teltario.task.utility.BitmapUtils;
import com.teltario.task.utility.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.TimeUnit;

/** The "later" card tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CardTabTest {
    private Application app;
    private ActivityController<TaskActivity> controller;

    @Before
    public void setUp() {
        // AsyncTask work runs on the calling thread instead of a pool, so settle() sees its
        // results without waiting on other threads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
        // The "All" filter, so completed tasks show too
        PreferenceHelper.editor(app).putLong("key_filter", 2L).apply();
    }

    @Test
    public void cardsShowLaterTasks() {
        // A blank 40 by 30 bitmap stored as PNG bytes is enough to make the image view visible.
        insert("Photo", 5, 0, null, BitmapUtils.toPngBytes(
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
        insert("Weekly", 5, 0, "FREQ=WEEKLY;BYDAY=MO", null);
        insert("Done one", 5, 1, null, null);
        insert("Normal task", 0, 0, null, null);
        openCardTab();

        StaggeredGridView grid = grid();
        // Three cards and the footer; the normal task belongs to the other tab
        assertEquals(4, grid.getChildCount());
        assertNull(card("Normal task"));
        assertEquals(View.VISIBLE, card("Photo").image.getVisibility());
        assertEquals(View.GONE, card("Weekly").image.getVisibility());
        assertEquals(View.VISIBLE, card("Weekly").recurrenceRule.getVisibility());
        assertTrue(card("Weekly").recurrenceRule.getText().length() > 0);
        assertEquals(app.getColor(R.color.task_card_title_completed_color),
                card("Done one").title.getCurrentTextColor());
        assertEquals(app.getColor(R.color.task_card_title_uncompleted_color),
                card("Photo").title.getCurrentTextColor());
        // Two columns: the first two cards sit side by side
        View first = grid.getChildAt(0);
        View second = grid.getChildAt(1);
        // Equal tops and a gap between the first card's right edge and the second card's left edge
        // show two columns.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() > first.getRight());
    }

    @Test
    public void tapOnCallLaterCardAsksPermissionThenCalls() {
        LaterCallbackData callback = new LaterCallbackData();
        // The callback's action, data and package are serialized by toString into later_callback.
        // Tapping the card is expected to rebuild the intent from them.
        callback.put("later_back_action", Intent.ACTION_CALL);
        callback.put("later_back_data", "tel:5550100");
        callback.put("later_back_package", "com.teltario.contacts");
        ContentValues values = values("Call Ann", 1, 0);
        values.put("later_package_name", "com.teltario.contacts");
        values.put("later_callback", callback.toString());
        long id = ContentUris.parseId(app.getContentResolver().insert(TaskInfo.CONTENT_URI, values));
        // Without a matching activity, the ACTION_CALL intent would not resolve.
        installDialer();
        openCardTab();

        tap(card("Call Ann"));
        // The request code is derived from the task id. For example, id 1 gives 1 × 2309 + 102 =
        // 2411.
        assertEquals((int) id * 2309 + 102,
                shadowOf(controller.get()).getLastRequestedPermission().requestCode);
        // The permission dialog opens, not the call
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS,
                shadowOf(controller.get()).getNextStartedActivity().getAction());

        // With the permission granted, the same tap starts the call directly.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        tap(card("Call Ann"));
        Intent call = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550100"), call.getData());
        runSaveService();
        // Placing the call is expected to mark the task completed as well.
        assertEquals(1, column(id, "completed"));
    }

    @Test
    public void cardButtonsEditCompleteAndMarkImportant() {
        long id = insert("Buttons", 5, 0, null, null);
        openCardTab();
        card("Buttons").editButton.performClick();
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EditTaskActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getLongExtra("task_id", -1));

        // Both clicks queue save requests, and one runSaveService runs them together. Importance
        // is expected to be 2 after one click.
        card("Buttons").completeCheckbox.performClick();
        card("Buttons").importanceButton.performClick();
        runSaveService();
        assertEquals(1, column(id, "completed"));
        assertEquals(2, column(id, "importance"));
    }

    @Test
    public void swipeAndUndoGiveTheTaskBack() {
        long local = insert("Local", 5, 0, null, null);
        ContentValues synced = values("Synced", 5, 0);
        // A sync_id makes this the synced variant, so undo is checked for both a local and a
        // synced task.
        synced.put("sync_id", "remote-1");
        long syncedId = ContentUris.parseId(app.getContentResolver().insert(TaskInfo.CONTENT_URI, synced));
        // Read before the swipe, so undo can be checked for restoring the full value.
        long laterTime = column(local, "later_time");
        openCardTab();

        for (String title : new String[] {"Local", "Synced"}) {
            swipe(card(title));
            runSaveService();
            assertNull(card(title));
            // The undo toast is a PopupWindow, taken as the latest popup shown.
            PopupWindow toast = shadowOf(app).getLatestPopupWindow();
            assertTrue(toast.isShowing());
            toast.getContentView().findViewById(R.id.undo_button).performClick();
            runSaveService();
            assertNotNull(title, card(title));
        }
        assertEquals(0, column(local, "completed"));
        assertEquals(0, column(syncedId, "completed"));
        // Millisecond times come back whole, not cut to 32 bits
        assertEquals(laterTime, column(local, "later_time"));
    }

    // ---- helpers

    private ContentValues values(String title, int type, int completed) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("task_type", type);
        values.put("completed", completed);
        // All test tasks go to mailbox 2. Their later time lies five minutes in the past.
        values.put("mailbox_id", 2L);
        values.put("later_time", System.currentTimeMillis() - 5 * 60000L);
        return values;
    }

    private long insert(String title, int type, int completed, String rrule, byte[] image) {
        ContentValues values = values(title, type, completed);
        if (rrule != null) {
            // A recurrence rule is stored together with a start date.
            values.put("rrule", rrule);
            values.put("start_date", System.currentTimeMillis());
        }
        // A null image is put explicitly, which leaves the column null.
        values.put("image", image);
        return ContentUris.parseId(app.getContentResolver().insert(TaskInfo.CONTENT_URI, values));
    }

    private long column(long id, String column) {
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(TaskInfo.CONTENT_URI, id),
                new String[] {column}, null, null, null)) {
            // Returns -1 when the task row no longer exists. Every column read is returned as a
            // long.
            return c.moveToFirst() ? c.getLong(0) : -1;
        }
    }

    /** A dialer that takes ACTION_CALL for tel: numbers. */
    private void installDialer() {
        ComponentName dialer = new ComponentName("com.teltario.contacts", "com.teltario.contacts.Dialer");
        // addActivityIfNotPresent returns the activity's info, which is marked exported so that it
        // can receive other apps' intents.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer).exported = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_CALL);
        // Implicit startActivity intents carry CATEGORY_DEFAULT, so a filter without it would not
        // match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tel");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, filter);
    }

    private void openCardTab() {
        // setup() runs create, start, resume and visible, so the grid exists before the tab
        // switch.
        controller = Robolectric.buildActivity(TaskActivity.class).setup();
        ((TabHost) controller.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        settle();
    }

    private StaggeredGridView grid() {
        return controller.get().findViewById(R.id.task_staggered_grid_view);
    }

    private ViewHolder card(String title) {
        StaggeredGridView grid = grid();
        for (int i = 0; i < grid.getChildCount(); i++) {
            // The footer has no ViewHolder tag, and children with alpha 0 are skipped, so a card
            // that has been swiped out counts as absent. The method returns null when no card
            // matches.
            Object tag = grid.getChildAt(i).getTag();
            if (tag instanceof ViewHolder && grid.getChildAt(i).getAlpha() > 0
                    && title.equals(((ViewHolder) tag).title.getText().toString())) {
                return (ViewHolder) tag;
            }
        }
        return null;
    }

    private void tap(ViewHolder card) {
        int[] at = center(card);
        // Both events share downTime t and lie 50 ms apart, short enough to be a tap.
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, at[0], at[1]);
        touch(t, t + 50, MotionEvent.ACTION_UP, at[0], at[1]);
        settle();
    }

    private void swipe(ViewHolder card) {
        int[] at = center(card);
        View cardView = card.selectorOverlay;
        long t = SystemClock.uptimeMillis();
        touch(t, t, MotionEvent.ACTION_DOWN, at[0], at[1]);
        // Ten moves, 10 ms apart, each a tenth of the card width further right, then an up event
        // at the full width after 110 ms.
        for (int i = 1; i <= 10; i++) {
            touch(t, t + i * 10, MotionEvent.ACTION_MOVE, at[0] + i * cardView.getWidth() / 10, at[1]);
        }
        touch(t, t + 110, MotionEvent.ACTION_UP, at[0] + cardView.getWidth(), at[1]);
        settle();
    }

    private int[] center(ViewHolder card) {
        int[] at = new int[2];
        card.selectorOverlay.getLocationOnScreen(at);
        // The x coordinate is the overlay's horizontal centre. The y coordinate is half of the
        // title's bottom below the overlay's top, which is a point inside the card.
        return new int[] {at[0] + card.selectorOverlay.getWidth() / 2, at[1] + card.title.getBottom() / 2};
    }

    /** Screen coordinates as raw ones (which the swipe listener reads), local ones for the grid. */
    private void touch(long down, long time, int action, int x, int y) {
        int[] grid = new int[2];
        grid().getLocationOnScreen(grid);
        MotionEvent event = MotionEvent.obtain(down, time, action, x, y, 0);
        event.offsetLocation(-grid[0], -grid[1]);
        grid().dispatchTouchEvent(event);
        // Idling 10 ms per event advances the looper clock along with the events' timestamps.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    /** Runs the save requests the screen started, then lets loaders and the grid catch up. */
    private void runSaveService() {
        TestSupport.runSaveService();
        settle();
    }

    private static void settle() {
        // Three rounds of 200 ms let chained work settle: a save callback, the loader reload it
        // triggers, and the grid layout after it.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
    }
}
