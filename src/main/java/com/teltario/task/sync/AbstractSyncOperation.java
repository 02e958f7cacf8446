/*
 * Adapts the generic sync rule into a concrete operation that acts as its own change handler and
 * error handler, and collects error counts in an Android SyncResult. Each runSync starts with a
 * fresh SyncResult, so getSyncResult reports only the latest run. Remote change detection compares
 * a remote tag with a stored local tag. Item versions compare a remote update time with a local
 * timestamp, and a local item counts as dirty when it is flagged dirty or deleted.
 */
package com.teltario.task.sync;

import android.content.SyncResult;

import com.teltario.task.model.SyncItem;
import com.teltario.task.utility.TaskLog;
import com.google.api.client.util.DateTime;

public abstract class AbstractSyncOperation<RemoteType, LocalType>
        extends AbstractSyncRule<RemoteType, LocalType>
        implements SyncErrorHandler<RemoteType, LocalType>,
        SyncChangeHandler<RemoteType, LocalType> {

    private SyncResult syncResult = new SyncResult();

    /**
     * Registers this object as both handlers, so the base rule's callbacks reach the subclass's
     * on... methods instead of the no-op fallbacks.
     */
    public AbstractSyncOperation() {
        this.setChangeHandler(this);
        this.setErrorHandler(this);
    }

    @Override
    public final void runSync() {
        syncResult = null;
        syncResult = new SyncResult();

        super.runSync();
    }

    final SyncResult getSyncResult() {
        return this.syncResult;
    }

    @Override
    final void addIoError(long count) {
        // Adds to the current run's SyncResult; counts added before runSync are dropped when that
        // result is replaced.
        syncResult.stats.numIoExceptions += count;
    }

    @Override
    final boolean isRemoteChanged() {
        final String remote = this.getRemoteSyncTag();
        final String local = this.getLocalSyncTag();

        TaskLog.i("AbstractSyncOperation", "Checking Upper synctag...");
        TaskLog.d("AbstractSyncOperation", "    Remote: " + remote);
        TaskLog.d("AbstractSyncOperation", "    Local: " + local);

        // A null local tag means no key is stored, so the remote side counts as changed; e.g.
        // local null with remote "abc" returns true, while equal tags return false.
        return local == null ? true : !remote.equals(local);
    }

    @Override
    final boolean isSameVersion(RemoteType remoteItem, LocalType localItem) {
        return TaskSync.isSameTimestamp(getRemoteUpdated(remoteItem),
                    getLocalTimestamp(localItem));
    }

    @Override
    final boolean isLocalDirty(LocalType localItem) {
        // Casts to SyncItem, so any LocalType used here must be a SyncItem or a ClassCastException
        // is thrown.
        return ((SyncItem) localItem).isDirty() ||
                ((SyncItem) localItem).isDeleted();
    }

    abstract DateTime getRemoteUpdated(RemoteType remoteItem);

    abstract Long getLocalTimestamp(LocalType localItem);

    abstract String getRemoteSyncTag();

    abstract String getLocalSyncTag();
}
