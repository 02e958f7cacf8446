/*
 * Fallback error handler whose callbacks all ignore their arguments, used by the sync rule when no
 * error handler is set; errors are then only counted and logged by the rule itself. It is declared
 * against the raw interface so one instance serves any item types.
 */
package com.teltario.task.sync;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;

final class NoOpErrorHandler implements
        SyncErrorHandler {
    @SuppressWarnings("unused")
    final AbstractSyncRule owner;

    NoOpErrorHandler(AbstractSyncRule owner) {
        this.owner = owner;
    }

    @Override
    public final void onHttpForbiddenItem(
            GoogleJsonResponseException jsonException, Object remoteItem,
            Object localItem, final int changeState) {
    }

    @Override
    public final void onHttpBadRequestItem(
            GoogleJsonResponseException jsonException, Object remoteItem,
            Object localItem, final int changeState) {
    }

    @Override
    public final void onItemError(Exception e, Object remoteItem,
            Object localItem, final int changeState) {
    }

    @Override
    public final void onCanceled() {
    }

    @Override
    public final void onHttpForbidden(GoogleJsonResponseException jsonException) {
    }

    @Override
    public final void onError(Exception e) {
    }
}
