/*
 * Builds one tracker per instance from the TrackerName settings and sends events through it.
 * Activity start and stop reports go through the shared GoogleAnalytics instance instead.
 */
package com.teltario.task.analytic;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The Google Analytics tracker behind one TrackerManager.TrackerName: its id, sample rate and
 * automatic activity tracking come from the name.
 */
public class AnalyticsUtils extends AnalyticsTracker {
    private final Tracker mTracker;

    public AnalyticsUtils(Context context, TrackerManager.TrackerName trackerName) {
        // newTracker runs on every construction, so each AnalyticsUtils owns a separate tracker,
        // even for the same id.
        mTracker = GoogleAnalytics.getInstance(context).newTracker(trackerName.getTrackerID());
        mTracker.setSampleRate(trackerName.getSampleRate());
        mTracker.enableAutoActivityTracking(trackerName.isAutoTrack());
    }

    /**
     * The hit field name of custom dimension {@code index}, e.g. "&cd3".
     */
    public static String customDimension(int index) {
        return "&cd" + index;
    }

    @Override
    public void activityStart(Activity activity) {
        // Reported on the shared GoogleAnalytics object rather than on mTracker.
        GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
    }

    @Override
    public void activityStop(Activity activity) {
        GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
    }

    /**
     * A null value is sent as 0.
     */
    @Override
    public void sendEvent(String category, String action, String label, Long value) {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value == null ? 0L : value)
                .build());
    }
}
