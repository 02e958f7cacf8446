/*
 * Reads sync-related ContentResolver constants by reflection, with fallbacks of 1 and 8, and calls
 * the static getSyncStatus method for a given account through ReflectionUtils.
 */
package com.teltario.task.reflect;

import android.accounts.Account;
import android.content.ContentResolver;

public final class SyncConstants {

    /**
     * getMethod needs these exact parameter types to find getSyncStatus(Account, String).
     */
    private static final Class<?>[] syncStatusParamTypes = {Account.class, String.class};

    public static final int syncAlreadyInProgressError = ReflectionUtils.getFieldValue(
            "SYNC_ERROR_SYNC_ALREADY_IN_PROGRESS", ContentResolver.class, 1);

    public static final int syncObserverTypeStatus = ReflectionUtils.getFieldValue(
            "SYNC_OBSERVER_TYPE_STATUS", ContentResolver.class, 8);

    /**
     * Calls the static getSyncStatus for the "com.teltario.task" authority; null when the method is
     * unavailable.
     */
    static Object fetchSyncStatus(final Account account) {
        return ReflectionUtils.invokeMethod(
                "getSyncStatus", ContentResolver.class, syncStatusParamTypes, account, "com.teltario.task");
    }
}
