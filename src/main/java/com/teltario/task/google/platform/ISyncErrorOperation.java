/*
 * Receives sync failures from AbstractSyncRule: overloads without items report a failure while
 * loading the remote list, and overloads with an item pair and a change code report the failure of
 * a single item.
 */
package com.teltario.task.google.platform;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;

import java.io.IOException;

public interface ISyncErrorOperation<RemoteItemType, LocalItemType> {
    void onGeneralException(Exception ex);

    /**
     * Called from syncIsCanceled before the base class handles the cancel.
     */
    void onCancelSync();

    /**
     * Since GoogleJsonResponseException is an IOException, rethrowing it escapes handleSyncError
     * and ends runSync.
     */
    void onHttp403DailyLimitExceededException(GoogleJsonResponseException exception) throws GoogleJsonResponseException;

    
    void onHttp403DailyLimitExceededException(GoogleJsonResponseException exception, RemoteItemType rItem, LocalItemType lItem,
            int changeState) throws GoogleJsonResponseException;

    /**
     * Called when Google returns Http "400 bad request" while syncing an item.
    **/
    void onHttp400BadRequestException(GoogleJsonResponseException exception, RemoteItemType rItem, LocalItemType lItem,
            int changeState) throws GoogleJsonResponseException, IOException;

    /**
     * changeState holds one of getChangeState's codes.
     */
    void onGeneralException(Exception ex, RemoteItemType rItem, LocalItemType lItem, int changeState);
}
