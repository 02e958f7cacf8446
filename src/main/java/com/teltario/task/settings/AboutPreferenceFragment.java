/*
 * Builds the About settings screen, showing the installed version name as the summary of the
 * version preference. The app-name preference doubles as a hidden switch. Eight taps on the app
 * name within five seconds append the debug preferences to the screen, and after that further taps
 * are ignored.
 */
package com.teltario.task.settings;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.teltario.task.R;

import java.util.ArrayList;

public class AboutPreferenceFragment extends PreferenceFragment {

    private static final String KEY_VERSION_NUMBER = "version_number";
    private static final String KEY_APP_NAME = "app_name";
    private Context mContext;
    private static final int PREFERENCE_APP_NAME_MAX_CLICK_TIME = 8;
    private static final int PREFERENCE_APP_NAME_CLICK_TIME_INTERVAL = 5000; // 5 sec
    /**
     * Index of the eighth and newest timestamp in a full click list.
     */
    private static final int PREFERENCE_ARRAY_LAST_INDEX = PREFERENCE_APP_NAME_MAX_CLICK_TIME - 1;


    /**
     * Both overloads store the host, so mContext is set whichever one the platform calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_preferences);
        setVersionName();
        setPreferenceDebugModeCheck();
    }

    private void setVersionName(){
        try {
            // Get app version
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            String version = pInfo.versionName;
            Preference versionNumber = findPreference(KEY_VERSION_NUMBER);
            versionNumber.setSummary(version);

        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the version summary is left unset.
            e.printStackTrace();
        }
    }

    private void setPreferenceDebugModeCheck() {
        final Preference appName = findPreference(KEY_APP_NAME);
        appName.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            boolean isDebugPreferenceOn = false;
            // Timestamps of recent taps, kept as a sliding window of at most eight entries.
            ArrayList<Long> appNameClickTime = new ArrayList<>();
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (isDebugPreferenceOn) {
                    return false;
                }
                long currentTime = System.currentTimeMillis();
                appNameClickTime.add(currentTime);
                // Example: taps at 0, 500 and so on up to 3500 ms span 3500, which is within 5000,
                // so debug mode turns on. If the eighth tap instead came at 6000 ms, the first is
                // dropped and the next tap is tested against the new oldest one.
                if (appNameClickTime.size() == PREFERENCE_APP_NAME_MAX_CLICK_TIME) {
                    // enable debug mode if all clicks happened within 5 seconds,
                    // otherwise drop the earliest click
                    if (appNameClickTime.get(PREFERENCE_ARRAY_LAST_INDEX)
                            - appNameClickTime.get(0) <= PREFERENCE_APP_NAME_CLICK_TIME_INTERVAL) {
                        // enable debug mode
                        addPreferencesFromResource(R.xml.debug_preferences);
                        isDebugPreferenceOn = true;
                    } else {
                        appNameClickTime.remove(0);
                    }
                    // True is returned only when the window is full, whether or not debug mode was
                    // turned on.
                    return true;
                }
                return false;
            }
        });
    }
}
