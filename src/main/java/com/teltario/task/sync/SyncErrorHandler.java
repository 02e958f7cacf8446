/*
 * Receives failures from the sync rule. The list-level methods cover a failed remote fetch, the
 * item-level methods a failed per-item callback together with its change state (0, 10, 20 or 30),
 * and onCanceled runs just before the cancel exception is thrown.
 */
package com.teltario.task.sync;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;

public interface SyncErrorHandler<RemoteItemType, LocalItemType> {
    public void onHttpForbidden(GoogleJsonResponseException jsonException);

    public void onHttpForbiddenItem(GoogleJsonResponseException jsonException,
            RemoteItemType remoteItem, LocalItemType localItem, final int changeState);

    public void onError(Exception e);

    public void onItemError(final Exception e, final RemoteItemType remoteItem,
            final LocalItemType localItem, final int changeState);

    public void onHttpBadRequestItem(
            GoogleJsonResponseException jsonException, RemoteItemType remoteItem,
            LocalItemType localItem, final int changeState);

    public void onCanceled();
}
