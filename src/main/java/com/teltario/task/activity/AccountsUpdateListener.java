/*
 * Reacts to changes in the device account list by telling the activity's cursor loader its content
 * changed; it does nothing while no loader exists.
 */
package com.teltario.task.activity;

import android.accounts.Account;
import android.accounts.OnAccountsUpdateListener;

final class AccountsUpdateListener implements OnAccountsUpdateListener {

	final SelectSyncedMultiAccountActivity activity;

	AccountsUpdateListener(SelectSyncedMultiAccountActivity activity) {
		this.activity = activity;
	}

	public final void onAccountsUpdated(Account[] accounts) {
		if (activity.cursorLoader != null) {
			activity.cursorLoader.onContentChanged();
		}
	}
}
