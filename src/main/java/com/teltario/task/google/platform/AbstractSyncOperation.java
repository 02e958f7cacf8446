/*
 * Supplies the shared parts of a sync between remote items and local task objects. It owns the
 * SyncResult that counts errors, decides from the upper ETags whether the remote list needs
 * checking, and judges for each item whether the remote or local side changed. The constructor
 * registers the object as both its sync callback and its error callback on AbstractSyncRule, whose
 * runSync drives the loop. Subclasses supply the ETags and the update times.
 */
package com.teltario.task.google.platform;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.OperationApplicationException;
import android.content.SyncResult;
import android.os.RemoteException;
import android.util.Log;

import com.teltario.task.google.tasks.BasicTaskObj;
import com.google.api.client.util.DateTime;

import java.io.IOException;
import java.text.ParseException;

public abstract class AbstractSyncOperation<RemoteType, LocalType> extends
		AbstractSyncRule<RemoteType, LocalType> implements
		ISyncErrorOperation<RemoteType, LocalType>,
		ISyncOperation<RemoteType, LocalType> {

	private SyncResult mSyncResult;

	public AbstractSyncOperation() throws IOException, AuthenticatorException {
		setSyncResult(new SyncResult());
		setISyncOperation(this);
		setISyncErrorOperation(this);
	}

	@Override
	public void runSync() throws OperationCanceledException,
			IndexOutOfBoundsException, RemoteException, IOException,
			ParseException, OperationApplicationException {
		// A fresh SyncResult for each run keeps one run's counts from adding to the next.
		resetSyncResult();
		super.runSync();
	}

	SyncResult getSyncResult() {
		return mSyncResult;
	}

	private void setSyncResult(SyncResult syncResult) {
		mSyncResult = syncResult;
	}
	
	void resetSyncResult(){
		mSyncResult = null;
		mSyncResult = new SyncResult();
	}

	@Override
	void addSyncResultException(long numExceptions) {
		// Every reported exception count goes into numIoExceptions, whatever kind of error it came
		// from.
		getSyncResult().stats.numIoExceptions += numExceptions;
	}

	@Override
	boolean needCheckRemoteList() {
		String remoteUpperETag = getRemoteUpperETag();
		String localUpperETag = getLocalUpperETag();
		if (DEBUG) {
			Log.i("AbstractSyncOperation", "Checking Upper synctag...");
			Log.d("AbstractSyncOperation", "    Remote: " + remoteUpperETag);
			Log.d("AbstractSyncOperation", "    Local: " + localUpperETag);
		}

		// A null local ETag always forces a check; for example, remote "a1" with local "a1" skips
		// it, while remote "a2" with local "a1" does not.
		if (localUpperETag == null || !remoteUpperETag.equals(localUpperETag)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	boolean isNoChangeOnRemote(RemoteType rItem, LocalType lItem) {
		// Unchanged means the remote update time and the local update time are judged equal by
		// TaskManager.checkTimeIsEqual.
		return TaskManager.checkTimeIsEqual(getRemoteItemUpdate(rItem),
				getLocalItemUpdate(lItem));
	}

	@Override
	boolean haveChangeOnLocal(LocalType lItem) {
		// LocalType must be a BasicTaskObj or the cast fails; an item counts as changed when it is
		// marked dirty or deleted.
		return ((BasicTaskObj) lItem).getDirty()
				|| ((BasicTaskObj) lItem).getDel();
	}


	// --------------------------------------------------------------------------------------
	// Abstract functions list, for sub-class implement
	// --------------------------------------------------------------------------------------

	abstract String getRemoteUpperETag();

	abstract String getLocalUpperETag();

	abstract Long getLocalItemUpdate(LocalType lItem);

	abstract DateTime getRemoteItemUpdate(RemoteType rItem);

}
