/*
 * Cancels a running task sync when the status listener reports a change that should stop it, then
 * unregisters that listener by its handle so no later changes reach this observer.
 */
package com.teltario.task.syncadapter;

import android.content.ContentResolver;

import com.teltario.task.sync.TaskSyncRunner;
import com.teltario.task.utility.TaskLog;

final class SyncCancelObserver implements SyncStatusCallback {
    final TaskSyncAdapter adapter;
    final TaskSyncRunner taskSync;
    final Object observerHandle;

    SyncCancelObserver(TaskSyncAdapter taskSyncAdapter, TaskSyncRunner taskListSync, Object handle) {
        adapter = taskSyncAdapter;
        taskSync = taskListSync;
        observerHandle = handle;
    }

    @Override
    public final void onSyncStatusChanged (int which, boolean isPending, boolean isSetting, boolean isSyncAuto) {
        // Cancels on any pending sync, or on a settings change or a stopped sync while automatic
        // sync is off; e.g. which=ACTIVE with isSetting=true and isSyncAuto=false cancels.
        if (isPending || ((which == ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS || isSetting) && !isSyncAuto)) {
            TaskLog.warn("SyncAdapter", "SyncStatusObserver will cancel sync.");
            taskSync.cancel();
            ContentResolver.removeStatusChangeListener(observerHandle);
        }
    }
}
