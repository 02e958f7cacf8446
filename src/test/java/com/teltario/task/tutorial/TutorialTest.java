/*
 * Opens TutorialActivity with a VIEW intent and walks its pager. The skip label has to read "done"
 * only on the last of three pages. A tap on it must store the tutorial flag as false and finish
 * the activity.
 */
package com.teltario.task.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.teltario.task.R;
import com.teltario.task.utility.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tutorial as the overflow menu starts it (ACTION_VIEW). */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void pagesThenSkipEndsTheTutorial() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class,
                new Intent(Intent.ACTION_VIEW).setClass(app, TutorialActivity.class)).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.pager);
        TextView skip = tutorial.findViewById(R.id.text_skip);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.skip), skip.getText().toString());
        // Index 2 is the last of the three pages counted above.
        pager.setCurrentItem(2);
        assertEquals(app.getString(R.string.done), skip.getText().toString());
        // Moving back to the first page makes the click below happen from the first page, not from
        // the last page where the label reads done.
        pager.setCurrentItem(0);

        // The default is true, so this passes whether the key is unset or already true. After the
        // click it must read false even with that default, which means false was really written.
        assertTrue(PreferenceHelper.getBoolean(app, "is_tutorial_display", true));
        skip.performClick();
        assertFalse(PreferenceHelper.getBoolean(app, "is_tutorial_display", true));
        assertTrue(tutorial.isFinishing());
    }
}
