/*
 * Loads visible, not-deleted task rows from the task content provider on a background thread and
 * turns each row into a TaskCardEntry. It caches the last list and hands it back as soon as
 * loading restarts. It reloads when the task or account tables change, or when one of the listened
 * time, time-zone or app actions is broadcast. The content observer and broadcast receiver are set
 * up in onStartLoading and released only in onReset.
 */
package com.teltario.task.utility;

import android.content.AsyncTaskLoader;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.teltario.contract.TaskContract;

import java.util.ArrayList;
import java.util.List;

public class TaskCardLoader extends AsyncTaskLoader<List<TaskCardEntry>>{

    private static final Uri mUri = TaskContract.TaskInfo.CONTENT_URI;
    /**
     * The column order fixes the cursor indexes in loadInBackground, so adding or moving a column
     * means updating every index there.
     */
    private static final String[] mProjection = {
        "_id", // 0
        "title", //1
        "subtitle",
        "description",
        "completed",
        "info_reminder_time_millis",
        "due_date",
        "date_completed",
        "importance",
        "account_type",
        "account_color",
        "image",
        "later_package_name",
        "later_callback",
        "later_time",
        "task_type",
        "later_data1"
    };

    /**
     * Last delivered list, kept so onStartLoading can hand it back at once.
     */
    private List<TaskCardEntry> mEntries;

    private ForceLoadContentObserver mObserver;
    /**
     * Base filter for every query; a selection given to the constructor is ANDed onto it.
     */
    private String mSelection = "deleted<>1 AND is_visible=1";
    private String[] mSelectionArgs;
    private String mSortOrder;

    private TriggerChangedReceiver mTriggerChangedReceiver;

    @Override
    public List<TaskCardEntry> loadInBackground() {
        List<TaskCardEntry> entries = new ArrayList<TaskCardEntry>();
        Cursor c = null;
        try {
            // Selection arguments can only fill '?' placeholders from the caller's part of the
            // selection, because the base filter has none.
            c = getContext().getContentResolver().query(mUri, mProjection, mSelection, mSelectionArgs, mSortOrder);
            if(c != null) {
                while(c.moveToNext()) {
                    TaskCardEntry entry = new TaskCardEntry(
                            c.getLong(0),
                            c.getString(1),
                            c.getString(2),
                            c.getString(3),
                            c.getInt(4) == 1,
                            getMillisFromString(c.getString(5)),
                            getMillisFromString(c.getString(6)),
                            getMillisFromString(c.getString(7)),
                            c.getInt(8),
                            c.getString(9),
                            c.getInt(10),
                            c.getBlob(11),
                            c.getString(12),
                            c.getString(13),
                            getMillisFromString(c.getString(14)),
                            c.getInt(15),
                            c.getString(16));
                    entries.add(entry);
                }
            }
        } finally {
            if(c != null) {
                c.close();
            }
        }
        return entries;
    }
    /**
     * Null or empty text gives -1, and any other value must parse as a long ("12345" gives 12345).
     * Non-numeric text throws NumberFormatException out of loadInBackground.
     */
    private long getMillisFromString(String millis){
        return !(TextUtils.isEmpty(millis))?Long.parseLong(millis):-1;
    }

    @Override
    public void deliverResult(List<TaskCardEntry> entries) {
        if(isReset()){
            if(entries != null){
                onReleaseResources(entries);
            }
        }
        // The new list is stored before delivery, and the previous one is released only afterwards
        // so the client never holds a released list.
        List<TaskCardEntry> oldEntries = mEntries;
        mEntries = entries;

        // Results that arrive while the loader is stopped are stored but not sent; onStartLoading
        // hands them back later.
        if(isStarted()){
            super.deliverResult(entries);
        }

        if(oldEntries != null){
            onReleaseResources(oldEntries);
        }
    }

    public TaskCardLoader(Context context) {
        super(context);
    }

    /**
     * Example: selection "importance=2" gives "deleted<>1 AND is_visible=1 AND importance=2". A
     * null or empty selection keeps only the base filter.
     */
    public TaskCardLoader(Context context, String selection, String[] selectionArgs, String sortOrder) {
        super(context);
        if(!TextUtils.isEmpty(selection)){
            mSelection += " AND "+selection;
        }
        mSelectionArgs = selectionArgs;
        mSortOrder = sortOrder;
    }

    @Override
    protected void onStartLoading() {
        if(mEntries != null){
            // Cached results are shown at once; clearing the cache afterwards makes the check
            // below start a fresh load as well.
            deliverResult(mEntries);
            mEntries = null;
        }

        if(mObserver == null){
            mObserver = new ForceLoadContentObserver();
            // Registered once, with the observer, and unregistered in onReset. Child uris are
            // included, so changes to individual rows also trigger a reload.
            getContext().getContentResolver().registerContentObserver(mUri, true, mObserver);
            getContext().getContentResolver().registerContentObserver(TaskContract.Accounts.CONTENT_URI, true, mObserver);
        }

        if(mTriggerChangedReceiver == null){
            // The receiver registers itself in its constructor, so creating it is enough to start
            // listening.
            mTriggerChangedReceiver = new TriggerChangedReceiver(this);
        }

        // takeContentChanged reports and clears a change that was flagged while the loader was
        // stopped.
        if(takeContentChanged() || mEntries == null){
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancels any running load; the cached list stays.
        cancelLoad();
    }

    @Override
    public void onCanceled(List<TaskCardEntry> entries) {
        super.onCanceled(entries);
        // A cancelled load's list is never delivered, so it is released here.
        onReleaseResources(entries);
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();

        if(mEntries != null){
            onReleaseResources(mEntries);
            mEntries = null;
        }

        if(mObserver != null){
            // One unregister call covers both uris, because the same observer was registered for
            // each.
            getContext().getContentResolver().unregisterContentObserver(mObserver);
            mObserver = null;
        }

        if(mTriggerChangedReceiver != null){
            getContext().unregisterReceiver(mTriggerChangedReceiver);
            mTriggerChangedReceiver = null;
        }


    }

    /**
     * Empty, so each release call in this class has no effect.
     */
    private void onReleaseResources( List<TaskCardEntry> entries) {}

    /**
     * Static, so it holds only the explicit loader reference passed to its constructor.
     */
    private static class TriggerChangedReceiver extends BroadcastReceiver{
        final TaskCardLoader mLoader;

        public TriggerChangedReceiver(TaskCardLoader loader){
            mLoader = loader;
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.teltario.task.ACTION_DELETE_MAILBOX");
            filter.addAction("com.teltario.task.ACTION_TIME_DATE_CHANGED");
            filter.addAction(Intent.ACTION_TIME_CHANGED);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            mLoader.getContext().registerReceiver(this, filter);
        }


        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast marks the content as changed. A started loader reloads at
            // once; otherwise the flag waits for takeContentChanged in onStartLoading.
            mLoader.onContentChanged();
        }
    }
}
