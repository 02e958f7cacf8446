/*
 * A Handler that puts a full-screen syncing overlay over an activity while the given accounts
 * sync, then ends with success, an error toast or a timeout toast. The constructor inflates the
 * overlay and registers this object as a sync status listener at once. show attaches the overlay
 * and arms a 10 second timeout. onStatusChanged posts messages instead of touching views, so UI
 * work runs on the handler's own looper thread. Every ending passes through finishSync, whose hide
 * call unregisters the listener, detaches the overlay and clears pending messages.
 */
package com.teltario.task;

import android.accounts.Account;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.SyncStatusObserver;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.teltario.task.reflect.SyncConstants;
import com.teltario.task.reflect.SyncStatus;
import com.teltario.task.utility.SyncStatusUtils;
import com.teltario.task.utility.TaskLog;
import com.teltario.task.utility.TaskUtils;

import java.util.Iterator;
import java.util.List;

public final class SyncStatusView extends Handler implements SyncStatusObserver {
    private static final String TAG = SyncStatusView.class.getSimpleName();

    private static final int MSG_SYNCED = 0;
    private static final int MSG_SYNC_ERROR = 1;
    private static final int MSG_SYNC_TIMEOUT = 2;

    /**
     * Result codes passed to finishSync; they are a separate set from the MSG_ codes above, even
     * though the values coincide.
     */
    private static final int SYNC_SUCCESS = 0;
    private static final int SYNC_FAIL = 1;
    private static final int SYNC_TIMEOUT = 2;

    /**
     * First wait after show; each later check while syncs continue uses SYNC_UI_TIMEOUT_DELEY
     * instead.
     */
    private static final long SYNC_UI_TIMEOUT = 10000L;
    private static final long SYNC_UI_TIMEOUT_DELEY = 3000L;

    private final List<Account> accounts;
    private final Activity mActivity;
    private final ViewGroup mViewGroup;
    private final Object statusListener;

    /**
     * True when at least one account is syncable, not marked as sync-initialized by SyncStatus,
     * and currently syncing. An empty account list gives false.
     */
    private boolean isAnySyncing() {
        for (final Account account : accounts) {
            if (SyncStatusUtils.isSyncable(account) && !SyncStatus.isSyncInitialized(account) && SyncStatusUtils.isSyncing(account)) {
                return true;
            }
        }
        return false;
    }

    public final void show() {
        // When offline, the overlay is never added and the fail toast appears at once. finishSync
        // still calls hide, so the listener is removed.
        if (TaskUtils.isNetworkConnected(mActivity)) {
            mActivity.addContentView(mViewGroup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            sendEmptyMessageDelayed(MSG_SYNC_TIMEOUT, SYNC_UI_TIMEOUT);
        } else {
            TaskLog.warn(TAG, "no network to sync");
            finishSync(SYNC_FAIL);
        }
    }

    /**
     * Safe to call more than once, because the parent check skips detaching an overlay that is
     * already gone. Clearing the messages stops a late timeout or status message from raising a
     * toast after the overlay has closed.
     */
    public final void hide() {
        ContentResolver.removeStatusChangeListener(statusListener);
        final ViewGroup parent = (ViewGroup) mViewGroup.getParent();
        if (parent != null) {
            parent.removeView(mViewGroup);
        }
        removeMessages(MSG_SYNCED);
        removeMessages(MSG_SYNC_ERROR);
        removeMessages(MSG_SYNC_TIMEOUT);
    }

    /**
     * hide runs before the toast so that no queued message can finish the sync a second time.
     */
    private void finishSync(int status) {
        hide();
        switch (status) {
            case SYNC_SUCCESS:
                TaskLog.info(TAG, "finish sync: SUCCESS");
                return;
            case SYNC_FAIL:
                TaskLog.warn(TAG, "finish sync: FAIL");
                final Toast toast = Toast.makeText(mActivity, R.string.sync_error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                return;
            case SYNC_TIMEOUT:
                TaskLog.warn(TAG, "finish sync: TIMEOUT");
                final Toast toast2 = Toast.makeText(mActivity, R.string.sync_is_failing, Toast.LENGTH_LONG);
                toast2.setGravity(Gravity.CENTER, 0, 0);
                toast2.show();
                return;
            default:
                return;
        }
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SYNCED:
                finishSync(SYNC_SUCCESS);
                return;
            case MSG_SYNC_ERROR:
                finishSync(SYNC_FAIL);
                return;
            // Offline ends in failure. While any account still syncs, the check is retried every 3
            // s, so the overlay can stay past 10 s: a sync still running at 10 s is checked again
            // at 13 s, 16 s and so on. Otherwise, the first account that needsSync gives the
            // timeout toast, and if no account does, the result is success.
            case MSG_SYNC_TIMEOUT:
                if (!TaskUtils.isNetworkConnected(mActivity)) {
                    TaskLog.warn(TAG, "no network to sync");
                    finishSync(SYNC_FAIL);
                    return;
                } else if (isAnySyncing()) {
                    TaskLog.info(TAG, "postpone timeout " + SYNC_UI_TIMEOUT_DELEY + " millsec");
                    sendEmptyMessageDelayed(MSG_SYNC_TIMEOUT, SYNC_UI_TIMEOUT_DELEY);
                    return;
                } else {
                    Iterator<Account> it = accounts.iterator();
                    Account account;
                    do {
                        if (!it.hasNext()) {
                            finishSync(SYNC_SUCCESS);
                            return;
                        }
                        account = it.next();
                    } while (!needsSync(account));
                    finishSync(SYNC_TIMEOUT);
                    return;
                }
            default:
        }
        return;
    }

    /**
     * True for a syncable account that is idle but whose last sync failed according to SyncStatus.
     */
    private static boolean needsSync(Account account) {
        return SyncStatusUtils.isSyncable(account) && !SyncStatusUtils.isSyncing(account) && SyncStatus.hasSyncFailure(account);
    }

    /**
     * Does nothing while any sync runs. Once all are idle, it posts success if no account
     * needsSync, or error if one does. The listener is registered in the constructor, so this can
     * fire before show and end the sync early.
     */
    @Override
    public final void onStatusChanged(int which) {
        Account account;
        TaskLog.verbose(TAG, "onStatusChanged");
        if (!isAnySyncing()) {
            Iterator<Account> it = accounts.iterator();
            do {
                if (!it.hasNext()) {
                    sendEmptyMessage(MSG_SYNCED);
                    return;
                }
                account = it.next();
            } while (!needsSync(account));
            sendEmptyMessage(MSG_SYNC_ERROR);
        }
    }

    /**
     * Relies on the overlay root having an id. Any other view in the activity with the same id
     * also counts as attached.
     */
    public final boolean isAttached() {
        return mActivity.findViewById(mViewGroup.getId()) != null;
    }

    public SyncStatusView(Activity activity, List<Account> list) {
        mActivity = activity;
        // Inflating with a null parent drops the layout params of the XML root, which is why show
        // passes MATCH_PARENT params explicitly.
        mViewGroup = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.syncing_layout,null);
        // The returned handle is kept only so that hide can unregister this listener.
        statusListener = ContentResolver.addStatusChangeListener(SyncConstants.syncObserverTypeStatus
                | ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, this);
        accounts = list;
    }
}
