/*
 * Carries out the data changes that AbstractSyncRule chooses for each item. Each method matches
 * one outcome of classifying a remote/local pair, and onDoEndSyncAction runs once after both
 * passes.
 */
package com.teltario.task.google.platform;

import android.accounts.OperationCanceledException;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import java.io.IOException;
import java.text.ParseException;

public interface ISyncOperation<RemoteItemType,LocalItemType>{
    
    /**
     * Called for unchanged pairs and for conflicts resolved with the do-nothing action; in the
     * latter case rItem may be null.
     */
    void onNoAnyOperationToDo(LocalItemType lItem, RemoteItemType rItem) 
            throws OperationCanceledException,IndexOutOfBoundsException, 
                    RemoteException,IOException,ParseException,OperationApplicationException;
    
    void onUpdateRemoteItemToLocal(RemoteItemType rItem, LocalItemType lItem)
            throws IndexOutOfBoundsException,ParseException,OperationCanceledException,
                    RemoteException,IOException,OperationApplicationException;

    /**
     * From syncRemoteItemToLocal, lItem is always null here.
     */
    void onInsertRemoteItemToLocal(RemoteItemType rItem, LocalItemType lItem)
            throws IndexOutOfBoundsException,ParseException,OperationCanceledException,
                    RemoteException, IOException,OperationApplicationException;

    /**
     * Used both when the remote-to-local path finds no remote item and when a deleted local item
     * has no remote counterpart.
     */
    void onDeleteLocalItemOnly(LocalItemType lItem);

    /**
     * Called for a DIRTY local item that still has a remote match.
     */
    void onUpdateLocalItemToRemote(LocalItemType lItem, RemoteItemType rItem)
            throws IndexOutOfBoundsException,IOException,ParseException,OperationCanceledException,
                    RemoteException,OperationApplicationException, InterruptedException;

    void onInsertLocalItemToRemote(LocalItemType lItem)
            throws IndexOutOfBoundsException,IOException,ParseException,OperationCanceledException,
                    RemoteException,OperationApplicationException, InterruptedException;

    /**
     * Called for a local item flagged DEL that still exists remotely.
     */
    void onDeleteLocalItemAndRemoteItem(LocalItemType lItem, RemoteItemType rItem) throws IOException;

    void onDoEndSyncAction() throws RemoteException, OperationApplicationException, IOException, 
                                    IndexOutOfBoundsException, ParseException;
    
}
