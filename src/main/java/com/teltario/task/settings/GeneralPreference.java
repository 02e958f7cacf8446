/*
 * Builds the general settings page from R.xml.general_preferences and attaches behaviour to three
 * entries. The theme colour picker is seeded with the palette and the current colour and reports
 * back through setSelectedColor. The Google sync switch stores the choice and starts
 * EnableSyncService. The rate-us entry opens the market page.
 */
package com.teltario.task.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.teltario.task.R;
import com.teltario.task.syncadapter.EnableSyncService;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskUtils;

/**
 * The general settings page: theme colour, font size, alerts, alert tone, default snooze,
 * complete-later tasks, Google sync and "rate us". SettingActivity restarts TaskActivity when this
 * page is left, so a new theme colour applies there.
 */
public class GeneralPreference extends NewBadgePreferenceFragment
        implements ColorPickerPreference.ColorSelectedListener {

    static final String KEY_THEME_COLOR = "preferences_theme_color";
    static final String KEY_GOOGLE_TASK_SYNC = "preferences_google_task_sync_enabled";
    static final String KEY_RATE_US = "preferences_rate_us";

    /**
     * Stores the defaults of every preference on this page that has not been set yet, e.g. the
     * alert tone AlertService and RingtoneActivity read.
     */
    public static void setDefaultValues(Context context) {
        // With readAgain false, this applies the defaults only once; later calls do nothing.
        PreferenceManager.setDefaultValues(context, R.xml.general_preferences, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before the findPreference calls below, which find nothing until the XML
        // is loaded.
        addPreferencesFromResource(R.xml.general_preferences);

        ColorPickerPreference themeColor = (ColorPickerPreference) findPreference(KEY_THEME_COLOR);
        themeColor.setColorPalette(getResources().getIntArray(R.array.theme_colors_primary));
        themeColor.setColor(TaskUtils.getThemeColor(getActivity()));
        themeColor.setConfiguration(getResources());
        themeColor.setColorSelectedListener(this);

        findPreference(KEY_GOOGLE_TASK_SYNC).setOnPreferenceChangeListener(
                new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Same as the first-use prompt: the choice is made, EnableSyncService applies it.
                PreferenceHelper.editor(getActivity())
                        .putBoolean("first_use_do_it_later", true)
                        .putBoolean(KEY_GOOGLE_TASK_SYNC, (Boolean) newValue).commit();
                getActivity().startService(new Intent(getActivity(), EnableSyncService.class));
                // Returning true lets the switch keep and persist newValue as well.
                return true;
            }
        });

        findPreference(KEY_RATE_US).setOnPreferenceClickListener(
                new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Runs the base fragment's click handling before the market page opens.
                GeneralPreference.this.onPreferenceClick(preference);
                TaskUtils.openMarketPage(getActivity(), true);
                return true;
            }
        });
    }

    /**
     * ColorPickerPreference stores nothing itself; the picked colour is kept here for
     * TaskUtils.getThemeColor.
     */
    @Override
    public void setSelectedColor(int color) {
        // Stored under the same key the preference uses.
        PreferenceHelper.putInt(getActivity(), KEY_THEME_COLOR, color);
    }
}
