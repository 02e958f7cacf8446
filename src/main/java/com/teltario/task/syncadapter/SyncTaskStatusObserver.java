/*
 * Reacts to Android sync status callbacks for one fixed account and authority pair. On each
 * callback it queries ContentResolver for the current active, pending, syncable and auto-sync
 * state and forwards a summary to an optional listener. The account and authority are set once in
 * the constructor and read on every callback. The listener can be attached or replaced at any time
 * through the setter and is skipped while null. When GeneralUtils.DEBUG is on, the same values,
 * the master auto-sync flag and each periodic sync interval are also logged, with getStatusString
 * naming the callback type.
 */
package com.teltario.task.syncadapter;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.PeriodicSync;
import android.content.SyncStatusObserver;
import android.util.Log;

import com.teltario.task.utility.GeneralUtils;

import java.util.List;

public class SyncTaskStatusObserver implements SyncStatusObserver {
    private Account mAccount;
    private String mAuthority;
    /**
     * Optional callback; while it is null, onStatusChanged only runs the queries and, in debug
     * builds, logs them.
     */
    private IStatusChangedListener mStatusChangedListener;

    public SyncTaskStatusObserver(Account account, String authority) {
        mAccount = account;
        mAuthority = authority;
    }

    @Override
    public void onStatusChanged(int which) {
        Account account = mAccount;
        String authority = mAuthority;

        boolean isSyncing = ContentResolver.isSyncActive(account, authority);
        boolean isPending = ContentResolver.isSyncPending(account, authority);
        // True only when no sync is running or queued: isSyncing=false and isPending=false give
        // true, and either flag being true gives false.
        boolean isSetting = !isSyncing && !isPending;

        // 0 if the provider will never be syncable, > 0 if it is syncable, < 0 if
        // it is not known whether or not it is syncable.
        int isSyncable = ContentResolver.getIsSyncable(account, authority);
        boolean syncAutoly = ContentResolver.getSyncAutomatically(account, authority);
        // The master auto-sync flag is only logged; the listener never receives it.
        boolean masterSystemSyncAutoly = ContentResolver.getMasterSyncAutomatically();

        // 如果有回应监听器, 就回应正在... sync的状态
        if(mStatusChangedListener!=null){
            // The listener gets the framework's raw which value plus the derived flags, and
            // isSyncable keeps the three-way int meaning described above rather than a boolean.
            mStatusChangedListener.statuschanged(which, isSyncing, isPending, isSetting, isSyncable, syncAutoly);
        }

        if(GeneralUtils.DEBUG) {
            Log.i("SyncTaskStatusObserver","   Sync status changed: "+which+", '"+getStatusString(which)+"'");
            Log.d("SyncTaskStatusObserver","   Account: "+account.name+" Authority: "+authority);

            Log.d("SyncTaskStatusObserver", "         isSyncing: " + String.valueOf(isSyncing));
            Log.d("SyncTaskStatusObserver", "         isPending: " + String.valueOf(isPending));
            Log.d("SyncTaskStatusObserver", "         isSetting: " + String.valueOf(isSetting));

            Log.d("SyncTaskStatusObserver", "         isSyncable: " + String.valueOf(isSyncable) + " (>0 syncale, 0 nsyncable, <0 unknown)");
            Log.d("SyncTaskStatusObserver", "         SyncAutoly: " + String.valueOf(syncAutoly));
            Log.d("SyncTaskStatusObserver", "         masterSystemSyncAutoly: " + String.valueOf(masterSystemSyncAutoly));

            // Periodic syncs are read only in debug builds; each entry's period is in seconds.
            List<PeriodicSync> periodic = ContentResolver.getPeriodicSyncs(account, authority);
            Log.d("SyncTaskStatusObserver", "         PeriodicSyncNum: " + periodic.size());
            for(PeriodicSync peritem:periodic) {
                Log.d("SyncTaskStatusObserver", "             syncFreq: " + peritem.period + " sec.");
            }
        }
    }

    public void setStatusChangedListener(IStatusChangedListener s){
        mStatusChangedListener = s;
    }

    /**
     * Maps one observer-type constant to its name. Any other value, including
     * SYNC_OBSERVER_TYPE_ALL or a combined mask such as ACTIVE|PENDING, falls through to
     * "UnKnown".
     */
    public static String getStatusString(int which){
        String return_Str = "";
        switch (which) {
            case ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE:
                return_Str = "SYNC_OBSERVER_TYPE_ACTIVE";
                break;
            case ContentResolver.SYNC_OBSERVER_TYPE_PENDING:
                return_Str = "SYNC_OBSERVER_TYPE_PENDING";
                break;
            case ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS:
                return_Str = "SYNC_OBSERVER_TYPE_SETTINGS";
                break;
            case ContentResolver.SYNC_OBSERVER_TYPE_ALL:
            default:
                return_Str = "UnKnown";
                break;
        }
        return return_Str;
    }

    /**
     * Receives the values from onStatusChanged in this order: which, active, pending, idle,
     * syncable, auto-sync.
     */
    public interface IStatusChangedListener {
        void statuschanged(int which, boolean isSyncing, boolean isPending, boolean isSetting, int isSyncable, boolean syncAutoly);
    }
}
