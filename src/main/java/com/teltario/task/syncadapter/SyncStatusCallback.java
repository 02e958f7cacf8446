package com.teltario.task.syncadapter;

/**
 * Receives the sync state that SyncStatusListener reads on each status change, once a callback is
 * set.
 */
public abstract interface SyncStatusCallback {
	public abstract void onSyncStatusChanged(int paramInt, boolean isPending, boolean isSetting, boolean isSyncAuto);
}
