// Stand-in for Google Analytics v2's com.google.analytics.tracking.android.GAServiceManager: hits
// are only logged here, so the dispatch period is just kept.
package com.google.analytics.tracking.android;

public class GAServiceManager {
    private static GAServiceManager sInstance;
    private int mDispatchPeriod;

    public static synchronized GAServiceManager getInstance() {
        if (sInstance == null) {
            sInstance = new GAServiceManager();
        }
        return sInstance;
    }

    public void setDispatchPeriod(int seconds) {
        mDispatchPeriod = seconds;
    }
}
