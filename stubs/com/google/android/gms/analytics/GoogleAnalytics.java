// Stand-in for Google Analytics v4's com.google.android.gms.analytics.GoogleAnalytics (the
// analytics service is not available). Trackers hand their hits to dispatch(), which writes each
// hit to the log under the tag "GAv4" instead of sending it.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {
    static final String TAG = "GAv4";
    private static GoogleAnalytics sInstance;

    private final Context mContext;
    private final List<Tracker> mTrackers = new ArrayList<Tracker>();

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new GoogleAnalytics(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized Tracker newTracker(String trackingId) {
        Tracker tracker = new Tracker(this, trackingId);
        mTrackers.add(tracker);
        return tracker;
    }

    /** Sends a screen view for the activity on every tracker with automatic activity tracking. */
    public synchronized void reportActivityStart(Activity activity) {
        for (Tracker tracker : mTrackers) {
            if (tracker.isAutoActivityTracking()) {
                tracker.setScreenName(activity.getClass().getName());
                tracker.send(new HitBuilders.ScreenViewBuilder().build());
            }
        }
    }

    public void reportActivityStop(Activity activity) {
    }

    void dispatch(Map<String, String> hit) {
        Log.i(TAG, "hit " + hit);
    }
}
