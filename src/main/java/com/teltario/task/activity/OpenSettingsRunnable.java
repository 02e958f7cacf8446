/*
 * Opens SettingActivity directly on the GeneralPreference fragment, with no header list and with
 * the preferences title.
 */
package com.teltario.task.activity;

import android.content.Intent;
import android.preference.PreferenceActivity;

import com.teltario.task.R;
import com.teltario.task.settings.GeneralPreference;
import com.teltario.task.settings.SettingActivity;

final class OpenSettingsRunnable implements Runnable {
    final TaskActivityController owner;
    
    OpenSettingsRunnable(TaskActivityController owner) {
        this.owner = owner;
    }

	@Override
	public final void run() {
		Intent intent = new Intent(this.owner.activity, SettingActivity.class);
        // Reorder-to-front brings an existing settings activity forward instead of stacking
        // another, and single-top prevents a second copy when one is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
				GeneralPreference.class.getName())
		.putExtra(PreferenceActivity.EXTRA_NO_HEADERS, true)
		.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT_TITLE, R.string.preferences_title);
		this.owner.activity.startActivity(intent);
	}
}
