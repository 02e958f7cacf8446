/*
 * Tells the activity's account adapter to refresh its rows, and skips the call if no adapter
 * exists yet.
 */
package com.teltario.task.activity;

final class NotifyAdapterRunnable implements Runnable {
	final SelectSyncedMultiAccountActivity activity;

	NotifyAdapterRunnable(SelectSyncedMultiAccountActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		if (activity.accountAdapter != null)
			activity.accountAdapter.notifyDataSetChanged();
	}
}
