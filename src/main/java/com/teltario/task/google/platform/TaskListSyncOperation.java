/*
 * Synchronizes an account's Google task lists with the local mailbox rows by supplying
 * list-specific lookups, writes and error handling to the generic AbstractSyncOperation. The
 * constructor resolves the local account ID and the stored account sync key, and creates one
 * TaskSyncOperation that is reused for every list. After each list-level insert, update or no-op,
 * syncChildListIfNeed runs that task sync on the matching remote and local list and adds its IO
 * exception count to this sync's result. At the end, if no IO errors were counted, the lists'
 * current etag is fetched and may be stored as the new account sync key. A daily-limit 403 cancels
 * this sync, the task sync and the framework sync for the account.
 */
package com.teltario.task.google.platform;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.teltario.task.google.tasks.TaskListsObj;
import com.teltario.task.utility.GeneralUtils;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.TaskList;
import com.google.api.services.tasks.model.TaskLists;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;

public class TaskListSyncOperation extends AbstractSyncOperation<TaskList, TaskListsObj> {
    private final Account mAccount;
    private final Tasks mService;
    private final Context mContext;
    /**
     * Set once by receiveAccountInfo in the constructor; a null lookup aborts construction, so it
     * is non-null on any constructed instance.
     */
    private Long mAccountID;
    /**
     * The local tag is read from the sync-state row at construction; the remote tag is written by
     * setRemoteUpperETag, including from onDoEndSyncAction.
     */
    private String mRemoteUpperETag, mLocalUpperETag;
    /**
     * One task sync instance serves every list; syncChildListIfNeed reconfigures it with the
     * current list pair before each run.
     */
    private TaskSyncOperation mTaskSyncRuleInst;
    
    /**
     * Written only on the first call to setDefaultFolderRemoteID; a remote list whose ID matches
     * it is inserted locally as undeletable.
     */
    private String mDefaultFolderRemoteID = null;
    /**
     * Gates the child task sync; starts true and is not reassigned within this class.
     */
    private boolean mMustSyncChildList = true;
    
    private static int RE_REQUEST_SYNC_COUNT = 0;
    private static boolean IS_REACH_MAX_RE_REQUEST_SYNC_COUNT = false;
    
    public TaskListSyncOperation(Context context, Tasks service, Account account) throws IOException, AuthenticatorException {
        mContext = context;
        mService = service;
        mAccount = account;
        
        // Runs after mContext is assigned because it reads the content resolver through
        // getContext(); it throws AuthenticatorException when the account has no row.
        receiveAccountInfo(mAccount);
        
        mTaskSyncRuleInst = new TaskSyncOperation(mContext, mService);
    }

    @Override
    HashMap<String, TaskList> getRemoteList() throws IOException, OperationCanceledException {
        return TaskManager.getRemoteTaskListHashMap(this);
    }

    @Override
    HashMap<String, TaskListsObj> getLocalList() throws OperationCanceledException {
        return TaskManager.getLocalTaskListHashMap(this);
    }

    @Override
    String getRemoteIdFromRemoteItem(TaskList rItem) {
        return rItem.getId();
    }

    @Override
    String getRemoteIdFromLocalItem(TaskListsObj lItem) {
        return lItem.getRemote_id();
    }

    @Override
    Long getLocalItemUpdate(TaskListsObj lItem) {
        return lItem.getUpdated();
    }

    @Override
    DateTime getRemoteItemUpdate(TaskList rItem) {
        return rItem.getUpdated();
    }

    @Override
    String getLocalUpperETag() {
        // An empty stored key is reported as null, the same as having no key.
        return GeneralUtils.isEmptyString(mLocalUpperETag) ? 
                null : mLocalUpperETag;
    }

    @Override
    String getRemoteUpperETag() {
        return mRemoteUpperETag;
    }

    @Override
    public void onDeleteLocalItemAndRemoteItem(TaskListsObj lItem, TaskList rItem) throws IOException {
        // The remote list is deleted first; if that throws IOException the local row is left in
        // place.
        onDeleteRemoteItemOnly(rItem);
        onDeleteLocalItemOnly(lItem);
    }

    @Override
    public void onDeleteLocalItemOnly(TaskListsObj lItem) {
        TaskManager.deleteLocalTaskList(getContext(), lItem);
    }

    @Override
    public void onInsertLocalItemToRemote(TaskListsObj lItem) throws IndexOutOfBoundsException, IOException, ParseException, OperationCanceledException, RemoteException, OperationApplicationException, InterruptedException {
        TaskList responseItem = TaskManager.insertLocalTaskListToRemote(getContext(), getService(), lItem);
        
        // The server's returned list is passed on, not the local copy, so the task sync works
        // against the list as the server now holds it.
        syncChildListIfNeed(responseItem, lItem);
    }

    @Override
    public void onUpdateLocalItemToRemote(TaskListsObj lItem, TaskList rItem) throws IndexOutOfBoundsException, IOException, ParseException, OperationCanceledException, RemoteException, OperationApplicationException, InterruptedException {
        TaskList responseItem = TaskManager.updateLocalTaskListToRemote(getContext(), getService(), lItem, rItem);
        
        syncChildListIfNeed(responseItem, lItem);
    }

    public void onDeleteRemoteItemOnly(TaskList rItem) throws IOException {
        TaskManager.deleteRemoteTaskList(getService(), rItem);
    }

    @Override
    public void onInsertRemoteItemToLocal(TaskList rItem, TaskListsObj lItem) throws IndexOutOfBoundsException, ParseException, OperationCanceledException, RemoteException, IOException, OperationApplicationException {
        // If no default folder ID was set, equals(null) is false and the list is inserted as
        // deletable.
        boolean isDefaultFolder = rItem.getId().equals(getDefaultFolderRemoteID());
        
        TaskListsObj localItem = TaskManager.insertRemoteTaskListToLocal(getContext(), getAccountID(), rItem, isDefaultFolder);
        
        syncChildListIfNeed(rItem, localItem);
    }

    @Override
    public void onUpdateRemoteItemToLocal(TaskList rItem, TaskListsObj lItem) throws IndexOutOfBoundsException, ParseException, OperationCanceledException, RemoteException, IOException, OperationApplicationException {
        TaskListsObj localItem = TaskManager.updateRemoteTaskListToLocal(getContext(), rItem, lItem);
        
        syncChildListIfNeed(rItem, localItem);
    }
    
    @Override
    public void onNoAnyOperationToDo(TaskListsObj lItem, TaskList rItem) throws OperationCanceledException, IndexOutOfBoundsException, RemoteException, IOException, ParseException, OperationApplicationException {
        // This callback can arrive with only one side present; the task sync needs both lists, so
        // it is skipped otherwise.
        if(rItem!=null&&lItem!=null) {
            syncChildListIfNeed(rItem, lItem);
        }
    }

    @Override
    public void onDoEndSyncAction() throws RemoteException, OperationApplicationException, IOException {
        // The count includes IO errors added from every child task sync, so any failed list keeps
        // the old account sync key.
        if(getSyncResult().stats.numIoExceptions<=0) {
            // Asks the API only for the etag field of the task-lists collection.
            TaskLists response = getService().tasklists().
                    list().
                    setFields("etag")
                    .execute();
            
            setRemoteUpperETag(response.getEtag());
            
            // The key is written only when needCheckRemoteList() returns true.
            if(needCheckRemoteList())
                TaskManager.setAccountSyncKey(getContext(), getAccountID(), getRemoteUpperETag());
            else if(DEBUG)
                Log.i("TaskListSyncOperation", "The account sync key is same, don't update.");
        }
    }
    
    @Override
    public void cancelSync() {
        super.cancelSync();

        // Cancels the shared task sync too, so a list in progress stops as well.
        onCancelSync();
    }

    @Override
    public void onCancelSync() {
        getTaskSyncRuleInst().cancelSync();
    }
    
    @Override
    public void onHttp403DailyLimitExceededException(GoogleJsonResponseException e, TaskList rItem, TaskListsObj lItem, int changeState) {
        processHttp403DailyLimitExceededException();
    }

    @Override
    public void onHttp403DailyLimitExceededException(GoogleJsonResponseException e) {
        processHttp403DailyLimitExceededException();
    }
    
    /**
     * Stops this sync and its task sync, then asks the framework to cancel the account's sync for
     * the "com.teltario.task" authority.
     */
    private void processHttp403DailyLimitExceededException() {
        if(DEBUG)Log.w("TaskListSyncOperation", "    a HTTP 403 DAILY LIMIT EXCEEDED error.");
        if(DEBUG)Log.i("TaskListSyncOperation", "Current sync will cancel and restart with other API_KEY...");
        cancelSync();
        // Cancels the framework sync for this account and the "com.teltario.task" authority.
        ContentResolver.cancelSync(getAccount(), "com.teltario.task");
    }
    
    @Override
    public void onHttp400BadRequestException(GoogleJsonResponseException e, TaskList rItem, TaskListsObj lItem, int changeState) { 
        if(DEBUG)Log.w("TaskListSyncOperation", "    a HTTP 400 BAD REQUEST error.");
        // A 400 on a list marks the local list undeletable through TaskManager.
        TaskManager.setMailBoxUndeletable(getContext(), lItem);
    }

    @Override
    public void onGeneralException(Exception e, TaskList rItem, TaskListsObj lItem, int changeState) {
        if(DEBUG)Log.e("TaskListSyncOperation", "Sync a TaskList failed.", e);
    }

    @Override
    public void onGeneralException(Exception e) {
        if(DEBUG)Log.e("TaskListSyncOperation", "Sync a TaskList failed.", e);
    }
    
    void setDefaultFolderRemoteID(String defaultFolderRemoteID) {
        // The first non-null ID wins: setting "A" then "B" keeps "A"; a null passed before that
        // leaves the field null so a later call can still set it.
        mDefaultFolderRemoteID = mDefaultFolderRemoteID!=null ?
                mDefaultFolderRemoteID : defaultFolderRemoteID;//only set first time.
        if(DEBUG)Log.d("TaskListSyncOperation", "   The default folder remoteID: " + mDefaultFolderRemoteID);
    }
    
    private String getDefaultFolderRemoteID() {
        return mDefaultFolderRemoteID;
    }
    
    void setRemoteUpperETag(String eTag) {
        mRemoteUpperETag = eTag;
    }
    
    Context getContext() {
        return mContext;
    }
    
    Account getAccount() {
        return mAccount;
    }
    
    Tasks getService() {
        return mService;
    }
    
    Long getAccountID() {
        return mAccountID;
    }
    
    private void receiveAccountInfo(Account account) throws AuthenticatorException {
        mAccountID = TaskManagerColumnHandler.getAccountID(getContext().getContentResolver(), account);
        if(mAccountID==null) {
            if(GeneralUtils.DEBUG)Log.e("TaskListSyncOperation", account.name + " has no accout_id in DB.");
            throw new AuthenticatorException("no account id in DB.");
        }
        
        // The stored key comes from the sync-state "data" column, the same column putUpdateSyncKey
        // writes.
        mLocalUpperETag = TaskManagerColumnHandler.getAccountUpperETag(getContext().getContentResolver(), account);
        if(DEBUG)Log.d("TaskListSyncOperation", "   The local account sync key: " + mLocalUpperETag);
    }

    /**
     * <p>Syncs the tasks of the given list, looping over all remote items of it.
     */
    private void syncChildListIfNeed(TaskList rItem, TaskListsObj lItem) throws OperationCanceledException, IndexOutOfBoundsException, RemoteException, IOException, ParseException, OperationApplicationException {
        if(mMustSyncChildList) {
            getTaskSyncRuleInst()
                .setRemoteListItem(rItem)
                .setLocalListItem(lItem)
                .forceLoopAllRemoteItemAtThisTime()
                .runSync();
            
            // Folds the task sync's IO exception count into this sync's result, which
            // onDoEndSyncAction checks before advancing the sync key.
            addSyncResultException(getTaskSyncRuleInst().getSyncResult().stats.numIoExceptions);
        }
    }

    TaskSyncOperation getTaskSyncRuleInst() {
        return mTaskSyncRuleInst;
    }
    
    /**
     * Returns a static flag shared by all instances.
     */
    public static boolean isReachMaxReRequestSyncCount() {
        return IS_REACH_MAX_RE_REQUEST_SYNC_COUNT;
    }
}
