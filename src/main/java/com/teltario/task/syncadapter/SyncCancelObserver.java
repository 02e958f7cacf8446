package com.teltario.task.syncadapter;

import android.content.ContentResolver;

import com.teltario.task.sync.TaskSyncRunner;
import com.teltario.task.utility.TaskLog;

/**
 * Stops the running sync when the sync status shows it was cancelled or turned off.
 */
final class SyncCancelObserver implements SyncStatusCallback {
    final TaskSyncAdapter adapter;
    final TaskSyncRunner taskSync;
    final Object observerHandle;

    SyncCancelObserver(TaskSyncAdapter taskSyncAdapter, TaskSyncRunner taskListSync, Object obj) {
        adapter = taskSyncAdapter;
        taskSync = taskListSync;
        observerHandle = obj;
    }

    @Override
    public final void onSyncStatusChanged (int i, boolean flag, boolean flag1, boolean flag2) {
        // Cancel when the sync is pending again. Also cancel when automatic sync is off and the
        // change is a settings change or the sync is neither active nor pending.
        if (flag || ((i == 1 || flag1) && !flag2)) {
            TaskLog.warn("SyncAdapter", "SyncStatusObserver will cancel sync.");
            taskSync.cancel();
            ContentResolver.removeStatusChangeListener(observerHandle);
        }
    }
}
