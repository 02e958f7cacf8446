/*
 * Hands each sync status change, with the listener's derived flags, to a handler.
 */
package com.teltario.task.syncadapter;

public interface SyncStatusCallback {
	public void onSyncStatusChanged(int which, boolean isPending, boolean isSetting, boolean isSyncAuto);
}
