/*
 * Implemented by AnalyticsUtils, which sends events through its own Google Analytics tracker.
 */
package com.teltario.task.analytic;

import android.app.Activity;

/**
 * TrackerManager calls these only while analytics are enabled.
 */
public abstract class AnalyticsTracker {
    public abstract void activityStart(Activity activity);

    public abstract void activityStop(Activity activity);

    public abstract void sendEvent(String category, String action,
                                   String label, Long value);
}
