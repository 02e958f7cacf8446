/*
 * Gates analytics events behind device and user settings and routes them to per-name trackers.
 * getInstance keeps one shared instance and, on every call, rebuilds a set of flag bits from a
 * Settings.System value, build properties and a region check, then derives enabled from them; each
 * public entry point calls it first, so the setting is reread before every send. Trackers are
 * created lazily per TrackerName and cached. sendDailyReport sends a batch of task counts, widget
 * use, preferences and last selections, and skips it when the day of year stored after the last
 * enabled batch matches today.
 */
package com.teltario.task.analytic;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.teltario.task.activity.SortDialogFragment;
import com.teltario.task.reflect.AnalyticsSettings;
import com.teltario.task.reflect.SystemProperties;
import com.teltario.task.sync.TaskSync;
import com.teltario.task.utility.AsusDeviceUtils;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public final class TrackerManager {
    /**
     * Both properties are read once, at class initialization, so later changes to them have no
     * effect until the process restarts.
     */
    private static final boolean debuggable = SystemProperties
            .getBoolean("ro.debuggable", false);
    private static final boolean monkeyMode = SystemProperties.getBoolean("debug.monkey",
            false);
    public static final String analyticsSettingKey = AnalyticsSettings.asusAnalyticsKey;
    /**
     * One tracker per TrackerName, filled by getTracker and held by the single instance.
     */
    HashMap<TrackerName, AnalyticsTracker> trackers = new HashMap<TrackerName, AnalyticsTracker>();
    private static final String TAG = "TrackerManager";

    private TrackerManager() {
    }

    /**
     * Returns the cached tracker for trackerId, creating an AnalyticsUtils with the caller's
     * context on first use; later calls reuse it whatever context they pass.
     */
    private AnalyticsTracker getTracker(Context context, TrackerName trackerId) {
        AnalyticsTracker t = trackers.get(trackerId);
        if (t == null) {
            t = new AnalyticsUtils(context, trackerId);
            trackers.put(trackerId, t);
        }
        return t;
    }

    /**
     * Latest per-account-type counts from sendDailyReport; by the event labels, index 0 is local,
     * 1 google and 2 exchange.
     */
    private static int[] taskCounts = null;
    /**
     * Bits of mFlags: INITIALIZED, SETTINGS_PROVIDER_FOUND, ENG_BUILD and MY_FAVORITE are set once
     * at first initialization, while ANALYTICS_ENABLED and MONKEY_MODE are cleared and recomputed
     * on every getInstance call.
     */
    private static final int FLAG_INITIALIZED = 0x1;
    private static final int FLAG_SETTINGS_PROVIDER_FOUND = 0x2;
    private static final int FLAG_ANALYTICS_ENABLED = 0x4;
    private static final int FLAG_ENG_BUILD = 0x8;
    private static final int FLAG_MONKEY_MODE = 0x10;
    private static final int FLAG_MY_FAVORITE = 0x20;

    private static TrackerManager instance = null;

    /**
     * Result of the last getInstance evaluation; read only through isEnabled.
     */
    private boolean enabled = false;

    private int mFlags = 0;

    public final boolean isEnabled(Context context) {
        // Returns false until a getInstance call has set FLAG_INITIALIZED, and whenever
        // shouldShowCtaDialog is true, which overrides the cached value.
        if ((mFlags & FLAG_INITIALIZED) == 0) {
            TaskLog.warn(TAG, "Flags not initialized before calling getters.");
            return false;
        } else if (AsusDeviceUtils.shouldShowCtaDialog(context)) {
            return false;
        } else {
            return enabled;
        }
    }

    public static TrackerManager getInstance(Context context) {
        // Creates the one instance on first call; every call then re-evaluates the flags below.
        if (TrackerManager.instance == null) {
            TrackerManager.instance = new TrackerManager();
        }

        TrackerManager t = TrackerManager.instance;

        ContentResolver resolver = context.getApplicationContext()
                .getContentResolver();
        // if not initialized
        if ((t.mFlags & FLAG_INITIALIZED) == 0) {
            TaskLog.debug(TAG, "Initializing flags...");
            // initialize all flags.
            t.mFlags = 0;
            try {
                Settings.System.getInt(resolver, TrackerManager.analyticsSettingKey);
                t.mFlags = t.mFlags | FLAG_SETTINGS_PROVIDER_FOUND;
            } catch (Settings.SettingNotFoundException e) {
                TaskLog.debug(TAG, "Cannot find Analytics preference in Settings");
            }

            if (debuggable) {
                TaskLog.debug(TAG, "ro.debuggable is true");
                t.mFlags = t.mFlags | FLAG_ENG_BUILD;
            }

            // Set by default and removed only when checkCnSku is true; without it enabled stays
            // false.
            t.mFlags = t.mFlags | FLAG_MY_FAVORITE;

            // For CN SKU, disable Analytics.
            if (AsusDeviceUtils.checkCnSku()) {
                TaskLog.debug(TAG, "Analytics not allowed in " + AsusDeviceUtils.SYSPROP_ASUS_SKU + "SKU");
                t.mFlags = t.mFlags & (~FLAG_MY_FAVORITE);
            }

            // Set last, so an exception during setup leaves the instance uninitialized and the
            // next call repeats the setup.
            t.mFlags = t.mFlags | FLAG_INITIALIZED;
        } else {
            // The mask 0x1|0x2|0x8|0x20 = 0x2B keeps the bits fixed at initialization and clears
            // ANALYTICS_ENABLED and MONKEY_MODE so they are recomputed below.
            TaskLog.debug(TAG, "Updating flags...");
            // update.
            t.mFlags &= FLAG_INITIALIZED
                    | FLAG_SETTINGS_PROVIDER_FOUND
                    | FLAG_ENG_BUILD
                    | FLAG_MY_FAVORITE;
        }

        // check.
        if ((t.mFlags & FLAG_SETTINGS_PROVIDER_FOUND) != 0) {
            // Only a stored value of exactly 1 turns analytics on; 0 or any other number leaves it
            // off.
            try {
                if (Settings.System.getInt(resolver, TrackerManager.analyticsSettingKey) == 1)
                    t.mFlags = t.mFlags | FLAG_ANALYTICS_ENABLED;
            } catch (Settings.SettingNotFoundException e) {
                // Settings is found during initialization, has never found being gone during update. Just throw exception
                throw new IllegalStateException("Settings found during initialization,but gone during update");
            }
        }

        // enabled needs MY_FAVORITE, SETTINGS_PROVIDER_FOUND and ANALYTICS_ENABLED set with
        // MONKEY_MODE clear: flags 0x1|0x2|0x4|0x20 = 0x27 give true, while the monkey property
        // adds 0x10 and gives false even when the setting is 1.
        if (monkeyMode) {
            t.mFlags = t.mFlags | FLAG_MONKEY_MODE;
        }

        // enabled.
        t.enabled = ((t.mFlags & FLAG_MY_FAVORITE) != 0)
                && ((t.mFlags & FLAG_MONKEY_MODE) == 0)
                && ((t.mFlags & FLAG_SETTINGS_PROVIDER_FOUND) != 0)
                && ((t.mFlags & FLAG_ANALYTICS_ENABLED) != 0);

        return TrackerManager.instance;
    }

    /**
     * Writes the preference only while analytics is enabled; otherwise the value is dropped, not
     * stored.
     */
    public static void putBoolItem(Context context, String key, boolean value) {
        TrackerManager manager = TrackerManager.getInstance(context);
        if (manager.isEnabled(context)) {
            PreferenceHelper.putBoolean(context, key, value);
        }
    }

    /**
     * Reads with default false, and returns false without reading while analytics is disabled.
     */
    private static boolean getBoolItem(Context context, String key) {
        TrackerManager manager = TrackerManager.getInstance(context);
        if (manager.isEnabled(context)) {
            return PreferenceHelper.getBoolean(context, key, false);
        } else {
            return false;
        }
    }

    /**
     * This and the next two entry points rebuild the flags through getInstance and do nothing
     * while analytics is disabled.
     */
    public static void startActivityTracking(Activity activity,
            TrackerName trackerId) {
        TrackerManager m = TrackerManager.getInstance(activity);
        if (m.isEnabled(activity)) {
            AnalyticsTracker t = m.getTracker(activity, trackerId);
            t.activityStart(activity);
        }
    }

    public static void stopActivityTracking(Activity activity,
            TrackerName trackerId) {
        TrackerManager m = TrackerManager.getInstance(activity);
        if (m.isEnabled(activity)) {
            AnalyticsTracker t = m.getTracker(activity, trackerId);
            t.activityStop(activity);
        }
    }

    /**
     * value is passed through as given; every caller in this class passes 0.
     */
    public static void sendEvent(Context context, TrackerName trackerId,
            String category, String action, String label, Long value) {
        TrackerManager m = TrackerManager.getInstance(context);
        if (m.isEnabled(context)) {
            AnalyticsTracker t = m.getTracker(context, trackerId);
            t.sendEvent(category, action, label, value);
        }
    }

    public static void sendDailyReport(Context context) {

        TaskLog.debug(TAG, "sendDailyReport");

        // Holds the day of year of the last batch sent while enabled.
        final String KEY_TASKS_DAILY_REPORT_DAY = "report_day";

        // While disabled prevDay stays 0, which never equals a day of year (1 to 366), so the
        // block runs but each sendEvent inside returns without sending.
        int prevDay = 0;
        TrackerManager m = TrackerManager.getInstance(context);
        if (m.isEnabled(context)) {
            prevDay = PreferenceHelper.getInt(context,
                    KEY_TASKS_DAILY_REPORT_DAY, 0);
        }

        // Days are compared by day of year alone, in the default time zone of
        // Calendar.getInstance.
        Calendar calendar = Calendar.getInstance();
        int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        if (prevDay != currentDay) {
            TaskLog.debug(TAG, "sendEvent");
            sendEvent(context, TrackerName.TRACKER_DAILY, "daily report", "daily report", "no label", 0l);

            // Kept in the static field; a null result skips the total and per-type events, but the
            // later-task count below is still sent.
            taskCounts = TaskSync.queryAccountTypeCounts(context);
            if (taskCounts != null) {
                int totalTask = 0;
                // Sums every entry, e.g. counts {3, 5, 2} give the label "10".
                for (int item : taskCounts) {
                    totalTask += item;
                }
                sendEvent(context, TrackerName.TRACKER_TASK_FOLDER_COUNT, "task statistics", "total task count", String.valueOf(totalTask), 0l);
            }

            sendEvent(context, TrackerName.TRACKER_TASK_FOLDER_COUNT, "task statistics", "total app-related task count", String.valueOf(TaskSync.countLaterTasks(context)), 0l);

            if (taskCounts != null) {
                // Each per-type count is sent only when non-zero, in the order index 0, 2, 1.
                if (taskCounts[0] != 0) {
                    sendEvent(context, TrackerName.TRACKER_TASK_FOLDER_COUNT, "task statistics", "local task count", String.valueOf(taskCounts[0]), 0l);
                }

                if (taskCounts[2] != 0) {
                    sendEvent(context, TrackerName.TRACKER_TASK_FOLDER_COUNT, "task statistics", "exchange task count", String.valueOf(taskCounts[2]), 0l);
                }

                if (taskCounts[1] != 0) {
                    sendEvent(context, TrackerName.TRACKER_TASK_FOLDER_COUNT, "task statistics", "google task count", String.valueOf(taskCounts[1]), 0l);
                }
            }

            // Both widget flags come through getBoolItem and read false while disabled; the
            // size-changed event is sent only when the widget flag is true.
            boolean isUsingWidget = getBoolItem(context, "key is using widget");
            if (isUsingWidget) {
                sendEvent(context, TrackerName.TRACKER_WIDGET, "widget usage", "is widget size changed", getBoolItem(context, "key is widget changed") ? "Changed" : "Unchanged", 0l);
            }
            sendEvent(context, TrackerName.TRACKER_WIDGET, "widget usage", "is using widget", Boolean.toString(isUsingWidget), 0l);

            String completedPreference = TaskSync.getCompletedPreference(context);
            if (completedPreference != null) {
                sendEvent(context, TrackerName.TRACKER_TASK_FOLDER_COUNT, "task statistics", "is delete completed task", completedPreference, 0l);
            }

            // The two alert flags map to labels in opposite ways: alerts default to true and
            // report Unchanged when true, while popup alerts default to false and report Changed
            // when true.
            sendEvent(context, TrackerName.TRACKER_SETTINGS, "settings", "is alert changed",
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_alerts", true) ? "Unchanged" : "Changed", 0l);

            sendEvent(context, TrackerName.TRACKER_SETTINGS, "settings", "is popup alert changed",
                    PreferenceManager.getDefaultSharedPreferences(context).getBoolean("preferences_alerts_popup_dialog", false) ? "Changed" : "Unchanged", 0l);

            // Snooze is read as a string with default "5", giving e.g. "5 minutes".
            sendEvent(context, TrackerName.TRACKER_SETTINGS, "settings", "snooze time",
                    String.format("%s %s", PreferenceManager.getDefaultSharedPreferences(context).getString("preferences_default_snooze_time", "5"), "minutes"), 0l);

            // Each row is an account id in column 0 and its folder count in column 1; the cursor is
            // closed even if a send throws.
            Cursor folderSums = TaskSync.queryMailboxView(context);
            if (folderSums != null) {
                try {
                    while (folderSums.moveToNext()) {
                        String subFolderCountTitle = folderSums.getString(0);
                        String subFolderCount = String.valueOf(folderSums.getInt(1));
                        sendEvent(context, TrackerName.TRACKER_TASK_FOLDER_COUNT, "account folders", subFolderCountTitle, subFolderCount, 0l);
                    }
                } finally {
                    folderSums.close();
                }
            }

            // Sort mode is sent as its raw integer.
            int sortMode = SortDialogFragment.getSortMode(context);
            sendEvent(context, TrackerName.TRACKER_SORTING, "sorting behavior", "sort mode (everyday)", String.valueOf(sortMode), 0l);

            // record tab selection
            String selectionString;
            // Tab 0 maps to normal_tab and any other value to later_tab.
            int tabSelection = PreferenceHelper.getInt(context, "key_tab", 0);
            if (tabSelection == 0) {
                selectionString = "normal_tab";
            } else {
                selectionString = "later_tab";
            }
            sendEvent(context, TrackerName.TRACKER_LAST_SELECTION, "last selection", "tab selection", selectionString, 0l);
            // record filter selection
            int filterSelection = (int) PreferenceHelper.getLong(context, "key_filter", 0L);
            // The stored long is cast to int; 0, 1 and 2 name the filter, and any other value
            // falls back to "to do tasks", the same as 0.
            switch (filterSelection) {
                case 0:
                    selectionString = "to do tasks";
                    break;
                case 1:
                    selectionString = "completed tasks";
                    break;
                case 2:
                    selectionString = "all tasks";
                    break;
                default:
                    selectionString = "to do tasks";
                    break;
            }
            sendEvent(context, TrackerName.TRACKER_LAST_SELECTION, "last selection", "filter selection", selectionString, 0l);

            // record google sync enabled
            String enable = PreferenceHelper.getBoolean(context, "preferences_google_task_sync_enabled", false) ? "enable" : "disable";
            sendEvent(context, TrackerName.TRACKER_GOOGLE_SYNC, "google sync status", "google sync in settings (everyday)", enable, 0l);

            // Flags are rebuilt again, and the day is stored only if analytics is still enabled
            // after the batch; otherwise the next call compares against the day stored before.
            m = TrackerManager.getInstance(context);
            if (m.isEnabled(context)) {
                PreferenceHelper.putInt(context, KEY_TASKS_DAILY_REPORT_DAY, currentDay);
            }
        }
    }

    public static void sendAppRelatedClick(Context context, String app, long mseconds) {
        // Converts milliseconds to days with one decimal in US format, e.g. 129600000 / 86400000 =
        // 1.5, sent as "1.5 days".
        String stringDays = String.format(Locale.US, "%.1f %s", mseconds / 1.0f / (1000 * 60 * 60 * 24), "days");
        sendEvent(context, TrackerName.TRACKER_APP_RELATED, "app-related task click event", app, stringDays, 0l);
    }

    /**
     * Sends four events: duration in milliseconds is shown in minutes (90000 gives "1.5 minutes"),
     * the two lengths as plain numbers, and importance 2 as "high" with any other value as
     * "medium".
     */
    public static void sendEditTaskEvent(Context context, final long duration, long taskNotesLength, long taskDecodeLength, int taskImportant) {
        sendEvent(context, TrackerName.TRACKER_EDIT_TASK_FOLDER, "editTask Activity", "edit task duration", String.format(Locale.US, "%.1f %s", duration / 60000.0f, "minutes"), 0l);
        sendEvent(context, TrackerName.TRACKER_EDIT_TASK_FOLDER, "editTask Activity", "add task description length", String.valueOf(taskNotesLength), 0l);
        sendEvent(context, TrackerName.TRACKER_EDIT_TASK_FOLDER, "editTask Activity", "add task title length", String.valueOf(taskDecodeLength), 0l);
        sendEvent(context, TrackerName.TRACKER_EDIT_TASK_FOLDER, "editTask Activity", "importance", 2 == taskImportant ? "high" : "medium", 0l);
    }

    /**
     * Each constant carries an auto-track flag, a sample rate and a tracker id; only TRACKER_DAILY
     * sets auto-track true.
     */
    public enum TrackerName {

        TRACKER_DAILY(true, 1, "UA-XXXXXXXX-3"),
        TRACKER_APP_RELATED(false, 1, "UA-XXXXXXXX-7"),
        TRACKER_CLICK_VIEW(false, 1, "UA-XXXXXXXX-5"),
        TRACKER_EDIT_TASK_FOLDER(false, 1, "UA-XXXXXXXX-6"),
        TRACKER_RATE_US_CLICK(false, 100, "UA-XXXXXXXX-10"),
        TRACKER_SETTINGS(false, 1, "UA-XXXXXXXX-4"),
        TRACKER_TASK_FOLDER_COUNT(false, 1, "UA-XXXXXXXX-8"),
        TRACKER_WIDGET(false, 1, "UA-XXXXXXXX-9"),
        TRACKER_MANAGE_ACCOUNT(false, 1, "UA-XXXXXXXX-12"),
        TRACKER_LAST_SELECTION(false, 1, "UA-XXXXXXXX-11"),
        TRACKER_SORTING(false, 1, "UA-XXXXXXXX-13"),
        TRACKER_GOOGLE_SYNC(false, 1, "UA-XXXXXXXX-14"),
        TRACKER_INSTANT_UPDATE(false, 100, "UA-XXXXXXXX-15"),
        TRACKER_REPEAT_TASK(false, 1, "UA-XXXXXXXX-16"),
        TRACKER_ZEN_UI_FAMILY(false, 10, "UA-XXXXXXXX-17"),
        TRACKER_QUICK_ADD(false, 10, "UA-XXXXXXXX-18"),
        TRACKER_GTM_SEND_INTENT(false, 10, "UA-XXXXXXXX-19"),
        TRACKER_GTM_SEND_INTENT_DEBUG(false, 100, "UA-YYYYYYYY-1"),
        ;

        private boolean mAutoTrack;
        private double mSampleRate;
        private String mId;

        private TrackerName(boolean autoTrack, double sampleRate, String id) {
            mAutoTrack = autoTrack;
            mSampleRate = sampleRate;
            mId = id;
        }

        public final boolean isAutoTrack() {
            return mAutoTrack;
        }

        public final double getSampleRate() {
            return mSampleRate;
        }

        public final String getTrackerID() {
            return mId;
        }
    }
}
