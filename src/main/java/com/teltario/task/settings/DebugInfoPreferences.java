/*
 * Loads the debug info preferences and wires two checkboxes to runtime switches. The debug-mode
 * box sets the static TaskApplication.debugMode flag, and the strict-mode box passes its state to
 * TaskUtils.setStrictMode.
 */
package com.teltario.task.settings;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.teltario.task.R;
import com.teltario.task.TaskApplication;
import com.teltario.task.utility.TaskUtils;

/**
 * Shows debug info options that are
 * available only to developers
 */
public class DebugInfoPreferences extends PreferenceFragment {

    public static final String KEY_DEBUG_MODE = "preferences_debug_mode";
    public static final String KEY_STRICT_MODE = "preferences_strict_mode";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.debug_info_preferences);

        // Both casts assume the XML declares these keys as checkbox preferences.
        CheckBoxPreference debugMode = (CheckBoxPreference) findPreference(KEY_DEBUG_MODE);
        CheckBoxPreference strictMode = (CheckBoxPreference) findPreference(KEY_STRICT_MODE);

        debugMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A checkbox delivers its new state as a Boolean; returning true lets the
                // preference store the value.
                TaskApplication.debugMode = (Boolean) newValue;
                return true;
            }
        });

        strictMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The switch is applied at once, before the new checked state is saved.
                boolean isEnabled = ((Boolean) newValue).booleanValue();
                TaskUtils.setStrictMode(isEnabled);
                return true;
            }
        });
    }
}
