/*
 * Acts as the per-list sync handler that a generic two-way sync driver calls back into. It pairs a
 * locally stored task list with its Google Tasks list and hands each insert, update or delete to
 * TaskManager. Remote-side changes go straight through the Tasks service. Local-side changes are
 * appended to one shared list of ContentProviderOperation objects, written together in
 * onDoEndSyncAction, which then starts a fresh list. The local and remote list items must be set
 * through their setters before the callbacks run, since most callbacks read them.
 */
package com.teltario.task.google.platform;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.util.Log;

import com.teltario.task.google.tasks.TaskListsObj;
import com.teltario.task.google.tasks.TasksObj;
import com.teltario.task.utility.GeneralUtils;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

public class TaskSyncOperation extends AbstractSyncOperation<Task, TasksObj> {
	private final Context mContext;
	private final Tasks mService;

	private TaskListsObj mLocalListItem;
	private TaskList mRemoteListItem;

	/**
	 * Holds the pending local provider writes shared by every local callback; it is replaced by a
	 * new empty list after a successful applyBatch.
	 */
	private ArrayList<ContentProviderOperation> mBatchAttayList = null;

	public TaskSyncOperation(Context context, Tasks service) throws IOException, AuthenticatorException {
		mContext = context;
		mService = service;
		// Starts with an empty list so the first local callback has somewhere to queue its
		// operation.
		resetBatchArrayList();

	}

	@Override
	public void onDeleteLocalItemAndRemoteItem(TasksObj lItem, Task rItem) throws IOException {
		// Deletes remotely first; if that throws IOException the local delete is never queued, so
		// both copies stay.
		onDeleteRemoteItemOnly(rItem);
		onDeleteLocalItemOnly(lItem);
	}

	@Override
	public void onDeleteLocalItemOnly(TasksObj lItem) {

		// Only queues the delete; nothing reaches the provider until onDoEndSyncAction applies the
		// batch.
		TaskManager.deleteLocalTask(getContext(), lItem, getBatchArrayList());
	}

	@Override
	public void onInsertLocalItemToRemote(TasksObj lItem) throws IndexOutOfBoundsException, IOException, ParseException, OperationCanceledException, RemoteException, OperationApplicationException, InterruptedException {
		TaskManager.insertLocalTaskToRemote(getContext(), getService(), getRemoteListItem(), lItem, getBatchArrayList());
	}

	@Override
	public void onUpdateLocalItemToRemote(TasksObj lItem, Task rItem) throws IndexOutOfBoundsException, IOException, ParseException, OperationCanceledException, RemoteException, OperationApplicationException, InterruptedException {
		TaskManager.updateLocalTaskToRemote(getContext(), getService(), getRemoteListItem(), lItem, rItem, getBatchArrayList());
	}

	public void onDeleteRemoteItemOnly(Task rItem) throws IOException {
		// Runs at once against the service rather than being queued, since the batch only covers
		// the local provider.
		TaskManager.deleteRemoteTask(getService(), getRemoteListItem(), rItem);
	}

	@Override
	public void onInsertRemoteItemToLocal(Task rItem, TasksObj lItem) throws IndexOutOfBoundsException, ParseException, OperationCanceledException, RemoteException, IOException, OperationApplicationException {

		TaskManager.insertRemoteTaskToLocal(getContext(), getLocalListItem(), rItem, getBatchArrayList());
	}

	@Override
	public void onUpdateRemoteItemToLocal(Task rItem, TasksObj lItem) throws IndexOutOfBoundsException, ParseException, OperationCanceledException, RemoteException, IOException, OperationApplicationException {
		TaskManager.updateRemoteTaskToLocal(getContext(), rItem, lItem, getBatchArrayList());
	}

	@Override
	public void onNoAnyOperationToDo(TasksObj lItem, Task rItem) throws OperationCanceledException, IndexOutOfBoundsException, RemoteException, IOException, ParseException, OperationApplicationException {

	}

	@Override
	public void onDoEndSyncAction() throws RemoteException, OperationApplicationException, IOException, IndexOutOfBoundsException, ParseException {

		// Refreshes list metadata only when no I/O error was counted and the batch list is null or
		// holds at least one operation, so a pass with an empty batch skips the extra
		// tasklists().get request.
		if (getSyncResult().stats.numIoExceptions <= 0 && (getBatchArrayList() == null || haveBatchOperation())) {
			// Refresh the local task list from the remote one
			Tasks service = getService();
			// Fetches the remote list again by its id instead of reusing the stored
			// getRemoteListItem() object.
			TaskList response = service.tasklists().get(getRemoteListItem().getId()).execute();
			TaskManager.updateRemoteTaskListToLocal(getContext(), response, getLocalListItem());
		}

		if (haveBatchOperation()) {
			if (DEBUG) {
				Log.i("TaskSyncOperation", "Applying Batch Operation...");
			}
			// All queued local changes go to the "com.teltario.task" provider in one applyBatch call.
			// If it throws, the reset below is skipped and the queued operations stay in the list.
			getContext().getContentResolver().applyBatch("com.teltario.task", getBatchArrayList());

			if (DEBUG) {
				Log.d("TaskSyncOperation", "   applying batch operation successed.");
			}

			// reset batch operation
			resetBatchArrayList();
		}
	}

	boolean haveBatchOperation() {
		// True only for a non-null list with at least one queued operation.
		return (getBatchArrayList() != null && getBatchArrayList().size() > 0);
	}

	@Override
	public void onCancelSync() {
	}

	@Override
	public void onHttp403DailyLimitExceededException(GoogleJsonResponseException e, Task rItem, TasksObj lItem, int changeState) throws GoogleJsonResponseException {

		// Rethrows instead of logging, so the quota error leaves this callback; the 400 and
		// general handlers below only log.
		throw e;
	}

	@Override
	public void onHttp403DailyLimitExceededException(GoogleJsonResponseException e) throws GoogleJsonResponseException {

		throw e;
	}

	@Override
	public void onHttp400BadRequestException(GoogleJsonResponseException e, Task rItem, TasksObj lItem, int changeState) throws IOException {
		// Logs only when DEBUG is set; the exception does not propagate out of this handler.
		if (DEBUG) {
			Log.e("TaskSyncOperation", "Sync a Task failed.", e);
		}
	}

	@Override
	public void onGeneralException(Exception e, Task rItem, TasksObj lItem, int changeState) {
		if (DEBUG) {
			Log.e("TaskSyncOperation", "Sync a Task failed.", e);
		}
	}

	@Override
	public void onGeneralException(Exception e) {
		if (DEBUG) {
			Log.e("TaskSyncOperation", "Sync a Task failed.", e);
		}
	}

	@Override
	String getLocalUpperETag() {

		Long update = getLocalListItem().getUpdated();

		// Treats both null and 0 as no local timestamp and returns null; for example 1500 becomes
		// "1500".
		if (update == null || update == 0) {
			return null;
		} else {
			return String.valueOf(update);
		}
	}

	@Override
	String getRemoteUpperETag() {
		// Converts the RFC 3339 updated value with GeneralUtils.getTimeFromRFC3339 and renders the
		// number as text, matching the string form of getLocalUpperETag.
		return String.valueOf(GeneralUtils.getTimeFromRFC3339(getRemoteListItem().getUpdated()));
	}

	@Override
	Long getLocalItemUpdate(TasksObj lItem) {
		return lItem.getUpdated();
	}

	@Override
	DateTime getRemoteItemUpdate(Task rItem) {
		return rItem.getUpdated();
	}

	@Override
	HashMap<String, Task> getRemoteList() throws OperationCanceledException, IOException {
		return TaskManager.getRemoteTaskHashMap(this);
	}

	@Override
	HashMap<String, TasksObj> getLocalList() throws OperationCanceledException {
		return TaskManager.getLocalTaskHashMap(this);
	}

	@Override
	String getRemoteIdFromRemoteItem(Task rItem) {
		return rItem.getId();
	}

	@Override
	String getRemoteIdFromLocalItem(TasksObj lItem) {
		return lItem.getRemote_id();
	}

	// sub functions

	// BatchArrayList functions
	private void resetBatchArrayList() {
		// Creates a new list rather than clearing the old one, so the list just passed to
		// applyBatch is not mutated.
		setBatchArrayList(new ArrayList<ContentProviderOperation>());
	}

	private ArrayList<ContentProviderOperation> getBatchArrayList() {
		return mBatchAttayList;
	}

	private TaskSyncOperation setBatchArrayList(ArrayList<ContentProviderOperation> batchArrayList) {
		mBatchAttayList = batchArrayList;
		return this;
	}

	// getter and setter
	TaskListsObj getLocalListItem() {
		return mLocalListItem;
	}

	/**
	 * Must be called before the sync callbacks run; getLocalUpperETag and the local insert read
	 * it.
	 */
	TaskSyncOperation setLocalListItem(TaskListsObj localListItem) {
		mLocalListItem = localListItem;
		return this;
	}

	TaskList getRemoteListItem() {
		return mRemoteListItem;
	}

	/**
	 * Must be set before callbacks that pass getRemoteListItem() to TaskManager, and before
	 * onDoEndSyncAction reads its id.
	 */
	TaskSyncOperation setRemoteListItem(TaskList remoteListItem) {
		mRemoteListItem = remoteListItem;
		return this;
	}

	// Context and Service getters
	Context getContext() {
		return mContext;
	}

	Tasks getService() {
		return mService;
	}

}
