/*
 * Fallback change handler whose callbacks all do nothing, used by the sync rule when no handler is
 * set so dispatch needs no null checks. It implements the raw interface so one instance fits any
 * item types, and it stores the owning rule without reading it.
 */
package com.teltario.task.sync;

final class NoOpChangeHandler implements
        SyncChangeHandler {
    @SuppressWarnings("unused")
    final AbstractSyncRule owner;

    NoOpChangeHandler(AbstractSyncRule owner) {
        this.owner = owner;
    }

    @Override
    public final void onDeletedLocal(Object localItem, Object remoteItem) {
    }

    @Override
    public final void onLocalDeleted(Object localItem) {
    }

    @Override
    public final void onLocalDirty(Object localItem) {
    }

    @Override
    public final void onDirtyLocal(Object localItem, Object remoteItem) {
    }

    @Override
    public final void onRemoteChanged(Object remoteItem, Object localItem) {
    }

    @Override
    public final void onRemoteAndLocalChanged(Object remoteItem, Object localItem) {
    }

    @Override
    public final void onUnchanged(Object localItem, Object remoteItem) {
    }

    @Override
    public final void onSyncFinished() {
    }
}
