/*
 * Hosts the task settings as a PreferenceActivity that accepts only four named fragments and wraps
 * every content view with the status-bar layout helper. In single-pane mode it swaps the header
 * list for one that shows new-feature badges. isValidFragment records each validated fragment
 * name, and finish reads that name: when it is the general settings, the main task screen is
 * relaunched as a new task.
 */
package com.teltario.task.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.utility.StatusBarLayoutHelper;
import com.teltario.task.utility.TaskUtils;

import java.util.List;

/**
 * Activity for task application settings.
 */
public class SettingActivity extends PreferenceActivity {
    private static final String KEY_CURRENT_FRAGMENT = "current_fragment";
    /**
     * Key in a header's fragment arguments that names the preference whose highlight state
     * SettingHeaderAdapter checks.
     */
    static final String NEW_BADGE_KEY = "new_badge_key";
    private SettingHeaderAdapter mHeaderAdapter;
    private String mCurrentFragmentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActionBar actionbar = getActionBar();
        actionbar.setIcon(android.R.color.transparent);
        actionbar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        // The theme is set before super.onCreate, so the layout the superclass inflates picks it
        // up.
        setTheme(TaskUtils.getThemeStyle(this));

        // Set before super.onCreate, which may validate an initial fragment and overwrite the
        // name. After recreation, the saved name is restored instead.
        mCurrentFragmentName = savedInstanceState == null
                ? GeneralPreference.class.getName()
                : savedInstanceState.getString(KEY_CURRENT_FRAGMENT);

        // The superclass inflates its layout through setContentView, which the overrides below
        // wrap.
        super.onCreate(savedInstanceState);

        customizeHeaderItems();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CURRENT_FRAGMENT, mCurrentFragmentName);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Recording the name as a side effect lets finish know which screen was last opened.
        mCurrentFragmentName = fragmentName;
        return GeneralPreference.class.getName().equals(fragmentName) ||
               AboutPreferenceFragment.class.getName().equals(fragmentName) ||
               OpenSourceLicenseFragment.class.getName().equals(fragmentName) ||
               DebugInfoPreferences.class.getName().equals(fragmentName);
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(
                StatusBarLayoutHelper.wrapInflatedLayout(SettingActivity.this, layoutResId));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(StatusBarLayoutHelper.wrapViewInLayout(SettingActivity.this, view));
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(
                StatusBarLayoutHelper.wrapViewInLayout(SettingActivity.this, view), params);
    }

    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.task_settings_headers, target);
        // The first call, during super.onCreate, finds no custom adapter yet. After
        // customizeHeaderItems, its invalidateHeaders call reaches here again and fills the
        // adapter.
        if (mHeaderAdapter != null) {
            mHeaderAdapter.setHeaders(target);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        StatusBarLayoutHelper.applyStatusBarAndActionBarPadding(this);
    }

    private void customizeHeaderItems() {
        // Only a single-pane header list is replaced; invalidateHeaders then rebuilds the headers
        // into the new adapter.
        if (!onIsHidingHeaders() && !onIsMultiPane()) {
            mHeaderAdapter = new SettingHeaderAdapter(this);
            setListAdapter(mHeaderAdapter);
            invalidateHeaders();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Checked after super.finish. With NEW_TASK, CLEAR_TASK clears the existing task before
        // TaskActivity starts as its root.
        if (isFinishing()
                && TextUtils.equals(mCurrentFragmentName, GeneralPreference.class.getName())) {
            startActivity(new Intent(this, TaskActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }
}
