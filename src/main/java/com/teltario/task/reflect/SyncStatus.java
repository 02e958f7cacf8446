package com.teltario.task.reflect;

import android.accounts.Account;

public final class SyncStatus {

    private static final Class<?>[] intParamTypes = {Integer.TYPE};

    /**
     * Zero lastFailureTime means no failure recorded. A failure whose message equals the
     * already-in-progress code does not count; one whose message cannot be read does.
     */
    public static boolean hasSyncFailure(final Account account) {
        final Object syncStatus = SyncConstants.fetchSyncStatus(account);
        final long failureTime = ReflectionUtils.getFieldValue(
                "lastFailureTime", syncStatus, 0L);
        if (failureTime != 0L) {
            final Integer lastFailureMesg = (syncStatus == null) ? null :
                    ReflectionUtils.<Integer>invokeMethod(
                            "getLastFailureMesgAsInt", syncStatus, intParamTypes, 0);
            return lastFailureMesg == null || lastFailureMesg != SyncConstants.syncAlreadyInProgressError;
        }
        return false;
    }

    /**
     * False whenever the status or its field cannot be read.
     */
    public static boolean isSyncInitialized(final Account account) {
        final Object syncStatus = SyncConstants.fetchSyncStatus(account);
        return ReflectionUtils.getFieldValue("initialize", syncStatus, false);
    }
}
