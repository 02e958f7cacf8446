/*
 * Callbacks that the sync rule invokes for each remote/local pair once it has classified the
 * change, plus a final onSyncFinished after both passes. Exceptions from per-item callbacks are
 * counted and routed to the error handler, while a cancellation or any failure in onSyncFinished
 * propagates out of the run.
 */
package com.teltario.task.sync;

public interface SyncChangeHandler<RemoteItemType, LocalItemType> {
    void onLocalDirty(LocalItemType localItem) throws Exception;

    void onRemoteAndLocalChanged(RemoteItemType remoteItem, LocalItemType localItem) throws Exception;

    void onLocalDeleted(LocalItemType localItem) throws Exception;

    void onRemoteChanged(RemoteItemType remoteItem, LocalItemType localItem) throws Exception;

    void onDirtyLocal(LocalItemType localItem, RemoteItemType remoteItem) throws Exception;

    void onDeletedLocal(LocalItemType localItem, RemoteItemType remoteItem) throws Exception;

    void onSyncFinished() throws Exception;

    void onUnchanged(LocalItemType localItem, RemoteItemType remoteItem) throws Exception;
}
