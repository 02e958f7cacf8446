// Stand-in for Google Analytics v4's com.google.android.gms.analytics.GoogleAnalytics (the
// analytics service is not available). Trackers hand their hits to dispatch(), which writes each
// hit to the log under the tag "GAv4" instead of sending it.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class GoogleAnalytics {
    static final String TAG = "GAv4";
    private static GoogleAnalytics sInstance;

    private final Context mContext;

    private GoogleAnalytics(Context context) {
        mContext = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        // A call with another application context replaces the instance here, while the library
        // keeps one instance for the process.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new GoogleAnalytics(context.getApplicationContext());
        }
        return sInstance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(this, trackingId);
    }

    public void reportActivityStart(Activity activity) {
        Log.i(TAG, "activityStart " + activity.getClass().getName());
    }

    public void reportActivityStop(Activity activity) {
        Log.i(TAG, "activityStop " + activity.getClass().getName());
    }

    void dispatch(Map<String, String> hit) {
        Log.i(TAG, "hit " + hit);
    }
}
