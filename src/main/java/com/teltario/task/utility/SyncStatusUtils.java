/*
 * Reports an account's sync state for the com.teltario.task authority through ContentResolver.
 */
package com.teltario.task.utility;

import android.accounts.Account;
import android.content.ContentResolver;

public final class SyncStatusUtils {
    public static boolean isSyncable(Account account) {
        boolean syncable = false;
        // Only a positive value counts; 0 (off) and negative values (not yet known) both give
        // false.
        if (ContentResolver.getIsSyncable(account, "com.teltario.task") > 0) {
            syncable = true;
        }
        return syncable;
    }

    public static boolean isSyncing(Account account) {
        // A sync counts as running while it is active or still queued.
        return ContentResolver.isSyncActive(account, "com.teltario.task") || ContentResolver.isSyncPending(account, "com.teltario.task");
    }
}
