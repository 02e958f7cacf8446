// Stand-in for Google Analytics v4's com.google.android.gms.analytics.Tracker: keeps the fields
// set on it and merges them into every hit it sends to GoogleAnalytics.dispatch.
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final GoogleAnalytics mAnalytics;
    private final Map<String, String> mFields = new TreeMap<String, String>();

    Tracker(GoogleAnalytics analytics, String trackingId) {
        mAnalytics = analytics;
        mFields.put("&tid", trackingId);
    }

    public void set(String key, String value) {
        if (value == null) {
            mFields.remove(key);
        } else {
            mFields.put(key, value);
        }
    }

    public void setSampleRate(double sampleRate) {
        set("&sf", Double.toString(sampleRate));
    }

    /** Screen views are not sent here (see GoogleAnalytics.reportActivityStart). */
    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new TreeMap<String, String>(mFields);
        if (params != null) {
            hit.putAll(params);
        }
        // The library also fills in fields such as the client id before sending, but here the
        // merged map goes to dispatch unchanged.
        mAnalytics.dispatch(hit);
    }
}
