/*
 * A thin wrapper that builds one TaskListSyncOperation from a context, a Tasks service and an
 * account, and forwards running, cancelling and result access to it.
 */
package com.teltario.task.google.platform;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.RemoteException;

import com.google.api.services.tasks.Tasks;

import java.io.IOException;
import java.text.ParseException;

public class TaskListSync{
    
    private TaskListSyncOperation mSyncInstance;
    
    /**
     * Any exceptions come from constructing the wrapped operation.
     */
    public TaskListSync(Context context, Tasks service, Account account)
            throws AuthenticatorException, IOException {
        this.mSyncInstance = new TaskListSyncOperation(context, service, account);
    }
    
    public void cancelSync() {
        this.mSyncInstance.cancelSync();
    }
    
    /**
     * Delegates to runSync, so its exceptions, cancellation included, reach the caller unchanged.
     */
    public void execute() 
            throws OperationCanceledException, IndexOutOfBoundsException, RemoteException, 
                    IOException, ParseException, OperationApplicationException {
        this.mSyncInstance.runSync();
    }
    
    /**
     * The result is read from the same instance that execute ran.
     */
    public SyncResult getResult() {
        return this.mSyncInstance.getSyncResult();
    }
    
}
