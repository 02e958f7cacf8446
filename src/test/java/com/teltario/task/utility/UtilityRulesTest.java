/*
 * Runs ContentQueryHelper, PreferenceHelper, TaskUtils and RecurrenceUtils against real provider
 * rows and preferences. The cases are the query helpers with selection, sort order and column
 * index, values kept in a named preference file, reopening a completed task, the permission and
 * URL rules, and UTC formatting under a non-UTC default zone.
 */
package com.teltario.task.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.pm.PackageManager;

import com.teltario.provider.TaskInfo;
import com.teltario.task.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

/** Utility rules no screen reaches today, run on the app's own provider and preferences. */
@RunWith(RobolectricTestRunner.class)
public class UtilityRulesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void queryHelpersKeepSelectionSortOrderAndColumn() {
        TestSupport.insertTask("Alpha", 1, 0, 1);
        // Beta is inserted last, so it has the highest _id and comes first under "_id DESC".
        long b = TestSupport.insertTask("Beta", 1, 1, 2);
        String[] byId = {String.valueOf(b)};
        // Projection index 1 is completed. With _id DESC the first row is Beta, whose completed
        // value is 1.
        assertEquals(Long.valueOf(1), ContentQueryHelper.queryLongOr(app, TaskInfo.CONTENT_URI,
                new String[] {"importance", "completed"}, null, null, "_id DESC", 1, -1L));
        assertEquals(Integer.valueOf(1), ContentQueryHelper.queryInt(app, TaskInfo.CONTENT_URI,
                new String[] {"completed"}, "_id=?", byId, null, 0, -1));
        // Column 0 is title, and with _id DESC the first row is Beta.
        assertEquals("Beta", ContentQueryHelper.queryString(app, TaskInfo.CONTENT_URI,
                new String[] {"title"}, null, null, "_id DESC", 0));
        // Returns every projected column of the row matched by _id as a string, so Beta's
        // importance of 2 comes back as "2".
        assertArrayEquals(new String[] {"Beta", "2"}, ContentQueryHelper.queryStrings(app, TaskInfo.CONTENT_URI,
                new String[] {"title", "importance"}, "_id=?", byId));
    }

    @Test
    public void namedPreferenceFileKeepsValueAndDefaults() {
        // All four calls pass the file name "named". "missing" is never written, so both defaults
        // come back.
        PreferenceHelper.putBoolean(app, "flag", false, "named");
        assertFalse(PreferenceHelper.getBoolean(app, "flag", true, "named"));
        assertTrue(PreferenceHelper.getBoolean(app, "missing", true, "named"));
        assertEquals(5L, PreferenceHelper.getLong(app, "missing", 5L, "named"));
    }

    @Test
    public void taskUtilsRules() {
        long id = TestSupport.insertTask("Done", 1, 1, 1);
        // markTaskCompleted is called with false on a row stored as completed. The query runs only
        // after runSaveService, and it must then read 0.
        TaskUtils.markTaskCompleted(app, (int) id, false);
        TestSupport.runSaveService();
        assertEquals(Long.valueOf(0), ContentQueryHelper.queryLong(app, ContentUris.withAppendedId(TaskInfo.CONTENT_URI, id),
                new String[] {"completed"}, null, null, null, 0));
        // One denied entry among the results is enough to make the answer false.
        assertFalse(TaskUtils.isAllGranted(
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}));
        assertEquals("example.com", TaskUtils.encodeUrl("example.com"));
    }

    @Test
    public void utcTimeIsWrittenInUtc() {
        TimeZone zone = TimeZone.getDefault();
        // At +09:00 the local time would be 12:04:05. The expected 030405Z shows the formatter
        // writes the UTC fields. The finally block restores the JVM-wide default for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
        try {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear() zeroes the milliseconds and any fields not set on the next line.
            c.clear();
            c.set(2026, Calendar.JANUARY, 2, 3, 4, 5);
            assertEquals("20260102T030405Z", RecurrenceUtils.formatUtcTime(c));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
