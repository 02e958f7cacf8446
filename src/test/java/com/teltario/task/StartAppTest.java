/*
 * Seeds tasks, launches the main screen, prints its visible text and then asserts that two string
 * resources appear in it.
 */
package com.teltario.task;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.provider.TaskInfo;
import com.teltario.task.activity.TaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The README's start command: runs TaskApplication and the launcher TaskActivity in Robolectric
 * and prints the text the screen shows, view by view (the closed side-menu drawer included). The
 * system property "tasks" (titles separated by ';') is inserted into "My Reminder" first.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void startShowsMainScreen() {
        // AsyncTask instances run inline on the calling thread, so the loaders have delivered
        // before the screen is read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // With no property the split gives one empty string, which the blank check skips; "a; ;b"
        // inserts "a" and "b".
        for (String title : System.getProperty("tasks", "").split(";")) {
            if (!title.trim().isEmpty()) {
                ContentValues values = new ContentValues();
                values.put("title", title.trim());
                values.put("mailbox_id", 1);
                RuntimeEnvironment.getApplication().getContentResolver().insert(TaskInfo.CONTENT_URI, values);
            }
        }
        ActivityController<TaskActivity> controller = Robolectric.buildActivity(TaskActivity.class).setup();
        // Runs the main-looper work that setup posted, so the lists are filled before printing.
        ShadowLooper.idleMainLooper();
        Activity activity = controller.get();
        StringBuilder screen = new StringBuilder();
        print(activity.getWindow().getDecorView(), 0, screen);
        System.out.println("=== TaskActivity ===\n" + screen);
        // The activity is torn down before the asserts, which only check the text already
        // captured.
        controller.pause().stop().destroy();
        assertTrue(screen.toString().contains(activity.getString(R.string.normal_tab_button_text)));
        assertTrue(screen.toString().contains(activity.getString(R.string.filter_todo)));
    }

    /**
     * Depth-first walk that indents two spaces per level.
     */
    private static void print(View view, int depth, StringBuilder out) {
        // A GONE view is skipped with its whole subtree; INVISIBLE views are still printed.
        if (view.getVisibility() == View.GONE) {
            return;
        }
        // An empty TextView adds no line, but if it is also a ViewGroup its children are still
        // visited.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            for (int i = 0; i < depth; i++) {
                out.append("  ");
            }
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}
