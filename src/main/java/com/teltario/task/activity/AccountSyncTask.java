/*
 * Requests an expedited sync, in the background, for each device account that passes
 * SyncStatusUtils.isSyncable and has no sync running, then shows a SyncStatusView for the accounts
 * it requested. doInBackground collects those accounts into a list, and AsyncTask hands that list
 * to onPostExecute on the main thread.
 */
package com.teltario.task.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.os.AsyncTask;
import android.os.Bundle;

import com.teltario.task.SyncStatusView;
import com.teltario.task.utility.SyncStatusUtils;

import java.util.ArrayList;

final class AccountSyncTask extends AsyncTask {
    final TaskActivityController owner;
	
	AccountSyncTask(TaskActivityController controller) {
		owner = controller;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected final java.lang.Object doInBackground(java.lang.Object[] params) {
		Bundle bundle = new Bundle();
        // The expedited extra asks the sync manager to run these requests ahead of normally queued
        // syncs.
        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        AccountManager accountManager = AccountManager.get(this.owner.activity);
        Account[] accounts = accountManager.getAccounts();
        ArrayList<Account> results = new ArrayList<Account>();
		// Accounts already syncing are skipped and not listed; a pending sync is cancelled first
		// so the expedited request replaces it.
		for(final Account account : accounts) {
			if (!SyncStatusUtils.isSyncable(account)) {
				continue;
			} else if (ContentResolver.isSyncActive(account, "com.teltario.task")) {
				continue;
			} else if (ContentResolver.isSyncPending(account, "com.teltario.task")) {
				ContentResolver.cancelSync(account, "com.teltario.task");
			}
			ContentResolver.requestSync(account, "com.teltario.task", bundle);
			results.add(account); 
		}
        return results;
	}

	 @SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected final void onPostExecute(java.lang.Object result) {
		 ArrayList results = (ArrayList)result;
		 // An empty list, as when no account qualified, shows no status view and leaves the
		 // owner's syncStatusView as it was.
		 if(results != null && !results.isEmpty()) {
			 this.owner.syncStatusView = new SyncStatusView(this.owner.activity, results);
			 this.owner.syncStatusView.show();
		 }
	}


}
