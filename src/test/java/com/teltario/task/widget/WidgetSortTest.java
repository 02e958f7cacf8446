/*
 * Checks that the widget's list reloads when the app's sort mode or its task data change.
 * RecordingWidgetManager keeps the widget ids of each notifyAppWidgetViewDataChanged call for
 * widget_list in a static list, which a test clears just before the step it measures. Calling
 * factory.onDataSetChanged afterwards plays the host's part. The sort test reaches the overflow
 * menu through private controller fields, and settle idles the main looper so chained posts
 * complete.
 */
package com.teltario.task.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.appwidget.AppWidgetManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.RemoteViewsService;

import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.activity.OverflowMenu;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskActivityController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * A new sort mode or a task change in the app reaches the widget: TaskFactory asks the host to reload, rows come in
 * the new order and follow the change.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetSortTest.RecordingWidgetManager.class)
public class WidgetSortTest {
    /** Robolectric's manager drops notifyAppWidgetViewDataChanged: record it, as the host would act on it. */
    @Implements(AppWidgetManager.class)
    public static class RecordingWidgetManager extends ShadowAppWidgetManager {
        /**
         * Static, so it outlives a single test; each test clears it before the step it checks.
         * Calls for any view other than widget_list are not recorded.
         */
        static final List<int[]> reloads = new ArrayList<int[]>();

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int[] appWidgetIds, int viewId) {
            if (viewId == R.id.widget_list) {
                reloads.add(appWidgetIds);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void sortDialogReloadsTheWidgetInTheNewOrder() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Apples has importance 2 and Zebra 0. The default order puts Apples first, and title
        // descending puts Zebra first, so each mode gives a different order.
        long apples = insert("Apples", 2);
        long zebra = insert("Zebra", 0);
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(TaskAppWidgetProvider.class, R.layout.task_widget);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(TaskAppWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onDataSetChanged();
        assertTrue(row(factory, apples) < row(factory, zebra)); // default mode: importance first

        ActivityController<TaskActivity> c = Robolectric.buildActivity(TaskActivity.class).setup();
        settle();
        // Overflow menu, then its "sort" entry, as MainScreenTest opens it.
        Object page = field(TaskActivity.class, c.get(), "pageController");
        shadowOf(c.get()).clickMenuItem(R.id.menu_more_option);
        settle();
        List<?> items = (List<?>) field(TaskActivityController.class, page, "overflowMenuItems");
        ((AdapterView.OnItemClickListener) field(TaskActivityController.class, page, "overflowItemListener"))
                .onItemClick(null, null, items.indexOf(OverflowMenu.SORTING), 0);
        settle();
        DialogFragment dialog = (DialogFragment) c.get().getFragmentManager().findFragmentByTag("sort_dialog_fragment_tag");
        // Cleared just before the choice, so only reloads caused by the sort remain and the assert
        // can demand exactly one.
        RecordingWidgetManager.reloads.clear(); // task changes reload it too
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 4, 4); // title, descending
        settle();
        // The count is taken after pause, stop and destroy, so any reload sent during them is
        // included. There must still be exactly one.
        c.pause().stop().destroy();

        assertEquals(1, RecordingWidgetManager.reloads.size());
        assertArrayEquals(new int[] {widgetId}, RecordingWidgetManager.reloads.get(0));
        factory.onDataSetChanged();
        assertTrue(row(factory, zebra) < row(factory, apples));
    }

    @Test
    public void taskChangesInTheAppReloadTheWidgetRows() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        int widgetId = shadowOf(AppWidgetManager.getInstance(app)).createWidget(TaskAppWidgetProvider.class, R.layout.task_widget);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(TaskAppWidgetService.class)
                .onGetViewFactory(new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onDataSetChanged();
        // The baseline includes rows that already existed, so later counts are relative to it.
        int rows = factory.getCount();
        RecordingWidgetManager.reloads.clear();

        long added = insert("Water plants", 1); // the provider broadcasts TASK_INFO_CHANGED
        settle();
        // get(0) throws if no reload was recorded, so this also checks that a reload happened at
        // all.
        assertArrayEquals(new int[] {widgetId}, RecordingWidgetManager.reloads.get(0));
        factory.onDataSetChanged(); // the host's answer to the reload
        assertEquals(rows + 1, factory.getCount());
        // row throws an AssertionError if the task is missing, so this call alone checks that the
        // new task is listed.
        row(factory, added);

        RecordingWidgetManager.reloads.clear();
        ContentValues done = new ContentValues();
        done.put("completed", 1);
        app.getContentResolver().update(ContentUris.withAppendedId(TaskInfo.CONTENT_URI, added), done, null, null);
        settle();
        assertFalse(RecordingWidgetManager.reloads.isEmpty());
        factory.onDataSetChanged();
        // The completed task drops out of the widget, so the count returns to the baseline.
        assertEquals(rows, factory.getCount());
    }

    private long insert(String title, int importance) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("importance", importance);
        v.put("mailbox_id", 1L);
        return ContentUris.parseId(app.getContentResolver().insert(TaskInfo.CONTENT_URI, v));
    }

    /**
     * A linear search by id that throws when the id is missing, rather than returning -1, so the
     * position comparisons never use a missing row.
     */
    private static int row(RemoteViewsService.RemoteViewsFactory factory, long id) {
        for (int i = 0; i < factory.getCount(); i++) {
            if (factory.getItemId(i) == id) {
                return i;
            }
        }
        throw new AssertionError("task " + id + " not in the widget");
    }

    private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Three passes also run messages posted while earlier ones were being handled. Chains deeper
     * than that would still be pending.
     */
    private static void settle() {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
        }
    }
}
