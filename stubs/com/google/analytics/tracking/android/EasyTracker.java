// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.EasyTracker: logs
// activity starts and stops (tag "GAv2") instead of sending screen hits.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {
    private static EasyTracker sInstance;
    private Context mContext;

    public static synchronized EasyTracker getInstance() {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public void activityStart(Activity activity) {
        Log.i("GAv2", "activityStart " + activity.getClass().getName());
    }

    public void activityStop(Activity activity) {
        Log.i("GAv2", "activityStop " + activity.getClass().getName());
    }
}
