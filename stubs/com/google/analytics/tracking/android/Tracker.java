// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.Tracker: keeps custom
// dimensions and writes each event hit to the log (tag "GAv2") instead of sending it.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {
    private final String mTrackingId;
    private final Map<Integer, String> mDimensions = new TreeMap<Integer, String>();

    Tracker(String trackingId) {
        mTrackingId = trackingId;
    }

    public void setCustomDimension(int index, String value) {
        mDimensions.put(index, value);
    }

    public void sendEvent(String category, String action, String label, Long value) {
        Log.i("GAv2", "event tid=" + mTrackingId + " category=" + category + " action=" + action
                + " label=" + label + " value=" + value + " dimensions=" + mDimensions);
    }
}
