/*
 * Drives the settings pages through SettingActivity the way the menu launch does, with an intent
 * naming one fragment and no header list, and then checks each stored value through the code that
 * reads it rather than through the preference widgets. The helper fragment finds whichever
 * PreferenceFragment is attached after flushing pending transactions. The helper click finds a
 * preference's row by identity, performs an item click and idles the main looper, so dialogs, page
 * swaps and started activities exist before the next assertion. The ringtone tests build
 * RingtoneActivity on its own, and one of them blocks AsyncTask's serial executor to control when
 * the picker's background work runs.
 */
package com.teltario.task.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.teltario.task.FeedbackReceiver;
import com.teltario.task.R;
import com.teltario.task.TaskApplication;
import com.teltario.task.TestSupport;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.font.FontScaleUtils;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.concurrent.Semaphore;

/** Settings opened as the overflow menu opens them, each value checked where its reader reads it. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Application app;

    @Before
    public void setUp() {
        // Robolectric gives each test a fresh application, which is why the ringtone test can
        // expect the install-time default value to be stored.
        app = RuntimeEnvironment.getApplication();
    }

    /** The intent activity/OpenSettingsRunnable builds. */
    private ActivityController<SettingActivity> open(Class<?> fragment) {
        // EXTRA_SHOW_FRAGMENT names the page and EXTRA_NO_HEADERS suppresses the headers list, so
        // the activity opens directly on that single fragment.
        Intent intent = new Intent(app, SettingActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, fragment.getName())
                .putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true);
        // setup() takes the activity through create, start and resume, so the fragment's view and
        // its ListView exist when this returns.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup();
    }

    private static PreferenceFragment fragment(SettingActivity activity) {
        // Fragment commits are asynchronous, so they are flushed first; otherwise a page just
        // swapped in by a click, such as About replacing General, would not be found yet.
        activity.getFragmentManager().executePendingTransactions();
        // Returns the first PreferenceFragment in the manager, so the later page checks rely on
        // each new page replacing the old one rather than being stacked beside it.
        for (android.app.Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof PreferenceFragment) {
                return (PreferenceFragment) f;
            }
        }
        throw new AssertionError("no preference page");
    }

    /** Clicks the row of preference {@code key} in the fragment's list. */
    private static void click(PreferenceFragment f, String key) {
        ListView list = f.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        Preference target = f.findPreference(key);
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter hands back Preference objects, so the row is matched by reference to the
            // instance findPreference returned; a key that is not on the page matches no row and
            // ends in the AssertionError.
            if (adapter.getItem(i) == target) {
                list.performItemClick(null, i, adapter.getItemId(i));
                // Idling the main looper runs whatever the click posted, such as a dialog, a
                // fragment transaction or an activity start, before the caller looks for it.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + key);
    }

    @Test
    public void generalPageStoresWhatItsReadersRead() {
        ActivityController<SettingActivity> controller = open(GeneralPreference.class);
        SettingActivity activity = controller.get();
        PreferenceFragment general = fragment(activity);
        assertTrue(general instanceof GeneralPreference);

        // Theme colour: the main screen's theme follows the stored colour.
        int[] colors = app.getResources().getIntArray(R.array.theme_colors_primary);
        ((ColorPickerPreference) general.findPreference("preferences_theme_color")).onColorSelected(colors[2]);
        // Index 2 of theme_colors_primary has to read back as the same int, and getThemeStyle has
        // to map that stored colour to the third light theme.
        assertEquals(colors[2], TaskUtils.getThemeColor(app));
        assertEquals(R.style.Theme_Task_Light_Three, TaskUtils.getThemeStyle(activity));

        // Font size: the third row is "Large" (1), applied to new screens, and the widget is told.
        click(general, "preferences_font_size");
        // The font-size list preference shows its choices in the latest dialog, and the view built
        // for position 2 is clicked to pick the third entry.
        ListView rows = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        rows.getAdapter().getView(2, null, rows).performClick();
        assertEquals("1", PreferenceHelper.getString(app, "preferences_font_size", null));
        // syncFontScale turns the stored "1" into a scale of 1.15, compared with a tolerance of
        // 0.001 because it is a float.
        assertEquals(1.15f, FontScaleUtils.syncFontScale(app), 0.001f);
        // Only the fact that some broadcast went out is checked, not its action or receiver.
        assertTrue(shadowOf(app).getBroadcastIntents().size() > 0);

        // Default snooze: SnoozeAlarmsService and the daily report read this key.
        click(general, "preferences_default_snooze_time");
        // Item 1 of the snooze choices is expected to store "10"; the "5" default passed to
        // getString would surface if nothing had been saved.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("10", PreferenceHelper.getString(app, "preferences_default_snooze_time", "5"));

        // Alert tone: the preference opens RingtoneActivity.
        click(general, "preferences_alerts_ringtone");
        // getNextStartedActivity removes the oldest started intent, so this call consumes the
        // picker and the call after finish() sees only the restart.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(RingtoneActivity.class.getName(), picker.getComponent().getClassName());

        // Leaving the page restarts the main screen in a new task so the theme applies.
        activity.finish();
        // No other call is made between finish() and this check, so the restart has to come from
        // the activity finishing.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(TaskActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void ringtonePickerOpensWithNothingChosenYetAndDoneStoresTheTone() {
        // Right after install the stored value is the default written by
        // GeneralPreference.setDefaultValues; AlertService reads the same key.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI.toString(),
                PreferenceHelper.getString(app, "preferences_alerts_ringtone", null));
        RingtoneActivity picker = Robolectric.buildActivity(RingtoneActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.ringtone_list);
        // ShadowMediaPlayer needs media info for every data source it is given; Uri.EMPTY is
        // registered with a duration of 100 ms and no preparation delay so that playing it can
        // proceed.
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(
                org.robolectric.shadows.util.DataSource.toDataSource(picker, Uri.EMPTY),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(100, 0));
        list.performItemClick(null, 0, 0); // "none"
        picker.onOptionsItemSelected(new RoboMenuItem(R.id.ringtone_done));
        // Choosing none and pressing Done stores an empty string rather than removing the key; the
        // null default passed here would show if the key were gone.
        assertEquals("", PreferenceHelper.getString(app, "preferences_alerts_ringtone", null));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void ringtonePickerWithNoToneStoredOpensOnTheDefaultAndLeavingStopsAToneStillQueued() throws Exception {
        // commit() writes synchronously, so the key is already absent when the picker is built on
        // the next line.
        PreferenceHelper.editor(app).remove("preferences_alerts_ringtone").commit();
        ActivityController<RingtoneActivity> controller = Robolectric.buildActivity(RingtoneActivity.class).setup();
        RingtoneActivity picker = controller.get();
        ListView list = picker.findViewById(R.id.ringtone_list);
        // With no value stored, the adapter's selection falls back to the system default
        // notification URI.
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, ((RingtoneAdapter) list.getAdapter()).getSelectUri());

        // The default tone is tapped and the screen left before the background thread gets to it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(picker, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        // The first task queued on the single-threaded SERIAL_EXECUTOR blocks on this zero-permit
        // semaphore, so work the click queues waits behind it until release.
        Semaphore busy = new Semaphore(0);
        AsyncTask.SERIAL_EXECUTOR.execute(busy::acquireUninterruptibly);
        // Row 1 is the default tone; its playback work is held on the blocked executor.
        list.performItemClick(null, 1, 1);
        // The picker is paused while its playback work is still queued and has not yet run.
        controller.pause();
        busy.release();
        // Releasing the semaphore lets the queued work run after the pause, and
        // awaitBackgroundWork waits until it has finished.
        TestSupport.awaitBackgroundWork();
        // mMediaPlayer is private, so reflection reads the player to check that it is not playing
        // even though its start request ran late.
        Field player = RingtoneActivity.class.getDeclaredField("mMediaPlayer");
        player.setAccessible(true);
        assertFalse(((MediaPlayer) player.get(picker)).isPlaying());
    }

    @Test
    public void eightTapsOnTheAppNameOpenTheDebugOptions() {
        SettingActivity general = open(GeneralPreference.class).get();
        click(fragment(general), "preferences_about"); // opens in place of the general page
        PreferenceFragment about = fragment(general);
        assertTrue(about instanceof AboutPreferenceFragment);
        // The About page shows "1.0" as the summary of version_number.
        assertEquals("1.0", about.findPreference("version_number").getSummary());
        assertNull(about.findPreference("preferences_debug_info"));
        // Each click idles the looper, so the eight taps are handled one at a time; the debug
        // entry is absent before them and expected after them.
        for (int i = 0; i < 8; i++) {
            click(about, "app_name");
        }
        assertNotNull(about.findPreference("preferences_debug_info"));

        click(about, "preferences_debug_info");
        PreferenceFragment debug = fragment(general);
        assertTrue(debug instanceof DebugInfoPreferences);
        // A single click is expected to set both the static TaskApplication.debugMode flag and the
        // stored preference.
        click(debug, "preferences_debug_mode");
        assertTrue(TaskApplication.debugMode);
        assertTrue(PreferenceHelper.getBoolean(app, "preferences_debug_mode", false));
        // debugMode is static and outlives this test's application, so it is reset by hand; the
        // reset does not run if an assertion above fails.
        TaskApplication.debugMode = false;
    }

    @Test
    public void feedbackOpensTheFeedbackSheet() {
        // The receiver is called directly with an empty intent and is expected to start a chooser
        // from the application context.
        new FeedbackReceiver().onReceive(app, new Intent());
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    }
}
