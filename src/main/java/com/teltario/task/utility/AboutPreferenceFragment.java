/*
 * Shows the about-screen preferences and puts the app's version name into the summary of the
 * "version_number" entry. onCreate reads the activity that onAttach stored to look up the package
 * info, so it depends on the fragment lifecycle calling onAttach first.
 */
package com.teltario.task.utility;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.teltario.task.R;

public class AboutPreferenceFragment extends PreferenceFragment{
    private PackageInfo mPackageInfo;
    private Preference mVersionCode;
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.about_preferences);

        // The lookup must come first because setVersionCode reads mPackageInfo.
        getPackageInfo();
        setVersionCode();
    }

    private void getPackageInfo() {
        try {
            mPackageInfo = mActivity.getPackageManager().getPackageInfo(
                    mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void setVersionCode() {
        mVersionCode = findPreference("version_number");

        mVersionCode.setSummary(mPackageInfo.versionName);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;
    }

}
