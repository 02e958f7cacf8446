package com.teltario.task.activity;

final class NotifyAdapterRunnable implements Runnable {
	final SelectSyncedMultiAccountActivity activity;

	NotifyAdapterRunnable(SelectSyncedMultiAccountActivity activity1) {
		activity = activity1;
	}

	/**
	 * Skips the refresh when the adapter has not been created yet.
	 */
	public final void run() {
		if (activity.accountAdapter != null)
			activity.accountAdapter.notifyDataSetChanged();
	}
}
