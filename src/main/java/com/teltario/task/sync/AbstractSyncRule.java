/*
 * Drives one two-way reconciliation pass between remote items and local items keyed by remote id,
 * classifies each pair into a change state, and routes it to a change handler or, on failure, to
 * an error handler. runSync loads the local items and fetches the remote ones. It walks the remote
 * map only when the remote side reports a change or a restart was requested, then walks the local
 * items left unmatched, and finally calls onSyncFinished. Cancellation is polled between steps and
 * surfaces as an undeclared OperationCanceledException, right after the error handler's
 * onCanceled.
 */
package com.teltario.task.sync;

import android.accounts.OperationCanceledException;

import com.teltario.task.model.SyncItem;
import com.teltario.task.utility.TaskLog;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractSyncRule<RemoteType, LocalType> extends
        Cancelable<AbstractSyncRule<RemoteType, LocalType>> {
    /**
     * Set by subclasses through the package-private setters; when unset, the getters return the
     * matching no-op instance, so dispatch never needs a null check.
     */
    private SyncChangeHandler<RemoteType, LocalType> changeHandler;
    private final SyncChangeHandler<RemoteType, LocalType> noOpChangeHandler =
            new NoOpChangeHandler(this);
    private SyncErrorHandler<RemoteType, LocalType> errorHandler;
    private final SyncErrorHandler<RemoteType, LocalType> noOpErrorHandler =
            new NoOpErrorHandler(this);

    @Override
    final void throwCanceled() {
        // Notifies the error handler before the cancel exception leaves the run; getErrorHandler
        // does not poll cancel, so this cannot recurse.
        getErrorHandler().onCanceled();
        super.throwCanceled();
    }

    public void runSync() {
        // Loaded before the fetch; the remote pass removes matched entries from this map, so the
        // later local pass sees only unmatched items.
        HashMap<String, LocalType> localItems = this.getLocalItems();
        checkCanceled();

        HashMap<String, RemoteType> remoteItems = null;
        try {
            remoteItems = this.fetchRemoteItems();
        } catch(OperationCanceledException e) {
            // Cancellation is rethrown unchanged, so it is not counted as an IO error.
            throw sneakyThrow(e);
        } catch(Exception e) {
            e.printStackTrace();
            // Any other fetch failure counts as one IO error. A Google API 403 goes to
            // onHttpForbidden, other API statuses are only logged, and any other exception goes to
            // onError; in every case the run then ends early.
            addIoError(1);

            if (e instanceof GoogleJsonResponseException) {
                GoogleJsonResponseException jsonException =
                        (GoogleJsonResponseException) e;
                switch (jsonException.getStatusCode()) {
                case HttpURLConnection.HTTP_FORBIDDEN:
                    getErrorHandler().onHttpForbidden(jsonException);
                    remoteItems = null;
                    break;

                default:
                    TaskLog.e("AbstractSyncRule", "GoogleJsonResponseException");
                    e.printStackTrace();
                    remoteItems = null;
                }
            } else {
                getErrorHandler().onError(e);
                remoteItems = null;
            }
        }

        checkCanceled();

        // Without the remote items there is nothing to compare against; the error is counted.
        if (remoteItems == null) {
            return;
        }

        // pre-loading the remote change
        if (this.isRemoteChanged() || this.isRestartRequested()) {
            // The restart flag is consumed here, so one requestRestart forces exactly one full
            // remote pass.
            this.clearRestartRequest();
            for (Map.Entry<String, RemoteType> entry : remoteItems
                    .entrySet()) {

                RemoteType remoteItem = entry.getValue();

                // A remote item with no local match yields null, which syncItem classifies as
                // remote-only (state 20).
                LocalType localItemToSync =
                        localItems.get(getRemoteId(remoteItem));

                TaskLog.i("AbstractSyncRule",
                        "Handling a sync item in remote list: " + getRemoteId(remoteItem));
                this.syncItem(remoteItem, localItemToSync);
                // Dropping the matched entry keeps the local pass from handling the same pair
                // twice.
                localItems.remove(this.getRemoteId(remoteItem));
                TaskLog.d("AbstractSyncRule",
                        "   End handling a sync item in remote list: "
                                + getRemoteId(remoteItem));
                checkCanceled();
            }
        }

        // The local items are checked in every sync cycle.
        for (Map.Entry<String, LocalType> entry : localItems.entrySet()) {
            LocalType localItem = entry.getValue();

            // If the remote pass was skipped, local items find their remote match here; if it ran,
            // the entries it matched are already gone.
            RemoteType remoteItemToSync =
                    remoteItems.get(getLocalRemoteId(localItem));
            TaskLog.i("AbstractSyncRule",
                    "Handling a sync item in local list: " + getLocalRemoteId(localItem));
            this.syncItem(remoteItemToSync, localItem);
            TaskLog.d("AbstractSyncRule",
                    "   End handling a sync item in local list: "
                            + getLocalRemoteId(localItem));
            checkCanceled();
        }

        try {
            // Runs only after both passes finish without cancel; an exception here propagates
            // undeclared instead of being counted.
            getChangeHandler().onSyncFinished();
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Routes a conflict or remote-only state by which side is present: both present go to
     * onRemoteAndLocalChanged, remote only to onRemoteChanged with a null local, and local only to
     * onLocalDeleted; with neither present it only logs.
     */
    private void dispatchChange(RemoteType remoteItem, LocalType localItem) throws Exception {
        checkCanceled();
        if (remoteItem != null && localItem != null) {
            getChangeHandler().onRemoteAndLocalChanged(remoteItem, localItem);
        } else if (remoteItem != null && localItem == null) {
            getChangeHandler().onRemoteChanged(remoteItem, localItem);
        } else if (remoteItem == null && localItem != null) {
            getChangeHandler().onLocalDeleted(localItem);
        } else {
            TaskLog.w("AbstractSyncRule",
                    "The remote item is changed but no any operations to do, " +
                            "please check the syncRemoteItemToLocal() method.");
        }
    }

    /**
     * Classifies a pair into change state 0, 10, 20 or 30 and calls the matching handler; the same
     * state is passed to the item error callbacks. Each pass supplies at least one non-null item,
     * so the both-null case never reaches this method.
     */
    private void syncItem(RemoteType remoteItem,
            LocalType localItem) {

        // Change states: 0 nothing changed, 10 conflict change,
        // 20 remote changed only, 30 local changed only.
        int changeState;

        if (remoteItem != null && localItem == null) {
            changeState = 20;
        } else if (remoteItem == null && localItem != null) {
            // A local item without a remote id was never uploaded, so it is local-only (30); one
            // that has a remote id but no remote match is a conflict (10) and ends in
            // onLocalDeleted.
            changeState = getLocalRemoteId(localItem) == null
                    ? 30
                    : 10;
        } else if (isSameVersion(remoteItem, localItem)) {
            // Both present with matching timestamps: only a dirty or deleted local item needs
            // work, e.g. clean gives 0 and dirty gives 30.
            changeState = isLocalDirty(localItem)
                    ? 30
                    : 0;
        } else {
            // Both present with different timestamps: a dirty local item is a conflict (10);
            // otherwise the remote copy wins as 20, which dispatchChange sends to
            // onRemoteAndLocalChanged because both exist.
            changeState = isLocalDirty(localItem)
                    ? 10
                    : 20;
        }

        try {
            switch (changeState) {
                case 0:

                    TaskLog.d("AbstractSyncRule",
                            "       Change State: NOTHING_IS_CHANGED, ID: " + getRemoteId(remoteItem));
                    // State 0 is reached only with both items present, so getRemoteId on
                    // remoteItem above is safe to call.
                    getChangeHandler().onUnchanged(localItem, remoteItem);
                    return;

                case 10:

                    TaskLog.d("AbstractSyncRule",
                            "       Change State: CONFLICT_CHANGE, ID: " + getLocalRemoteId(localItem));

                    checkCanceled();

                    dispatchChange(remoteItem, localItem);
                    return;

                case 20:

                    TaskLog.d("AbstractSyncRule",
                            "       Change State: REMOTE_IS_CHANGED_ONLY, ID: " + getRemoteId(remoteItem));
                    dispatchChange(remoteItem, localItem);
                    return;

                case 30:

                    TaskLog.d("AbstractSyncRule",
                            "       Change State: LOCAL_IS_CHANGED_ONLY, ID: " + getLocalRemoteId(localItem));
                    checkCanceled();
                    // Deletion is checked before dirtiness, so an item that is both deleted and
                    // dirty is handled as deleted; the callbacks for a present remote item take
                    // both items, the others only the local item.
                    if (remoteItem != null
                            && ((SyncItem) localItem).isDeleted()) {
                        getChangeHandler().onDeletedLocal(localItem, remoteItem);

                    } else if (remoteItem != null
                            && ((SyncItem) localItem).isDirty()) {
                        getChangeHandler().onDirtyLocal(localItem, remoteItem);

                    } else if (remoteItem == null
                            && ((SyncItem) localItem).isDeleted()) {
                        getChangeHandler().onLocalDeleted(localItem);
                    } else if (remoteItem == null
                            && ((SyncItem) localItem).isDirty()) {
                        getChangeHandler().onLocalDirty(localItem);
                    } else {
                        TaskLog.w("AbstractSyncRule",
                                "The local item isn't DEL or DIRTY, but is changed, " +
                                        "please check the syncLocalItemToRemote() method.");
                    }
                    return;
            }

        } catch (OperationCanceledException e) {
            // Cancellation raised inside a handler ends the whole run instead of being counted as
            // an item error.
            throw sneakyThrow(e);

        } catch (Exception e) {
            e.printStackTrace();

            // A failed item counts as one IO error and does not stop the loop; the error callbacks
            // receive both items and the change state so they can react per item.
            addIoError(1);

            TaskLog.e("AbstractSyncRule",
                    "Sync a item failed. " +
                    "ChangeStateCode: " + changeState, e);

            if (e instanceof GoogleJsonResponseException) {
                GoogleJsonResponseException jsonException =
                        (GoogleJsonResponseException) e;
                switch (jsonException.getStatusCode()) {
                case HttpURLConnection.HTTP_FORBIDDEN:
                    getErrorHandler().onHttpForbiddenItem(jsonException, remoteItem,
                            localItem, changeState);
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    getErrorHandler().onHttpBadRequestItem(jsonException, remoteItem,
                            localItem, changeState);
                   break;
                default:
                    TaskLog.e("AbstractSyncRule", "GoogleJsonResponseException");
                    e.printStackTrace();
                }
            } else {
                getErrorHandler().onItemError(e, remoteItem, localItem,
                        changeState);
            }
        }
    }

    final void setErrorHandler(
            SyncErrorHandler<RemoteType, LocalType> handler) {
        this.errorHandler = handler;
    }

    private SyncErrorHandler<RemoteType, LocalType> getErrorHandler() {
        // Does not poll cancel, unlike getChangeHandler, so throwCanceled can use it.
        return (errorHandler == null) ? noOpErrorHandler : errorHandler;
    }

    final void setChangeHandler(SyncChangeHandler<RemoteType, LocalType> handler) {
        this.changeHandler = handler;
    }

    private SyncChangeHandler<RemoteType, LocalType> getChangeHandler() {
        // Every change-handler lookup polls cancel, so each callback dispatch is also a
        // cancellation point.
        checkCanceled();

        return (changeHandler == null) ? noOpChangeHandler : changeHandler;
    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates without
        // a throws clause; the return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }

    abstract boolean isSameVersion(RemoteType remoteItem, LocalType localItem);

    abstract String getLocalRemoteId(LocalType localItem);

    abstract boolean isRemoteChanged();

    abstract void addIoError(long count);

    abstract String getRemoteId(RemoteType remoteItem);

    abstract boolean isLocalDirty(LocalType localItem);

    abstract HashMap<String, LocalType> getLocalItems();

    /**
     * OperationCanceledException aborts the run; any other exception is counted and ends the run
     * before either pass.
     */
    abstract HashMap<String, RemoteType> fetchRemoteItems() throws Exception;
}
