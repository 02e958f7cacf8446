/*
 * Synchronizes an account's task lists between the Google Tasks service and local storage, and
 * after handling each list runs a nested task sync for that list's items. The constructor resolves
 * the account id and the stored sync key, failing with AuthenticatorException when there is no
 * account id. Change callbacks create, update or delete lists on either side through TaskSync
 * helpers, then pass the remote and local list to the item sync, whose IO error count is added to
 * this run's total. After an error-free run, onSyncFinished fetches the lists' etag and stores it
 * as the account sync key when it differs.
 */
package com.teltario.task.sync;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.content.ContentResolver;
import android.content.Context;

import com.teltario.task.model.LocalTaskList;
import com.teltario.task.utility.TaskLog;
import com.teltario.task.utility.TaskUtils;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.TaskList;
import com.google.api.services.tasks.model.TaskLists;

import java.io.IOException;
import java.util.HashMap;

public final class TaskListSyncOperation
        extends
        AbstractSyncOperation<TaskList, LocalTaskList> {
    private final Context mContext;
    private final Tasks tasksService;
    private final Account mAccount;
    private Long accountId;
    private String remoteSyncTag;
    private String localSyncKey;

    /**
     * A single item-sync instance is reused for every list; runItemSync reconfigures it before
     * each run, and cancel is forwarded to it.
     */
    private TaskSyncOperation itemSync;
    /**
     * Remote id of the default list, used to flag the matching list when it is inserted locally.
     */
    private String defaultFolderId = null;

    public TaskListSyncOperation(Context context, Tasks tasks,
            Account account) throws AuthenticatorException {

        this.mContext = context;
        this.tasksService = tasks;
        this.mAccount = account;
        this.accountId = TaskContentHelper.queryAccountId(mContext, account);
        // Throwing here means every constructed instance has a non-null account id and an item
        // sync.
        if (accountId == null) {
            TaskLog.e("TaskListSyncOperation",
                    account.name + " has no accout_id in DB.");
            throw new AuthenticatorException("no account id in DB.");
        } else {
            // The stored key becomes the local tag; a blank key is read as null, which forces a
            // full remote pass.
            this.localSyncKey = TaskContentHelper.queryAccountData(mContext,
                    account);
            TaskLog.d("TaskListSyncOperation",
                    "   The local account sync key: " + localSyncKey);

            itemSync = new TaskSyncOperation(context, tasks);
        }
    }

    private static boolean running = false;

    @Override
    HashMap<String, TaskList> fetchRemoteItems() throws IOException {
        // Any IOException here, including a Google API error, is handled by the base run and ends
        // it early.
        return TaskSync.getRemoteTaskListMap(this);
    }

    @Override
    HashMap<String, LocalTaskList> getLocalItems() {
        return TaskSync.getLocalTaskListMap(this);
    }

    @Override
    final String getLocalSyncTag() {
        return TaskUtils.isBlank(this.localSyncKey) ? null : this.localSyncKey;
    }

    @Override
    final String getRemoteSyncTag() {
        // Set by setRemoteSyncTag, or by onSyncFinished from the fetched etag.
        return this.remoteSyncTag;
    }

    @Override
    DateTime getRemoteUpdated(TaskList remoteItem) {
        return remoteItem.getUpdated();
    }

    @Override
    Long getLocalTimestamp(LocalTaskList localItem) {
        return localItem.getSyncTime();
    }

    @Override
    public void onDirtyLocal(final LocalTaskList localList,
            final TaskList remoteList) {
        // The local edits are pushed first, and the list returned by the service, not the old
        // remote copy, drives the item sync.
        TaskList updatedFolder =
                TaskSync.updateRemoteTaskList(this.mContext,
                        this.tasksService, localList, remoteList);
        runItemSync(updatedFolder, localList);
    }

    @Override
    public void onDeletedLocal(final LocalTaskList localList,
            final TaskList remoteList) throws IOException {
        // The remote list is deleted first; if that throws, the local row stays in place and still
        // marked, and the base rule counts the error.
        TaskSync.deleteRemoteTaskList(this.tasksService, remoteList);
        this.deleteLocalItem(localList);
    }

    private void deleteLocalItem(final LocalTaskList localList) {
        TaskSync.deleteLocalTaskList(this.mContext, localList);
    }

    @Override
    String getLocalRemoteId(LocalTaskList localItem) {
        return localItem.getRemoteId();
    }

    @Override
    String getRemoteId(TaskList remoteItem) {
        return remoteItem.getId();
    }

    @Override
    public void onRemoteAndLocalChanged(final TaskList remoteList,
            final LocalTaskList localList) {
        // Remote values overwrite the local list, and the updated local copy is what the item sync
        // uses.
        LocalTaskList updatedList =
                TaskSync.updateLocalTaskList(mContext, remoteList, localList);
        runItemSync(remoteList, updatedList);
    }

    @Override
    public void onLocalDeleted(final LocalTaskList localList) {
        // Reached when a local list has no remote counterpart: either it is marked deleted and has
        // no remote id, or the fetch no longer returned its remote id; only the local row is
        // removed.
        deleteLocalItem(localList);
    }

    @Override
    public void onRemoteChanged(final TaskList remoteList,
            final LocalTaskList localList) {
        // Calls equals on the remote id, so a null defaultFolderId simply yields false.
        boolean isDefaultFolder =
                remoteList.getId().equals(defaultFolderId);
        LocalTaskList savedLocalTaskList =
                TaskSync.insertRemoteTaskList(this.mContext, this.accountId,
                        remoteList, isDefaultFolder);
        // A list that is new on the remote side is inserted locally, and its items are synced into
        // the new row.
        runItemSync(remoteList, savedLocalTaskList);
    }

    @Override
    public void onLocalDirty(final LocalTaskList localList) {
        // A dirty local list with no remote id is created remotely, and the created list drives
        // the item sync.
        TaskList folder =
                TaskSync.insertLocalTaskList(this.mContext,
                        this.tasksService, localList);
        runItemSync(folder, localList);
    }

    @Override
    public void onUnchanged(final LocalTaskList localList, final TaskList remoteList) {
        // The list itself is unchanged but its tasks may not be, so the item sync still runs
        // whenever both sides exist.
        if (remoteList != null && localList != null) {
            runItemSync(remoteList, localList);
        }
    }

    @Override
    public void onSyncFinished() throws IOException {
        // Item-sync errors are included in this count, so any failure keeps the old key and the
        // next run repeats the remote pass.
        if (this.getSyncResult().stats.numIoExceptions <= 0) {
            // Requests only the etag of the list collection, which serves as the account-wide
            // change tag.
            TaskLists list =
                    this.tasksService.tasklists().list()
                            .setFields("etag")
                            .execute();
            this.remoteSyncTag = list.getEtag();

            // Store the new sync tag only if it differs from the local one.
            if (this.isRemoteChanged()) {
                TaskSync.updateAccountSyncKey(this.mContext, this.accountId,
                        this.remoteSyncTag);
            } else {
                TaskLog.i("TaskListSyncOperation",
                        "The account sync key is same, don't update.");
            }
        }
    }

    @Override
    public final void cancel() {
        // Cancels both this rule and the nested item sync, so an item pass in progress stops at
        // its next check.
        super.cancel();
        this.itemSync.cancel();
    }

    @Override
    public final void onCanceled() {
        // Runs just before this rule throws its cancel exception, so the item sync is stopped as
        // well.
        this.itemSync.cancel();
    }

    @Override
    public void onHttpForbidden(GoogleJsonResponseException jsonException) {
        // A 403 during the list fetch is treated as an exhausted daily quota for the whole sync.
        handleDailyLimitExceeded();
    }

    @Override
    public void onHttpForbiddenItem(GoogleJsonResponseException jsonException,
            TaskList remoteItem, LocalTaskList localItem, final int changeState) {
        handleDailyLimitExceeded();
    }

    private void handleDailyLimitExceeded() {
        // After this returns, the next checkCanceled in the base rule throws and ends the run.
        TaskLog.w("TaskListSyncOperation",
                "    a HTTP 403 DAILY LIMIT EXCEEDED error.");
        TaskLog.i("TaskListSyncOperation",
                "Current sync will cancel and restart with other API_KEY...");
        // Cancels this run as well as the account's sync for the com.teltario.task authority.
        this.cancel();
        ContentResolver.cancelSync(this.mAccount,
                "com.teltario.task");
    }

    @Override
    public void onHttpBadRequestItem(
            GoogleJsonResponseException jsonException, TaskList remoteItem,
            LocalTaskList localItem, final int changeState) {
        TaskLog.w("TaskListSyncOperation",
                "    a HTTP 400 BAD REQUEST error.");
        // When a list gets a 400, the local list is marked undeletable.
        TaskSync.setUndeletable(this.mContext, localItem);
    }

    @Override
    public void onError(Exception e) {
        // The base run has already counted this fetch failure and stops; here it is only logged.
        TaskLog.e("TaskListSyncOperation",
                "Sync a TaskList failed.", e);
    }

    @Override
    public void onItemError(Exception e, TaskList remoteItem,
            LocalTaskList localItem, final int changeState) {
        TaskLog.e("TaskListSyncOperation", "Sync a TaskList failed.", e);
    }

    final void setDefaultFolderId(final String id) {
        // The first non-null id wins: setDefaultFolderId("a") followed by setDefaultFolderId("b")
        // leaves "a".
        defaultFolderId = defaultFolderId != null ? defaultFolderId : id;
        TaskLog.d("TaskListSyncOperation",
                "   The default folder remoteID: " + defaultFolderId);
    }

    final void setRemoteSyncTag(final String tag) {
        this.remoteSyncTag = tag;
    }

    private boolean syncEnabled = true;

    private void runItemSync(TaskList updatedFolder, LocalTaskList localList) {
        if (syncEnabled) {
            // requestRestart makes the item sync walk its remote items on this call, regardless of
            // its own change check.
            itemSync
                    .setRemoteList(updatedFolder)
                    .setLocalList(localList)
                    .requestRestart()
                    .runSync();

            // Adds the item run's IO error count to this run, so item failures also block the sync
            // key update.
            addIoError(itemSync.getSyncResult().stats.numIoExceptions);
        }
    }

    public static boolean isRunning() {
        return running;
    }

    final Context getContext() {
        return mContext;
    }

    final Tasks getTasksService() {
        return tasksService;
    }

    final Long getAccountId() {
        return accountId;
    }

    private static int synCount = 0;
}
