/*
 * Watches the sync status of one account and authority. On each change it reads whether a sync is
 * active or pending and whether automatic sync is on, and passes the derived flags to the callback
 * given through setCallback. It then logs the settings and the periodic syncs it reads. Until a
 * callback is set, every change is ignored, logging included.
 */
package com.teltario.task.syncadapter;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.PeriodicSync;
import android.content.SyncStatusObserver;

import com.teltario.task.utility.TaskLog;

import java.util.List;

public final class SyncStatusListener implements SyncStatusObserver {
    /**
     * Not final because it is assigned after the listener is already registered; it stays null
     * until then.
     */
    private SyncStatusCallback callback;
    private final Account mAccount;
    private final String mAuthority;

    public SyncStatusListener(Account account, String authority) {
        mAccount = account;
        mAuthority = authority;
    }

    public final void setCallback(SyncStatusCallback cb) {
        callback = cb;
    }

    @Override
    public final void onStatusChanged(int which) {
        if (callback != null) {
            boolean isSync = ContentResolver.isSyncActive(mAccount, mAuthority);
            boolean isPending = ContentResolver.isSyncPending(mAccount, mAuthority);
            boolean isSetting = false;
            // isSetting means the sync is neither running nor queued: active=false and
            // pending=false give isSetting=true, which the cancel observer treats like a settings
            // change.
            if (!isSync && !isPending)
                isSetting = true;
            // Read only for the log below and not passed to the callback.
            int isSyncable = ContentResolver.getIsSyncable(mAccount, mAuthority);
            boolean isSyncAuto = ContentResolver.getSyncAutomatically(mAccount, mAuthority);
            // The callback runs before the logging, so a cancel it starts is not delayed by the
            // extra queries.
            callback.onSyncStatusChanged(which, isPending, isSetting, isSyncAuto);
            boolean isMasterSyncAuto = ContentResolver.getMasterSyncAutomatically();
            StringBuilder builder = new StringBuilder();
            builder.append("   Sync status changed: ").append(String.valueOf(which)).append(", ").append('\'');
            String curObserver = "UnKnown";
            String TASK_TAG = "SyncTaskStatusObserver";
            // which is the observer type bit that fired. Other values are logged as "UnKnown".
            switch (which){
                case ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE:
                    curObserver = "SYNC_OBSERVER_TYPE_ACTIVE";
                    break;
                case ContentResolver.SYNC_OBSERVER_TYPE_PENDING:
                    curObserver = "SYNC_OBSERVER_TYPE_PENDING";
                    break;
                case ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS:
                    curObserver = "SYNC_OBSERVER_TYPE_SETTINGS";
            }
            TaskLog.info(TASK_TAG, builder.append(curObserver).append('\'').toString());
            TaskLog.debug(TASK_TAG, "   Account: "+ mAccount.name +" Authority: "+mAuthority);
            TaskLog.debug(TASK_TAG, "         isSyncing: "+String.valueOf(isSync));
            TaskLog.debug(TASK_TAG, "         isPending: "+String.valueOf(isPending));
            TaskLog.debug(TASK_TAG, "         isSetting: "+String.valueOf(isSetting));
            TaskLog.debug(TASK_TAG, "         isSyncable: "+String.valueOf(isSyncable));
            TaskLog.debug(TASK_TAG, "         SyncAutoly: "+String.valueOf(isSyncAuto));
            TaskLog.debug(TASK_TAG, "         masterSystemSyncAutoly: "+String.valueOf(isMasterSyncAuto));
            // Logs how many periodic syncs are scheduled for this account and authority and the
            // period of each.
            List<PeriodicSync> periodicSync = ContentResolver.getPeriodicSyncs(mAccount, mAuthority);
            int syncNum = periodicSync.size();
            TaskLog.debug(TASK_TAG, "         PeriodicSyncNum: "+syncNum);
            for (PeriodicSync ps : periodicSync) {
                TaskLog.debug(TASK_TAG, "             syncFreq: "+ps.period+" sec.");
            }
        }
    }
}
