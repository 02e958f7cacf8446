/*
 * Bound service that returns the binder of a single TaskSyncAdapter shared across the process.
 * onCreate builds the adapter lazily under a static lock, so later service instances reuse it.
 * onBind relies on onCreate having run first, which the Service lifecycle ensures.
 */
package com.teltario.task.syncadapter;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.teltario.task.utility.TaskLog;

public class SyncService extends Service {
    private static final Object syncLock = new Object();
    private static TaskSyncAdapter syncAdapter = null;
    private static final String TAG = "SyncService";

    @Override
    public void onCreate() {
        TaskLog.info(TAG, "SyncService OnCreate.");
        synchronized (syncLock) {
            TaskLog.info(TAG, "SyncService UnLock.");
            if (syncAdapter == null) {
                syncAdapter = new TaskSyncAdapter(getApplicationContext(), true);
                TaskLog.info(TAG, "SyncService Created Adapter");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        TaskLog.info(TAG, "SyncService onBind");
        return syncAdapter.getSyncAdapterBinder();
    }
}
