/*
 * Runs a two-way sync between a map of local items and a map of remote items, both looked up by
 * remote id, and sends each outcome to pluggable callbacks. runSync loads both maps, may walk
 * every remote item with its local match while removing each handled key from the local map, then
 * walks the local items that are left. getChangeState turns each pair into one of four change
 * codes, and checkWhatActionToDo routes that code to the remote-to-local, local-to-remote,
 * conflict or no-change path, each of which ends in an ISyncOperation call. Failures other than
 * cancellation are counted and passed to an ISyncErrorOperation, and if either callback object is
 * unset a do-nothing default is used.
 */
package com.teltario.task.google.platform;

import android.accounts.OperationCanceledException;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.teltario.task.google.tasks.BasicTaskObj;
import com.teltario.task.utility.GeneralUtils;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import java.io.IOException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Subclasses supply list loading, id extraction and the change tests; callers set the two callback
 * objects through setISyncOperation and setISyncErrorOperation before calling runSync.
 */
public abstract class AbstractSyncRule<RemoteType,LocalType> extends AbstractSyncFlag<AbstractSyncRule<RemoteType,LocalType>> {
    private static final String TAG = "AbstractSyncRule";
    static final boolean DEBUG = GeneralUtils.DEBUG;
    
    /**
     * Both do-nothing defaults are built once per instance, so the getters below never return
     * null.
     */
    private final ISyncOperation<RemoteType,LocalType> NULL_ISYNC_OPERATION = newNullISyncOperation();
    private final ISyncErrorOperation<RemoteType,LocalType> NULL_ISYNC_ERROR_OPERATION = newNullISyncErrorOperation();
    
    /**
     * Sync interface for do some TRUE sync action.
     */
    private ISyncOperation<RemoteType,LocalType> mISyncOperation;
    /**
     * May stay null; getISyncErrorOperation then falls back to the do-nothing default.
     */
    private ISyncErrorOperation<RemoteType,LocalType> mISyncErrorOperation;
    
    
    /** Abstract method  **/
    abstract boolean isNoChangeOnRemote(RemoteType element, LocalType mappingLocalListItem);
    
    /** Abstract method  **/
    abstract boolean haveChangeOnLocal(LocalType element);
    
    /** Abstract method  **/
    abstract HashMap<String,LocalType> getLocalList() throws IOException,OperationCanceledException;
    
    /** Abstract method  **/
    abstract HashMap<String,RemoteType> getRemoteList() throws IOException,OperationCanceledException;
    
    /** 
     * Get local item's taskId, or null if this local item has no taskId.
    **/
    abstract String getRemoteIdFromLocalItem(LocalType item);
    
    /** 
     * Get remote item's taskId.
    **/
    abstract String getRemoteIdFromRemoteItem(RemoteType item);
    
    /**
     * When this returns false and no forced pass is pending, runSync skips the remote-list pass,
     * so remote items with no local counterpart are not inserted in that run.
     */
    abstract boolean needCheckRemoteList();
    
    
    /** Abstract method  **/
    abstract void addSyncResultException(long value);
    
    
    /**
     * The error callback hears about the cancel before the base class handling runs.
     */
    @Override
    void syncIsCanceled() throws OperationCanceledException{
        getISyncErrorOperation().onCancelSync();
        super.syncIsCanceled();
    }
    
    /**
     * Run task sync flow.
     * @throws OperationCanceledException 
     * @throws IndexOutOfBoundsException 
     * @throws ParseException 
     * @throws RemoteException 
     * @throws OperationApplicationException 
     * @throws IOException 
    **/
    public void runSync() throws OperationCanceledException, IOException, 
                                  IndexOutOfBoundsException, ParseException, RemoteException, OperationApplicationException {
        // Failures from getLocalList leave runSync directly, unlike failures from getRemoteList,
        // which are caught and reported below.
        HashMap<String,LocalType> localList = getLocalList();
        checkCancel();
        HashMap<String,RemoteType> remoteList = null;
        try {
            remoteList = getRemoteList();
            
        } catch (OperationCanceledException ce) {
            // Cancellation is rethrown rather than counted as a sync error.
            throw ce;
            
        } catch (Exception ex) {
            ex.printStackTrace();
            
            handleSyncError(ex);
            // Without the remote list neither pass can run; the failure is counted above.
            return;
        }
        
        checkCancel();
        
        /*1. Check all remote list item for create/update/delete  */
        if (needCheckRemoteList() || isForceLoopAllRemoteItemAtThisTime()) {
            // The force flag is reset as soon as the pass is entered, so a forced full pass
            // applies to this run.
            resetForceLoopAllRemoteItemAtThisTimeValue();
            
            for (Map.Entry<String,RemoteType> rItemSet : remoteList.entrySet()) {
                RemoteType rItem = rItemSet.getValue();
                // The remote id serves as the key into the local map; a null result marks an item
                // that exists only remotely.
                LocalType lItem = localList.get(getRemoteIdFromRemoteItem(rItem));
                
                if (DEBUG) Log.i(TAG, "Handling a sync item in remote list: " + getRemoteIdFromRemoteItem(rItem));
                
                checkWhatActionToDo(rItem, lItem);
                
                /*After we have handled a local item we would remove it from localList.*/
                localList.remove(getRemoteIdFromRemoteItem(rItem));
                
                if (DEBUG) Log.d(TAG, "   End handling a sync item in remote list: " + getRemoteIdFromRemoteItem(rItem));
                
                // Checking after each item lets a cancel take effect between items rather than in
                // the middle of one.
                checkCancel();
            }
        }
        
        /*2. Handle the remaining local items*/
        for (Map.Entry<String,LocalType> lItemSet : localList.entrySet()) {
            LocalType lItem = lItemSet.getValue();
            // If the first pass ran, local entries keyed by a remote id it handled are already
            // gone; if it was skipped, every local item reaches this loop and may still find its
            // remote match by id.
            RemoteType rItem = remoteList.get(getRemoteIdFromLocalItem(lItem));
            
            if (DEBUG) Log.i(TAG, "Handling a sync item in local list: " + getRemoteIdFromLocalItem(lItem));
            
            checkWhatActionToDo(rItem, lItem);
            
            if (DEBUG) Log.d(TAG, "   End handling a sync item in local list: " + getRemoteIdFromLocalItem(lItem));
            
            checkCancel();
        }
        
        // Reached only when both passes finish without a cancel or an escaping exception, and not
        // at all after a failed remote-list fetch.
        doEndSyncAction();
    }
    
    
    
    
    /**
     * Chooses by which side is present; for example, a conflict whose remote item is missing
     * arrives here with a null rItem and ends in onDeleteLocalItemOnly.
     */
    void syncRemoteItemToLocal(
            RemoteType rItem, LocalType lItem) throws OperationCanceledException, IndexOutOfBoundsException, 
                                                      ParseException, RemoteException, IOException, OperationApplicationException {
        checkCancel();
        if (rItem != null && lItem != null) {/*Update remote changed to local*/
            getISyncOperation().onUpdateRemoteItemToLocal(rItem, lItem);
        } else if (rItem != null && lItem == null){/*insert to local*/
            getISyncOperation().onInsertRemoteItemToLocal(rItem, lItem);
        } else if (rItem == null && lItem != null){/*delete local change only*/
            getISyncOperation().onDeleteLocalItemOnly(lItem);
        } else {
            if (DEBUG) Log.w(TAG, "The remote item is changed but no any operations to do, please check the syncRemoteItemToLocal() method.");
        }
    }
    
    /**
     * Any action value other than the three handled cases does nothing.
     */
    void handleConflict(
            LocalType lItem, RemoteType rItem) throws OperationCanceledException, IndexOutOfBoundsException, 
                                                      IOException, ParseException, RemoteException, OperationApplicationException, InterruptedException {
        checkCancel();
        switch (getDefaultConflictAction()) {
            case CONFLIC_ACTION_LOCAL_TO_REMOTE:
                syncLocalItemToRemote(lItem, rItem);
                break;
                
            case CONFLIC_ACTION_REMOTE_TO_LOCAL:
                syncRemoteItemToLocal(rItem, lItem);
                break;
                
            case CONFLIC_ACTION_DO_NOTHING:
                getISyncOperation().onNoAnyOperationToDo(lItem, rItem);
                break;
        }
    }
    
    /**
     * Overridable per subclass; by default the remote side wins every conflict.
     */
    int getDefaultConflictAction(){
        return CONFLIC_ACTION_REMOTE_TO_LOCAL;
    }
    
    /**
     * Requires the local item to be a BasicTaskObj, and a ClassCastException here is caught by
     * checkWhatActionToDo and reported as a general error. DEL is tested before DIRTY, so an item
     * flagged both is deleted; with rItem null and DEL set, only the local copy is removed.
     */
    void syncLocalItemToRemote(
            LocalType lItem, RemoteType rItem) throws OperationCanceledException, IOException, IndexOutOfBoundsException, ParseException, 
                                                      RemoteException, OperationApplicationException, InterruptedException {
        checkCancel();
        if (rItem != null && ((BasicTaskObj)lItem).getDel()) {/*Delete local changed to remote and local*/
            getISyncOperation().onDeleteLocalItemAndRemoteItem(lItem, rItem);
            
        } else if (rItem != null && ((BasicTaskObj)lItem).getDirty()) {/*Update local changed to remote*/
            getISyncOperation().onUpdateLocalItemToRemote(lItem, rItem);
            
        } else if (rItem == null && ((BasicTaskObj)lItem).getDel()) {/*delete local del item*/
            getISyncOperation().onDeleteLocalItemOnly(lItem);
            
        } else if (rItem == null && ((BasicTaskObj)lItem).getDirty()) {/*insert local to remote*/
            getISyncOperation().onInsertLocalItemToRemote(lItem);
            
        } else {
            if (DEBUG) Log.w(TAG, "The local item isn't DEL or DIRTY, but is changed, please check the syncLocalItemToRemote() method.");
        }
    }
    
    
    /**
     * The callback still runs for unchanged pairs, and the getter's cancel check makes this a
     * cancel point as well.
     */
    void noAnyChangesOnBothItems(RemoteType rItem, LocalType lItem) throws OperationCanceledException, IndexOutOfBoundsException, 
                                                                           RemoteException, IOException, ParseException, OperationApplicationException {
        getISyncOperation().onNoAnyOperationToDo(lItem, rItem);
    }
    
    
    /**
     * The four change codes must be distinct for the switch in checkWhatActionToDo: 0, 10, 20 and
     * 30, since 0 | 0x1e is 30. They also reach the error callbacks as changeState. The conflict
     * actions 0 to 2 are a separate set.
     */
    private static final int 
                                                    /*= getChangeState(..)*/
    NOTHING_IS_CHANGED       = 0x00,                //If has no change on both list, would return this value.
    CONFLICT_CHANGE          = 0x0A,                //If there is a conflict on two items, then would return this value, and decide what to do at web or local.
    REMOTE_IS_CHANGED_ONLY   = 0x14,                //Web list changed, but local list is no change.
    LOCAL_IS_CHANGED_ONLY    = NOTHING_IS_CHANGED | 0x1e,    //Local list changed, but remote list is no change.
    
                                                    /*handle conflict mode*/
    CONFLIC_ACTION_DO_NOTHING        = 0,
    CONFLIC_ACTION_LOCAL_TO_REMOTE   = 1,
    CONFLIC_ACTION_REMOTE_TO_LOCAL   = 2;
    
    
    /**
     * The tests run in a fixed order: one side missing first, then the remote test, then the local
     * test. A remote-only item yields REMOTE_IS_CHANGED_ONLY; a local-only item with no remote id
     * yields LOCAL_IS_CHANGED_ONLY; a pair that changed on both sides yields CONFLICT_CHANGE.
     */
    private int getChangeState(RemoteType rItem, LocalType lItem) {
        int changeState;
        
        /******* REMOTE_IS_CHANGED_ONLY ********/
        if (rItem != null && lItem == null) {
            changeState = REMOTE_IS_CHANGED_ONLY;
        
        /******* LOCAL_IS_CHANGED_ONLY ********/    
        } else if (rItem == null && lItem != null) {
            /*If the local item already has a remote id, treat it as a conflict (resolved by the default conflict action).
              Else add the item to remote(remote don't have this item).*/      
            if (getRemoteIdFromLocalItem(lItem) == null) {
                changeState = LOCAL_IS_CHANGED_ONLY;
            } else {
                // Example: a local item holding remote id "abc" with no "abc" in the remote map
                // becomes a conflict, and the default remote-to-local action then deletes it
                // locally.
                changeState = CONFLICT_CHANGE;
            }
            
        } else if (isNoChangeOnRemote(rItem, lItem)) {
            /*If remote list still has no change, we would check if local list has change.*/
            if (haveChangeOnLocal(lItem)) {
                changeState = LOCAL_IS_CHANGED_ONLY;      
            } else {
                changeState = NOTHING_IS_CHANGED;
            }
        } else if (haveChangeOnLocal(lItem)) {/*If remote list has changed, we would check if local list also has changed.*/
            changeState = CONFLICT_CHANGE;/*Local list and remote list are changed at the same time -> conflict*/
        } else {
            // The remote side changed and the local side did not.
            changeState = REMOTE_IS_CHANGED_ONLY;
        }
        
        return changeState;
    }
    
    /**
     * Errors are contained per item so the loop can continue, but an IOException thrown by an
     * error callback escapes. GoogleJsonResponseException is an IOException, so a callback that
     * rethrows it ends runSync.
     */
    private void checkWhatActionToDo(RemoteType rItem, LocalType lItem) throws IOException,OperationCanceledException {
        int changeState = getChangeState(rItem, lItem);
        
        try {
            switch (changeState) {
                case NOTHING_IS_CHANGED:
                    if (DEBUG) Log.d(TAG, "       Change State: NOTHING_IS_CHANGED, ID: " + getRemoteIdFromRemoteItem(rItem));
                    noAnyChangesOnBothItems(rItem, lItem);
                    break;
                    
                case CONFLICT_CHANGE:
                    if (DEBUG) Log.d(TAG, "       Change State: CONFLICT_CHANGE, ID: " + getRemoteIdFromLocalItem(lItem));
                    handleConflict(lItem, rItem);
                    break;
                    
                case REMOTE_IS_CHANGED_ONLY:
                    if (DEBUG) Log.d(TAG, "       Change State: REMOTE_IS_CHANGED_ONLY, ID: " + getRemoteIdFromRemoteItem(rItem));
                    syncRemoteItemToLocal(rItem, lItem);
                    break;
                    
                case LOCAL_IS_CHANGED_ONLY:
                    if (DEBUG) Log.d(TAG, "       Change State: LOCAL_IS_CHANGED_ONLY, ID: " + getRemoteIdFromLocalItem(lItem));
                    syncLocalItemToRemote(lItem, rItem);
                    break;
                    
                default:
            }
            
        } catch (OperationCanceledException ce) {
            // Cancellation passes through and aborts the whole run instead of being reported as an
            // item failure.
            throw ce;
            
        } catch (Exception ex) {
            ex.printStackTrace();
            
            // After reporting, control returns to the loop, which moves on to the next item.
            handleSyncError(ex, rItem, lItem, changeState);
        }
    }
    
    /**
     * Each call adds one to the exception count. Status 400 and 403 go to their own callbacks,
     * other status codes are only logged, and exceptions that are not Google JSON responses go to
     * onGeneralException.
     */
    private void handleSyncError(Exception ex, RemoteType rItem, LocalType lItem, Integer changeState) throws IOException {
        addSyncResultException(1);
        if (DEBUG) Log.e(TAG, "Sync a item failed. ChangeStateCode: " + changeState, ex);
        
        if (ex instanceof GoogleJsonResponseException) {
            switch (((GoogleJsonResponseException)ex).getStatusCode()) {
                case 400:
                    getISyncErrorOperation().onHttp400BadRequestException((GoogleJsonResponseException)ex, rItem, lItem, changeState);
                    break;
                    
                case 403:
                    getISyncErrorOperation().onHttp403DailyLimitExceededException(
                            (GoogleJsonResponseException)ex, rItem, lItem, changeState);
                    break;
                    
                // Other HTTP status codes reach no callback.
                default:
                    if (DEBUG) Log.e(TAG, "GoogleJsonResponseException");
                    ex.printStackTrace();
            }
            
        } else {
            getISyncErrorOperation().onGeneralException(ex, rItem, lItem, changeState);
        }
    }
    
    /**
     * Handles list-level failures; it has no 400 case, so a 400 while fetching the remote list is
     * only logged.
     */
    private void handleSyncError(Exception ex) throws IOException {
        addSyncResultException(1);
        
        if (ex instanceof GoogleJsonResponseException) {
            switch (((GoogleJsonResponseException)ex).getStatusCode()) {
                case 403:
                    getISyncErrorOperation().onHttp403DailyLimitExceededException(
                            (GoogleJsonResponseException)ex);
                    break;
                    
                default:
                    if (DEBUG) Log.e(TAG, "GoogleJsonResponseException");
                    ex.printStackTrace();
            }
            
        } else {
            getISyncErrorOperation().onGeneralException(ex);
        }
    }
    
    /**
     * Package-private hook that subclasses can override.
     */
    void doEndSyncAction() throws IOException, OperationCanceledException, IndexOutOfBoundsException, RemoteException, ParseException, OperationApplicationException {
        getISyncOperation().onDoEndSyncAction();
    }
    
    /* --------------------------------------------------------- */
    void setISyncErrorOperation(ISyncErrorOperation<RemoteType,LocalType> syncErrorInterface){
        // Passing null restores the do-nothing default.
        this.mISyncErrorOperation = syncErrorInterface;
    }
    
    private ISyncErrorOperation<RemoteType,LocalType> getISyncErrorOperation(){
        // Unlike getISyncOperation, this does not check for cancellation, so errors can still be
        // reported after a cancel request.
        return (this.mISyncErrorOperation == null) ? NULL_ISYNC_ERROR_OPERATION : this.mISyncErrorOperation;
    }
    
    private ISyncErrorOperation<RemoteType,LocalType> newNullISyncErrorOperation(){
        // Ignores every error and the cancel notice.
        return new ISyncErrorOperation<RemoteType,LocalType>() {
            
            @Override
            public void onGeneralException(Exception ex, RemoteType rItem, LocalType lItem, int changeState) {}
            
            @Override
            public void onHttp400BadRequestException(GoogleJsonResponseException ex, RemoteType rItem, LocalType lItem, int changeState) {}
            
            @Override
            public void onHttp403DailyLimitExceededException(GoogleJsonResponseException exception, RemoteType rItem, LocalType lItem,
                    int changeState) {}

            @Override
            public void onCancelSync() {}

            @Override
            public void onHttp403DailyLimitExceededException(
                    GoogleJsonResponseException ex) {}

            @Override
            public void onGeneralException(Exception ex) {}

        };
    }
    
    void setISyncOperation(ISyncOperation<RemoteType,LocalType> syncInterface){
        this.mISyncOperation = syncInterface;
    }
    
    private ISyncOperation<RemoteType,LocalType> getISyncOperation() throws OperationCanceledException{
        // Every dispatch checks for cancellation first, so a pending cancel stops the run before
        // the next callback runs.
        checkCancel();
        return (this.mISyncOperation == null) ? NULL_ISYNC_OPERATION : this.mISyncOperation;
    }
    
    private ISyncOperation<RemoteType,LocalType> newNullISyncOperation(){
        // With no operation set, runSync still loads and classifies both lists but changes
        // nothing.
        return new ISyncOperation<RemoteType,LocalType>() {

            @Override
            public void onDeleteLocalItemAndRemoteItem(LocalType lItem, RemoteType rItem) throws IOException {}
            
            @Override
            public void onDeleteLocalItemOnly(LocalType lItem) {}
            
            @Override
            public void onInsertLocalItemToRemote(LocalType lItem) throws IndexOutOfBoundsException, IOException, ParseException, OperationCanceledException, RemoteException,
                    OperationApplicationException {}
            
            @Override
            public void onUpdateLocalItemToRemote(LocalType lItem, RemoteType rItem) throws IndexOutOfBoundsException, IOException, ParseException, OperationCanceledException, RemoteException,
                        OperationApplicationException {}
            
            @Override
            public void onInsertRemoteItemToLocal(RemoteType rItem, LocalType lItem) throws IndexOutOfBoundsException, ParseException, OperationCanceledException, RemoteException, IOException,
                                                                                                        OperationApplicationException {}
            
            @Override
            public void onUpdateRemoteItemToLocal(RemoteType rItem, LocalType lItem) throws IndexOutOfBoundsException, ParseException, OperationCanceledException, RemoteException, IOException, 
                                                                                                        OperationApplicationException {}
            
            @Override
            public void onNoAnyOperationToDo(LocalType lItem, RemoteType rItem) throws OperationCanceledException, IndexOutOfBoundsException, RemoteException, 
                                                                                                      IOException, ParseException, OperationApplicationException {}
            
            @Override
            public void onDoEndSyncAction() throws RemoteException, OperationApplicationException, IOException {}
            
        };
    }
}
