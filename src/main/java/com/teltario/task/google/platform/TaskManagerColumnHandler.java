/*
 * Maps between the content provider's rows and Google Tasks API objects: mailbox rows for task
 * lists, task-info rows for tasks, plus the accounts and sync-state tables. Cursor rows become
 * TaskListsObj or TasksObj; remote TaskList and Task objects are copied into ContentValues or into
 * a ContentProviderOperation.Builder; local objects are copied back onto remote objects for
 * upload. Update timestamps are stored as milliseconds from RFC 3339, while due and completed
 * dates are shifted by the default time zone's raw offset, subtracted on the way in and added on
 * the way out. Account and sync-state lookups select by account name and type and close their
 * cursor before returning.
 */
package com.teltario.task.google.platform;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.teltario.contract.TaskContract;
import com.teltario.task.google.tasks.TaskListsObj;
import com.teltario.task.google.tasks.TasksObj;
import com.teltario.task.utility.GeneralUtils;
import com.google.api.client.util.Data;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

import java.text.ParseException;
import java.util.TimeZone;

public class TaskManagerColumnHandler {
    private final static boolean DEBUG = GeneralUtils.DEBUG;
    
    private final static Uri MAILBOX_CONTENT_URI = TaskManager.MAILBOX_CONTENT_URI;
    private final static Uri TASKINFO_CONTENT_URI = TaskManager.TASKINFO_CONTENT_URI;
    
    /**
     * Both selections take two arguments, account name then account type, in that order.
     */
    public static final String QUERY_ACCOUNT_WHERE_ACCOUNT_TABLE = new StringBuffer()
    .append("account_name").append(" =? AND ").append("account_type").append(" =? ").toString();
    
    public static final String QUERY_ACCOUNT_WHERE_SYNCSTATE_TABLE = new StringBuffer()
    .append("account_name").append(" =? AND ").append("account_type").append(" =? ").toString();
    
    private static Long getCompletedDate(DateTime dateTime) {
        // Subtracts the default zone's raw offset from the instant; in a zone with a raw offset of
        // 3,600,000 ms, an instant of 10,000,000 ms is stored as 6,400,000.
        long offsetMSec = getTimeFromRFC3339(dateTime)-TimeZone.getDefault().getRawOffset();
        return offsetMSec;
    }
    
    private static Long getDue(DateTime due) {
        long offsetMSec = getTimeFromRFC3339(due)-TimeZone.getDefault().getRawOffset();
        return offsetMSec;
    }
    
    /**
     * Reverses getDue(DateTime): the stored millisecond string gets the raw offset added back, so
     * "6400000" in that zone yields a DateTime at 10,000,000 ms, rebuilt by formatting to RFC 3339
     * and parsing it again.
     */
    private static DateTime getDue(String dueDate) {
        long offsetMSec = Long.parseLong(dueDate)+TimeZone.getDefault().getRawOffset();
        return DateTime.parseRfc3339(
                new DateTime(
                        offsetMSec).toStringRfc3339());
    }
    
    private static Long getTimeFromRFC3339(DateTime updated) {
        return GeneralUtils.getTimeFromRFC3339(updated);
    }
    
    private static String getDate(Cursor cursor, String dbColumnName) {
        Long date = cursor.getLong(cursor.getColumnIndex(dbColumnName));
        // A stored 0 maps to null, so an unset date column reaches the object as null rather than
        // "0"; any other value becomes its decimal string, e.g. 86400000 becomes "86400000".
        return date==null || date==0 ? null : String.valueOf(date);
    }
    
    public static TaskListsObj getTaskListsObjFromCursor(Cursor cursor) {
        // Reads the mailbox row's columns by name; the list's remote ID comes from "sync_id" and
        // its etag from "sync_key".
        TaskListsObj taskListObj = (TaskListsObj) new TaskListsObj()
        .setId(cursor.getInt(cursor.getColumnIndex("_id")))
        .setRemote_id(cursor.getString(cursor.getColumnIndex("sync_id")))
        .setTitle(cursor.getString(cursor.getColumnIndex("mailbox_displayname")))
        .setETag(cursor.getString(cursor.getColumnIndex("sync_key")))
        .setUpdated(cursor.getLong(cursor.getColumnIndex("sync_time")))
        .setDel(cursor.getInt(cursor.getColumnIndex("deleted")))
        .setDirty(cursor.getInt(cursor.getColumnIndex("dirty")));
        
        taskListObj
        .setAccount_id(cursor.getLong(cursor.getColumnIndex("account_id")))
        .setDelable(cursor.getInt(cursor.getColumnIndex("mailbox_deletable")));
        return taskListObj;
    }
    
    public static TasksObj getTasksObjFromCursor(Cursor cursor) {
        TasksObj taskObj = (TasksObj) new TasksObj()
        .setId(cursor.getInt(cursor.getColumnIndex("_id")))
        .setRemote_id(cursor.getString(cursor.getColumnIndex("sync_id")))
        .setTitle(cursor.getString(cursor.getColumnIndex("title")))
        .setETag(cursor.getString(cursor.getColumnIndex("sync_key")))
        .setUpdated(cursor.getLong(cursor.getColumnIndex("sync_time")))
        .setDel(cursor.getInt(cursor.getColumnIndex("deleted")))
        .setDirty(cursor.getInt(cursor.getColumnIndex("dirty")));
        
        // Date columns go through getDate, so zero dates become null strings on the object.
        taskObj
        .setListId(cursor.getInt(cursor.getColumnIndex("mailbox_id")))
        .setNotes(cursor.getString(cursor.getColumnIndex("description")))
        .setCompleted(cursor.getInt(cursor.getColumnIndex("completed")))
        .setCompletedDate(getDate(cursor, "date_completed"))
        .setDueDate(getDate(cursor, "due_date"));
        return taskObj;
    }
    
    /**
     * Writes deleted and dirty as 0 so the row is recorded as an unmodified copy of the server
     * list.
     */
    public static ContentValues putUpdatedRemoteItemValueToContentValue(ContentValues item, TaskList rItem) throws IndexOutOfBoundsException, ParseException {
        item.put("mailbox_displayname", rItem.getTitle());
        item.put("sync_id", rItem.getId());
        item.put("sync_key", rItem.getEtag());
        item.put("sync_time", getTimeFromRFC3339(rItem.getUpdated()));
        item.put("deleted", 0);
        item.put("dirty", 0);
        
        return item;
    }
    
    public static ContentValues putUpdatedRemoteItemValueToContentValue(ContentValues item, Task rItem)throws IndexOutOfBoundsException, ParseException {
        item.put("title", rItem.getTitle());
        item.put("sync_id", rItem.getId());
        item.put("sync_key", rItem.getEtag());
        item.put("sync_time", getTimeFromRFC3339(rItem.getUpdated()));
        item.put("deleted", 0);
        item.put("dirty", 0);
        
        item.put("description", rItem.getNotes());
        
        // Requires a non-null status; "completed" also copies the completion date, while any other
        // status sets completed to 0 and leaves date_completed as it was.
        if(rItem.getStatus().equals("completed")) {
            item.put("completed", 1);
            item.put("date_completed", 
                    getCompletedDate(rItem.getCompleted()));
        } else {
            item.put("completed", 0);
        }
        
        if(rItem.getDue()!=null) {
            item.put("due_date", 
                    getDue(rItem.getDue()));
        } else {
            // A task without a due date gets an empty string in due_date here.
            item.put("due_date", "");
        }
        
        return item;
    }
    
    /**
     * Same column mapping as the ContentValues overload, for batch operations; here a missing due
     * date is written as null.
     */
    public static void putUpdatedRemoteItemValueToContentValue(ContentProviderOperation.Builder builder, Task rItem) {
        builder
        .withValue("title", rItem.getTitle())
        .withValue("sync_id", rItem.getId())
        .withValue("sync_key", rItem.getEtag())
        .withValue("sync_time", getTimeFromRFC3339(rItem.getUpdated()))
        .withValue("deleted", 0)
        .withValue("dirty", 0)
        .withValue("description", rItem.getNotes());
        
        if(rItem.getStatus().equals("completed")) {
            builder
            .withValue("completed", 1)
            .withValue("date_completed", 
                    getCompletedDate(rItem.getCompleted()));
        } else {
            builder
            .withValue("completed", 0);
        }
        
        if(rItem.getDue()!=null) {
            builder
            .withValue("due_date", 
                    getDue(rItem.getDue()));
        } else {
            builder
            .withValue("due_date", null);
        }
    }
    
    public static ContentValues putInsertRemoteItemValueToContentValue(ContentValues item, TaskList rItem, Long accountID, boolean isUndeletable) throws IndexOutOfBoundsException, ParseException {
        ContentValues values = putUpdatedRemoteItemValueToContentValue(item, rItem);
        // The flag is inverted into the column: undeletable true gives mailbox_deletable 0.
        values.put("mailbox_deletable", isUndeletable ? 0 : 1);
        values.put("account_id", accountID);
        
        return values;
    }
    
    public static ContentValues putInsertRemoteItemValueToContentValue(ContentValues item, Task rItem, TaskListsObj localListItem) throws IndexOutOfBoundsException, ParseException {
        ContentValues values = putUpdatedRemoteItemValueToContentValue(item, rItem);
        // Links the task row to its list through the local list's _id.
        values.put("mailbox_id", localListItem.getId());
        
        return values;
    }
    
    public static void putInsertRemoteItemValueToContentValue(ContentProviderOperation.Builder builder, Task rItem, TaskListsObj localListItem) {
        putUpdatedRemoteItemValueToContentValue(builder, rItem);
        
        builder
        .withValue("mailbox_id", localListItem.getId());
    }
    
    public static TaskList setInsertValueToRemoteTaskList(TaskList rItem, TaskListsObj lItem) {
        // Inserts reuse the update mapping, so a new remote list carries only the title.
        return setUpdateValueToRemoteTaskList(rItem, lItem);
    }
    
    public static Task setInsertValueToRemoteTask(Task rItem, TasksObj lItem) {
        return setUpdateValueToRemoteTask(rItem, lItem);
    }
    
    public static TaskList setUpdateValueToRemoteTaskList(TaskList rItem, TaskListsObj lItem) {
        rItem.setTitle(lItem.getTitle());
        
        return rItem;
    }
    
    /**
     * Copies title and notes; an empty local due date sets Data.NULL_DATE_TIME, which the Google
     * client sends as an explicit JSON null.
     */
    public static Task setUpdateValueToRemoteTask(Task rItem, TasksObj lItem) {
        rItem.setTitle(lItem.getTitle());
        rItem.setNotes(lItem.getNotes());
        if(!GeneralUtils.isEmptyString(lItem.getDueDate())) {
            rItem.setDue(getDue(lItem.getDueDate()));
        } else {
            rItem.setDue(Data.NULL_DATE_TIME);
        }
        
        // A completed local task only sets the status; otherwise the status becomes "needsAction"
        // and the completion time is sent as null.
        if(lItem.getCompleted()>0) {
            rItem.setStatus("completed");
        } else {
            rItem.setStatus("needsAction");
            rItem.setCompleted(Data.NULL_DATE_TIME);
        }
        
        return rItem;
    }
    
    /**
     * Sets the list not deletable and also not deleted; the lItem argument is not read.
     */
    public static ContentValues setMailBoxUndeletanle(ContentValues updateItem, TaskListsObj lItem) {
        updateItem.put("mailbox_deletable", 0);
        updateItem.put("deleted", 0);
        return updateItem;
    }
    
    /**
     * Returns an open cursor over every mailbox row of the account; the caller must close it.
     */
    public static Cursor getAllMailBoxFromAccount(ContentResolver contentResolver, Long accountID) {
        Cursor cursor = contentResolver.query(MAILBOX_CONTENT_URI, null, 
                "account_id = ?", 
                new String[]{String.valueOf(accountID)}, 
                null);
        return cursor;
    }
    
    /**
     * Returns an open cursor over every task row whose mailbox_id matches; the caller must close
     * it.
     */
    public static Cursor getAllTaskFromMailBoxID(ContentResolver contentResolver, Integer mailboxID) {
        Cursor cursor = contentResolver.query(TASKINFO_CONTENT_URI, null, 
                "mailbox_id = ?", 
                new String[]{String.valueOf(mailboxID)}, 
                null);
        return cursor;
    }
    
    /**
     * Takes the _id of the first matching accounts row; TaskListSyncOperation treats a null result
     * as no account row.
     */
    public static Long getAccountID(ContentResolver contentResolver, Account account) {
        Cursor c = contentResolver.query(TaskContract.Accounts.CONTENT_URI
                , new String[]{"_id"}
                , QUERY_ACCOUNT_WHERE_ACCOUNT_TABLE
                , new String[]{account.name, account.type}
                , null);
        
        Long accountID = TaskManager.getDBFirstRowValue(c, "_id");
        TaskManager.closeCursor(c);
        return accountID;
    }
    
    public static Long getAccountIDInSyncStateTable(ContentResolver contentResolver, Account account) {
        Cursor c = contentResolver.query(TaskContract.SyncState.CONTENT_URI
                , new String[]{"_id"}
                , QUERY_ACCOUNT_WHERE_SYNCSTATE_TABLE
                , new String[]{account.name, account.type}
                , null);
        
        Long accountId = TaskManager.getDBFirstRowValue(c, "_id");
        TaskManager.closeCursor(c);
        return accountId;
    }
    
    /**
     * Reads the account sync key from the sync-state "data" column, which putUpdateSyncKey fills.
     */
    public static String getAccountUpperETag(ContentResolver contentResolver, Account account) {
        Cursor c = contentResolver.query(TaskContract.SyncState.CONTENT_URI
                , new String[]{"data"}
                , QUERY_ACCOUNT_WHERE_SYNCSTATE_TABLE
                , new String[]{account.name, account.type}
                , null);
        
        String localUpperETag = TaskManager.getDBFirstRowValue_String(c, "data");
        TaskManager.closeCursor(c);
        return localUpperETag;
    }
    
    /**
     * Reads the stored auth token from the account's sync-state row.
     */
    public static String getAccountAuthToken(ContentResolver contentResolver, Account account) {
        Cursor c = contentResolver.query(TaskContract.SyncState.CONTENT_URI
                , new String[]{"account_task_authtoken"}
                , QUERY_ACCOUNT_WHERE_SYNCSTATE_TABLE
                , new String[]{account.name, account.type}
                , null);
        
        String authToken = TaskManager.getDBFirstRowValue_String(c, "account_task_authtoken");
        TaskManager.closeCursor(c);
        return authToken;
    }
    
    /**
     * Counts every account row that shares this account's type, whatever its name.
     */
    public static long getAllAccountCountInAccountType(ContentResolver contentResolver, Account account) {
        Cursor c = contentResolver.query(TaskContract.Accounts.CONTENT_URI
                , new String[]{"_id"}
                , new StringBuffer()
                .append("account_type").append(" =? ").toString()
                , new String[]{account.type}
                , null);
        
        long count = TaskManager.getCursorCount(c);
        TaskManager.closeCursor(c);
        return count;
    }
    
    public static Long getLastAccountColorInAccountType(ContentResolver contentResolver, Account account) {
        // Sorting by _id descending puts the most recently inserted account of this type first, so
        // its color is returned.
        Cursor c = contentResolver.query(TaskContract.Accounts.CONTENT_URI
                , new String[]{"account_color"}
                , new StringBuffer()
                .append("account_type").append(" =? ").toString()
                , new String[]{account.type}
                , "_id DESC");
        
        Long color = TaskManager.getDBFirstRowValue(c, "account_color");
        TaskManager.closeCursor(c);
        return color;
    }
    
    public static ContentValues putInsertAccount(ContentValues newItem, Account account, Long color) {
        newItem.put("account_name", account.name);
        newItem.put("account_type", account.type);
        newItem.put("account_color", color);
        // New accounts are inserted with task sync switched on.
        newItem.put("sync_task", 1);
        return newItem;
    }
    
    public static ContentValues putInsertSyncState(ContentValues newItem, Account account, String authToken) {
        newItem.put("account_name", account.name);
        newItem.put("account_type", account.type);
        newItem.put("account_task_authtoken", authToken);
        return newItem;
    }
    
    public static ContentValues putUpdateSyncState(ContentValues newItem, String authToken) {
        newItem.put("account_task_authtoken", authToken);
        return newItem;
    }
    
    public static ContentValues putUpdateSyncKey(ContentValues updateItem, String syncKey) {
        updateItem.put("data", syncKey);
        return updateItem;
    }
    
    /**
     * Marks every list of the account deletable.
     */
    public static void resetMailBoxDeletable(Context context, Long accountID) {
        // Resets mailbox_deletable to 1 on every mailbox row of the account in one update.
        ContentValues updateItem = new ContentValues();
        updateItem.put("mailbox_deletable", 1);
        TaskManager.update(context
                , TaskContract.Mailbox.CONTENT_URI
                , updateItem
                , "account_id = ?"
                , new String[]{String.valueOf(accountID)});
    }
}
