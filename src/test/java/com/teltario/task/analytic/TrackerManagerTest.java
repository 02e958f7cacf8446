/*
 * Checks TrackerManager's hits by reading what it logs under the tag "GAv4" and matching
 * substrings of each logged hit. resetStatics, hits and hasHit are static so that CdnCheckTest can
 * use them too. Setup clears the cached tracker before turning on the analytics system setting, so
 * that the next tracker is built with the setting present. One test checks the once-per-day gate
 * on the daily report, and the other checks that turning the setting off stops events from the
 * existing tracker.
 */
package com.teltario.task.analytic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.Settings;

import com.teltario.provider.Mailbox;
import com.teltario.provider.TaskInfo;
import com.teltario.task.utility.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Events and the daily report through TrackerManager, with the vendor analytics setting on. */
@RunWith(RobolectricTestRunner.class)
public class TrackerManagerTest {
    private Application app;

    /**
     * Drops the tracker TaskApplication made before the vendor setting existed: whether the
     * setting exists is read only when the tracker is made.
     */
    public static void resetStatics() throws Exception {
        // Clears the private static field instance, so the next call rebuilds the tracker. A
        // renamed field makes this throw.
        Field field = TrackerManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The hits the Google Analytics stand-in wrote to the log. */
    public static List<String> hits() {
        List<String> ret = new ArrayList<>();
        // Collects every log message under that tag, in logged order. Each message is one hit's
        // parameter string.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
            ret.add(item.msg);
        }
        return ret;
    }

    /**
     * Returns true when a single hit contains every part, in any order. With no parts, it returns
     * true as soon as any hit exists.
     */
    public static boolean hasHit(String... parts) {
        for (String hit : hits()) {
            boolean all = true;
            for (String p : parts) {
                // &= keeps scanning the remaining parts once one misses. The result is the same,
                // only without an early exit.
                all &= hit.contains(p);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetStatics();
        // Set after the reset, so the tracker built on first use finds the setting present.
        Settings.System.putInt(app.getContentResolver(), TrackerManager.analyticsSettingKey, 1);
    }

    private void task(long mailboxId, String title, String laterPackage) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("mailbox_id", mailboxId);
        // A null package leaves the task unrelated to any app, which gives the app-related count
        // of 1 below.
        v.put("later_package_name", laterPackage);
        app.getContentResolver().insert(TaskInfo.CONTENT_URI, v);
    }

    @Test
    public void dailyReportSendsCountsAndSettingsOncePerDay() {
        long mailboxId;
        // Takes the mailbox with the lowest _id. It must already exist, because moveToFirst is not
        // checked.
        try (Cursor c = app.getContentResolver().query(Mailbox.CONTENT_URI,
                new String[] {"_id"}, null, null, "_id")) {
            c.moveToFirst();
            mailboxId = c.getLong(0);
        }
        task(mailboxId, "milk", null);
        task(mailboxId, "call back", "com.android.dialer");
        // The stored "10" is expected back in the report as "10 minutes".
        PreferenceHelper.putString(app, "preferences_default_snooze_time", "10");

        TrackerManager.sendDailyReport(app);

        assertTrue(hits().toString(), hasHit("&tid=UA-XXXXXXXX-3", "&ea=daily report"));
        assertTrue(hasHit("&ea=total task count", "&el=2"));
        assertTrue(hasHit("&ea=local task count", "&el=2"));
        assertTrue(hasHit("&ea=total app-related task count", "&el=1"));
        assertTrue(hasHit("&ea=snooze time", "&el=10 minutes"));
        assertTrue(hasHit("&ec=account folders", "&ea=1", "&el=2"));
        assertTrue(hasHit("&ea=google sync in settings (everyday)", "&el=disable"));

        // A second report in the same run must send no new hits at all.
        int sent = hits().size();
        TrackerManager.sendDailyReport(app);
        assertEquals(sent, hits().size());
    }

    @Test
    public void eventsStopWhenTheVendorSettingIsOff() {
        // The first argument, 90000 ms, is expected as 1.5 minutes in the hit.
        TrackerManager.sendEditTaskEvent(app, 90000, 4, 7, 2);
        assertTrue(hasHit("&tid=UA-XXXXXXXX-6", "&ea=edit task duration", "&el=1.5 minutes"));
        assertTrue(hasHit("&ea=importance", "&el=high"));

        // Only the value changes here and the tracker is not reset, so the value is read again for
        // each event.
        Settings.System.putInt(app.getContentResolver(), TrackerManager.analyticsSettingKey, 0);
        int sent = hits().size();
        TrackerManager.sendAppRelatedClick(app, "com.android.chrome", 129600000L);
        assertEquals(sent, hits().size());
    }
}
