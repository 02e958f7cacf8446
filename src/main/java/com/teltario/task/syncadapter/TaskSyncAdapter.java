/*
 * Runs the task sync the framework requests for an account. Upload requests with nothing dirty are
 * skipped, and a first sync creates the account and sync-state rows. It then builds a Google Tasks
 * client and runs a TaskSyncRunner with it. During the run a SyncStatusListener watches settings,
 * pending and active changes; once the runner exists, a SyncCancelObserver cancels it when the
 * status turns against syncing. Failures go into SyncResult or a toast posted through the handler,
 * and the finally block removes the listener.
 */
package com.teltario.task.syncadapter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Handler;

import com.teltario.provider.Mailbox;
import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.sync.TaskContentHelper;
import com.teltario.task.sync.TaskListSyncOperation;
import com.teltario.task.sync.TaskSync;
import com.teltario.task.sync.TaskSyncRunner;
import com.teltario.task.utility.AsusDeviceUtils;
import com.teltario.task.utility.ContentQueryHelper;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.google.CheckAuthActivity;
import com.teltario.task.utility.TaskLog;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.TasksRequestInitializer;
import com.google.api.services.tasks.TasksScopes;

import java.util.Collections;

public final class TaskSyncAdapter extends AbstractThreadedSyncAdapter {
    final Context mContext;
    /**
     * Built on the constructing thread, so posted toasts run on that thread's looper and not on
     * the sync thread.
     */
    private final Handler handler;
    private final AccountManager mAccountManager;
    /**
     * Palette read once from resources; nextAccountColor cycles through it by index.
     */
    private final int[] accountColors;
    private final HttpTransport httpTransport;
    private final GsonFactory jsonFactory;

    public TaskSyncAdapter (Context context, boolean autoInitialize) {
        super(context, true);
        httpTransport = AndroidHttp.newCompatibleTransport();
        jsonFactory = new GsonFactory();
        mContext = context;
        handler = new Handler();
        mAccountManager = AccountManager.get(mContext);
        accountColors = mContext.getResources().getIntArray(R.array.combined_view_account_colors);
    }

    @Override
    public final void onPerformSync (Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult syncResult) {
        Tasks tasksService = null;
        boolean upload;
        TaskLog.info("SyncAdapter", "SyncAdapter onPerformSync.");
        boolean accountInDb;
        // Looked up before any row is created, so the first sync of a new account is never skipped
        // as an empty upload.
        if(TaskContentHelper.queryAccountId(mContext, account) != null) {
            accountInDb = true;
        } else {
            accountInDb = false;
        }
        String accountArgs[] = new String[2];
        accountArgs[0] = account.name;
        accountArgs[1] = account.type;
        upload = extras.getBoolean("upload");
        // Only an upload request for an account already in the DB is filtered. It goes on if the
        // account has any dirty mailbox or dirty task row; with 0 dirty mailboxes and 0 dirty
        // tasks it returns without syncing.
        if(!upload || !accountInDb) {
            // not an upload request, or the account isn't in DB yet: go on to sync
        } else {
            int dirtyMailboxCount = ContentQueryHelper.countRows(mContext, Mailbox.CONTENT_URI, "account_name=? AND account_type=? AND dirty=1", accountArgs); // count dirty mailbox rows of this account
            if(dirtyMailboxCount == 0) {
                if(ContentQueryHelper.countRows(mContext, TaskInfo.CONTENT_URI, "account_name=? AND account_type=? AND dirty=1", accountArgs) == 0) { // count dirty task rows of this account
                    // nothing dirty to upload, skip this sync
                    upload = false;
                } else {
                    // has dirty tasks, do sync
                    upload = true;
                }
            } else // has dirty mailboxes, do sync
                upload = true;

            if(!upload) {
                return;
            }
        }

        // Checked after the dirty-row filter, so an upload with nothing to send returns without
        // showing this toast.
        if (!AsusDeviceUtils.checkAsusDevice()) {
            String toast = mContext.getString(R.string.asus_devices_open_google_task_sync);
            showToast(toast);
            return; // not an ASUS device, prompt toast and return
        }

        // The handle from registering this listener is passed to removeStatusChangeListener by
        // both the finally block and SyncCancelObserver.
        SyncStatusListener syncStatusObserver = new SyncStatusListener(account, authority);
        // The listener sees every kind of sync status change.
        Object handle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS
                | ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, syncStatusObserver);
        TaskSyncRunner taskListSync = null;
        try {
            // first check if too many tasks are in this account
            if (TaskSync.countTasksForAccountName(mContext, account.name) > 500) {
                // Thrown inside the try so its catch shows a toast; the count is checked before
                // any account row is written.
                throw new ExceedMaxSyncGoogleTasksException("The remote tasks count has been over the limit of sync tasks count(500).");
            }

            TaskLog.info("SyncAdapter", "   Getting AuthToken... | Account Name: "+account.name+" | Authority: "+authority);

            TaskLog.info("SyncAdapter", "Check whether add account to DB or not.");
            // Check whether the account is in the task DB or not
            if (TaskContentHelper.queryAccountId(mContext, account) == null) {
                TaskLog.debug("SyncAdapter", "   the account doesn't exist in DB, add to DB");

                // set the color (identifier) of account
                long colorIndex=TaskContentHelper.countAccountsByType(mContext, account)+1;
                // keep the account color be a different one
                Long color=nextAccountColor(colorIndex);
                // colorIndex is the count of accounts of this type plus one. With 8 colors and 2
                // such accounts, index 3 picks entry 2; if that equals the color queryAccountColor
                // returns for this account, index 4 picks entry 3.
                if(color.equals(TaskContentHelper.queryAccountColor(mContext, account))){
                    color=nextAccountColor(colorIndex+1);
                }
                TaskLog.info("SyncAdapter", "the new account color is: " +color);
                TaskSync.insertAccountRow(mContext, account, color);
                // Must follow insertAccountRow, because the sync-state row takes the account id
                // that insert just created.
                TaskSync.insertSyncStateRow(mContext, account, TaskContentHelper.queryAccountId(mContext, account));
            }// Check whether the account is in the sync state table or not
            else if (TaskContentHelper.queryAccountIdForSync(mContext, account) == null) {
                TaskLog.debug("SyncAdapter", "   the account doesn't exist in SyncState table only, add it.");
                TaskSync.insertSyncStateRow(mContext, account, TaskContentHelper.queryAccountId(mContext, account));
            }else {
                TaskLog.debug("SyncAdapter", "   the account has existed in DB, update AuthToken only.");
            }

            // The credential asks only for the Tasks scope, uses exponential back-off and is
            // selected by the syncing account's name.
            TaskLog.info("SyncAdapter", "Start build Tasks service");
            // build the credential for the selected account
            GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(mContext,
                    Collections.singletonList(TasksScopes.TASKS))
                    .setBackOff(new ExponentialBackOff())
                    .setSelectedAccountName(account.name);

            int status = com.google.android.gms.common.c.T(mContext);
            // True only when status is 0 and bq(status) is false. Otherwise tasksService stays null
            // and the runner below is built with a null service.
            final boolean isGooglePlayServicesAvailable = !(com.google.android.gms.common.c.bq(status) || status != 0);

            if (isGooglePlayServicesAvailable) {
                // Uses the transport and Gson factory made once in the constructor, so every sync
                // shares them.
                tasksService = new Tasks.Builder(
                        httpTransport, jsonFactory, credential)
                        .setApplicationName(mContext.getString(R.string.app_name))
                        // The server address can be set by preference; the library's Google address otherwise.
                        .setRootUrl(PreferenceHelper.getString(mContext, "google_tasks_root_url", Tasks.DEFAULT_ROOT_URL))
                        .setTasksRequestInitializer(new TasksRequestInitializer())
                        .build();
            }else {
                TaskLog.debug("SyncAdapter", "   isGooglePlayServicesAvailable false");
            }
            TaskLog.debug("SyncAdapter", "   build Tasks service end.");

            // Created even when tasksService is null. From here on taskListSync is non-null, so
            // the finally block can merge its IO error count.
            taskListSync = new TaskSyncRunner(mContext, tasksService, account);

            TaskLog.info("SyncAdapter", "Start run TaskListSyncRule.");

            // set callback to sync status, to handle cancel sync action manually.
            TaskLog.debug("SyncAdapter", "   adding a syncStatusObserver...");
            // Attached only now, so earlier status changes reach no callback. After this, a
            // pending sync, or a settings change while auto-sync is off, cancels taskListSync.
            syncStatusObserver.setCallback(new SyncCancelObserver(this, taskListSync, handle));

            TaskLog.debug("SyncAdapter", "   calling TaskListSync runSync()...");
            // Runs only while the framework still marks this sync active; if it was cancelled
            // before the callback was attached, nothing runs.
            if (ContentResolver.isSyncActive(account, authority)) {
                taskListSync.execute();
            } else {
                TaskLog.warn("SyncAdapter", "   Not running runsync(), the ContentResolver isn't syncActive, this sync maybe cancel manually.");
            }

        } catch (OperationCanceledException e) {
            TaskLog.errorWithThrowable("SyncAdapter", "Sync operation is canceled!!", e);
        } catch (AuthenticatorException e) {
            syncResult.stats.numAuthExceptions = syncResult.stats.numAuthExceptions + 1;
            e.printStackTrace();
        } catch (UserRecoverableAuthIOException e) {
            e.printStackTrace();
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context.
            // CheckAuthActivity shows the consent screen, then syncs again or removes the account's rows.
            mContext.startActivity(new Intent(mContext, CheckAuthActivity.class).putExtra("extra_auth_action", e.getIntent())
                    .putExtra("extra_auth_account", account).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ExceedMaxSyncGoogleTasksException e) {
            String toast = mContext.getString(R.string.sync_tasks_exceed_max_count);
            showToast(toast);
            e.printStackTrace();
        } catch (Exception e) {
            // Any other failure counts as one IO error, which SyncResult reports as a soft error
            // that the framework may retry.
            syncResult.stats.numIoExceptions = syncResult.stats.numIoExceptions + 1;
            e.printStackTrace();
        } finally {
            // Remove the status change listener. Otherwise it will be left registered.
            if (taskListSync != null) {
                // Adds the runner's own IO error count, so errors it caught itself still reach the
                // framework's SyncResult.
                syncResult.stats.numIoExceptions += taskListSync.getSyncResult().stats.numIoExceptions;
            }
            ContentResolver.removeStatusChangeListener(handle);
        }

        // While TaskListSyncOperation reports itself running, both error counts are zeroed, so the
        // framework sees this run as having no errors.
        if (TaskListSyncOperation.isRunning()) {
            syncResult.stats.numAuthExceptions = 0;
            syncResult.stats.numIoExceptions = 0;
        }

        TaskLog.info("SyncAdapter", "SyncAdapter onPerformSync end.");
    }

    private Long nextAccountColor(long index) {
        // (index-1) mod length picks the entry: index 1 gives entry 0, and with 8 colors index 9
        // wraps back to 0. Math.abs turns a negative remainder, such as -1 for index 0, into 1.
        int paletteIndex = (int) ((index - 1L) % accountColors.length);
        return (long) accountColors[Math.abs(paletteIndex)];
    }

    private void showToast(String message) {
        // Posts to the handler so the toast is shown on its looper thread instead of the sync
        // thread that calls this.
        handler.post(new ToastRunnable(this, message));
    }

}
