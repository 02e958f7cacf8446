/*
 * Marks preferences that have not been opened yet with a "new" badge by swapping each one's layout
 * for a badged variant. The per-key flags come from FeatureHighlightManager. The whole screen is
 * scanned once the activity is created. Clicking a preference clears its flag and rescans that
 * preference, so its badge disappears.
 */
package com.teltario.task.settings;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import com.teltario.task.R;
import com.teltario.task.utility.FeatureHighlightManager;

/**
 * Fragment for copy {@link PreferenceFragment},
 * and add new badge to specfic {@link Preference}
 **/
public class NewBadgePreferenceFragment extends PreferenceFragment
        implements Preference.OnPreferenceClickListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Running here, after onCreate, means preferences added during creation are included; a
        // null screen is skipped by highlightPreferences.
        super.onActivityCreated(savedInstanceState);
        highlightPreferences(getPreferenceScreen());
    }


    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // The flag is cleared before delegating, so the badge is gone whatever the default
        // handling does.
        clearHighlightPreferences(preference);
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }


    @Override
    public boolean onPreferenceClick(Preference preference) {
        clearHighlightPreferences(preference);
        // Returning false leaves the click to the normal preference handling.
        return false;
    }


    /**
     * To clear highlight for selected preference
     * and to highlight others if available
     **/
    private void clearHighlightPreferences(Preference preference) {
        FeatureHighlightManager.setPreferenceHighlight(getActivity(), preference.getKey(), false);

        // To highlight unread preference(s) if there is any
        highlightPreferences(preference);
    }


    /**
     * To highlight preferences that has never been accessed yet.
     **/
    private void highlightPreferences(Preference currentPreference) {
        if(currentPreference == null) {
            return;
        }

        // To highlight preference(s) if there is any
        if(currentPreference instanceof PreferenceGroup) {
            // Children are handled first; the group itself then falls through to the layout step
            // unless it is a category.
            PreferenceGroup preferenceGroup = (PreferenceGroup) currentPreference;
            for(int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
                highlightPreferences(preferenceGroup.getPreference(i));
            }
        }

        if(!(currentPreference instanceof PreferenceCategory)) {
            String key = currentPreference.getKey();
            boolean highlight = FeatureHighlightManager.isPreferenceHighlighted(getActivity(), key);

            // To modify appearance to highlight preference
            switch (currentPreference.getLayoutResource()) {
                case R.layout.preference_rate_us:
                case R.layout.preference_rate_us_with_new_badge:
                    currentPreference.setLayoutResource(
                            highlight ? R.layout.preference_rate_us_with_new_badge : R.layout.preference_rate_us);
                    break;
                case R.layout.preference_child:
                case R.layout.preference_child_with_new_badge:
                    currentPreference.setLayoutResource(
                            highlight ? R.layout.preference_child_with_new_badge : R.layout.preference_child);
                    break;
                default:
                    currentPreference.setLayoutResource(
                            highlight ? R.layout.preference_with_new_badge : R.layout.preference);
                    break;
            }

            // Setting the flag to its own value makes the preference notify its list, so the
            // changed layout gets rebound.
            currentPreference.setShouldDisableView(currentPreference.getShouldDisableView());
        }
    }
}
