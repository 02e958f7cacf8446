package com.teltario.task.google.platform;

import android.accounts.OperationCanceledException;
import android.util.Log;

import com.teltario.task.utility.GeneralUtils;

/**
 * Self-typed so that forceLoopAllRemoteItemAtThisTime returns the concrete subclass, which allows
 * chained configuration calls.
 */
abstract public class AbstractSyncFlag <subClassType extends AbstractSyncFlag<subClassType>>{
	static final boolean DEBUG = GeneralUtils.DEBUG;
	
	private boolean mCancelFlag = false;
	
	private boolean mForceLoopAllRemoteItemAtThisTime = false;

	/**
	 * Call between sync steps; it throws OperationCanceledException once cancelSync has run.
	 * Nothing in this class ever clears the flag.
	 */
	void checkCancel() throws OperationCanceledException {
		if (isCanceled()) {
			syncIsCanceled();
		}
	}

	boolean isCanceled() {
		return mCancelFlag;
	}

	void syncIsCanceled() throws OperationCanceledException {
		if(DEBUG) Log.w("AbstractSyncRule", "cancel TaskList sync.");
		throw new OperationCanceledException("User canceled.");
	}
	
	/**
	 * If someone call this, the sync operation will be cancelled.
	 */
	public void cancelSync(){
		mCancelFlag = true;
	}
	
	
	/**
	 * If this is called, it will sync all lists on remote server.
	 * 
	 * @return self-type itself for to do some chain-configuration.
	 */
	public subClassType forceLoopAllRemoteItemAtThisTime(){
		mForceLoopAllRemoteItemAtThisTime = true;
		return (subClassType) this;
	}
	
	boolean isForceLoopAllRemoteItemAtThisTime(){
		return mForceLoopAllRemoteItemAtThisTime;
	}

	/**
	 * Clears the force-loop flag.
	 */
	public void resetForceLoopAllRemoteItemAtThisTimeValue(){
		mForceLoopAllRemoteItemAtThisTime = false;
	}
}
