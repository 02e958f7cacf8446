package com.teltario.task;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.task.activity.TaskActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: runs TaskApplication and the launcher TaskActivity in Robolectric
 * and prints the text the screen shows, view by view.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @Test
    public void startShowsMainScreen() {
        Activity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        StringBuilder screen = new StringBuilder();
        screen.append("Title: ").append(activity.getActionBar() == null ? "" : activity.getActionBar().getTitle()).append('\n');
        print(activity.getWindow().getDecorView(), 0, screen);
        System.out.println("=== TaskActivity ===\n" + screen);
        assertTrue(screen.toString().contains(activity.getString(R.string.normal_tab_button_text)));
    }

    private static void print(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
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
