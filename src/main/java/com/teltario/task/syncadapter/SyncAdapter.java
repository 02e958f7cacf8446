/*
 * Wraps ContentResolver sync calls for the task authority. Every call goes through the same
 * isSyncable check before it reaches ContentResolver. The array forms loop over the single-account
 * form one account at a time.
 */
package com.teltario.task.syncadapter;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;

import com.teltario.task.utility.SyncStatusUtils;

/**
 * Requests and cancels the Google Tasks sync of accounts, for the refresh menu and the per-account
 * "sync now" preference. Accounts that are not syncable for the task authority are skipped, so all
 * device accounts can be passed.
 */
public final class SyncAdapter {
    private static final String AUTHORITY = "com.teltario.task";

    public static void requestSync(Account account) {
        if (!SyncStatusUtils.isSyncable(account)) {
            return;
        }
        // A user-started sync runs at once, ahead of the queued ones.
        Bundle extras = new Bundle();
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        // Manual makes the request ignore sync settings and backoff, and expedited moves it to the
        // front of the queue.
        extras.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
        ContentResolver.requestSync(account, AUTHORITY, extras);
    }

    public static void requestSync(Account[] accounts) {
        // An empty array requests nothing.
        for (Account account : accounts) {
            requestSync(account);
        }
    }

    public static void cancelSync(Account[] accounts) {
        for (Account account : accounts) {
            if (SyncStatusUtils.isSyncable(account)) {
                // Cancels a pending or running sync of this authority for the account only.
                ContentResolver.cancelSync(account, AUTHORITY);
            }
        }
    }
}
