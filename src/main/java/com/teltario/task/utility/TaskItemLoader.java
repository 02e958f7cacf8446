/*
 * Loads visible, non-deleted task rows from the TaskInfo provider on a background thread and
 * caches the latest list. It reloads when task or account content changes, or when
 * ContentChangeReceiver reports a time, date or mailbox broadcast. Watchers are added in
 * onStartLoading and removed in onStopLoading; onReset does both stop and cache clearing.
 */
package com.teltario.task.utility;

import android.content.AsyncTaskLoader;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.teltario.provider.Accounts;
import com.teltario.provider.TaskInfo;

import java.util.ArrayList;
import java.util.List;

public final class TaskItemLoader extends AsyncTaskLoader<List<TaskItemEntry>> {

	private ForceLoadContentObserver contentObserver;	
	private ContentChangeReceiver changeReceiver;
	
	private List<TaskItemEntry> taskItems;
	private String mSelection;
	private String[] mSelectionArgs;
	private String mSortOrder;
	@Override
	public final void deliverResult(List<TaskItemEntry> data) {
		setItems(data);
	}

	@Override
	public final List<TaskItemEntry> loadInBackground() {
		return queryTaskItems();
	}
	
	public final List<TaskItemEntry> queryTaskItems() {		
		Cursor cursor = getContext().getContentResolver().query(
				TaskInfo.CONTENT_URI,
				TaskItemEntry.PROJECTION,
				mSelection,
				mSelectionArgs,
				mSortOrder);
		
		if(cursor == null) {
			// A null result leaves the cache null, so the next onStartLoading reloads.
			return null;
		}
		
		List<TaskItemEntry> items = new ArrayList<TaskItemEntry>();
		try {
			while(cursor.moveToNext()) {
				items.add(TaskItemEntry.fromCursor(cursor));
			}
		} finally {
			// Closed in finally, so the cursor is released even if fromCursor throws.
			cursor.close();
		}
		
		return items;
	}
	
	private void setItems(List<TaskItemEntry> items) {
		// Results arriving after reset are dropped, so they do not refill the cleared cache.
		if(isReset()) {
			return;
		}
		
		taskItems = items;
		if(isStarted()) {
			super.deliverResult(items);
		}
	}
	
	public TaskItemLoader(Context context, String selection, String[] selectionArgs, String sortOrder) {
		super(context);
		
		// The base filter always applies. For example, "priority=2" becomes "deleted!=1 AND
		// is_visible=1 AND (priority=2)". The caller's clause is parenthesized, so an OR in it
		// cannot bypass the base filter.
		mSelection = TextUtils.isEmpty(selection) ? "deleted!=1 AND is_visible=1" :
			String.format("%s AND (%s)", "deleted!=1 AND is_visible=1", selection);
		mSelectionArgs = selectionArgs;
		mSortOrder = sortOrder;
	}
	
	@Override
	protected final void onStartLoading() {
		if (taskItems != null) {
			setItems(taskItems);
		}
		
		if(contentObserver == null) {
			contentObserver = new ForceLoadContentObserver();
		}
		
		final ContentResolver cr = getContext().getContentResolver();
		// With descendants included, a change to any row URI under either provider triggers a
		// reload.
		cr.registerContentObserver(TaskInfo.CONTENT_URI, true, contentObserver);
		cr.registerContentObserver(Accounts.CONTENT_URI, true, contentObserver);
		
		if(changeReceiver == null) {
			changeReceiver = new ContentChangeReceiver(this);
		}
		
		// Reloads only if content changed while stopped or nothing is cached yet; otherwise the
		// cached list delivered above stands.
		if(takeContentChanged() || taskItems == null) {
			forceLoad();
		}
	}
	
	@Override
	protected final void onStopLoading() {
		cancelLoad();
		
		if(contentObserver != null) {
			getContext().getContentResolver().unregisterContentObserver(contentObserver);
			// Nulled so the next start builds and registers a fresh observer; the receiver below
			// is handled the same way.
			contentObserver = null;
		}
		
		if(changeReceiver != null) {
			getContext().unregisterReceiver(changeReceiver);
			changeReceiver = null;
		}
	}
	
	@Override
	protected final void onReset() {
		super.onReset();
		
		onStopLoading();
		
		if(taskItems != null) {
			taskItems = null;
		}
	}
}
