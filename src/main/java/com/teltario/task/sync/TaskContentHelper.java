package com.teltario.task.sync;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.teltario.task.model.LocalTask;
import com.teltario.task.model.LocalTaskList;
import com.teltario.task.utility.ContentQueryHelper;
import com.teltario.task.utility.TaskUtils;
import com.google.api.client.util.Data;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

import java.util.TimeZone;

public final class TaskContentHelper
{

    /**
     * Single-column projections are read at column index 0 by the ContentQueryHelper calls below.
     */
    private static final String[] idProjection = {"_id"};
    private static final String[] colorProjection = {"account_color"};
    /**
     * This is the same "_id" column as idProjection, but it is queried against the SyncState table
     * rather than Accounts.
     */
    private static final String[] accountIdProjection = {"_id"};
    private static final String[] authTokenProjection = {"account_task_authtoken"};
    private static final String[] dataProjection = {"data"};

    private static String[] accountNameAndType(Account account)
    {
        return (new String[] {
            account.name, account.type
        });
    }

    private static String[] accountTypeArgs(Account account)
    {
        return (new String[] {
            account.type
        });
    }

    /**
     * Subtracts the default zone's offset, taken at the remote instant, from the remote
     * milliseconds. For example, with a +2h offset (7,200,000) a value of 86,400,000 becomes
     * 79,200,000.
     */
    private static Long toLocalMillis(DateTime dateTime)
    {
        long timeZoneOffset = TimeZone.getDefault().getOffset(TaskUtils.dateTimeToMillis(dateTime).longValue());
        return Long.valueOf(TaskUtils.dateTimeToMillis(dateTime).longValue() - timeZoneOffset);
    }

    public static Task toRemoteTask(Task task, LocalTask localTask)
    {
        return fillRemoteTask(task, localTask);
    }

    public static TaskList setListTitle(TaskList taskList, LocalTaskList localTaskList)
    {
        taskList.setTitle(localTaskList.getTitle());
        return taskList;
    }

    /**
     * Mutates and returns the same Task. A blank local due date sets the Google client's explicit
     * null marker, so the due field is sent as a cleared value rather than omitted.
     */
    public static Task fillRemoteTask(Task task, LocalTask localTask)
    {
        task.setTitle(localTask.getTitle());
        task.setNotes(localTask.getNotes());
        if(TaskUtils.isBlank(localTask.getDueDate()))
            task.setDue(Data.NULL_DATE_TIME);
        else
            task.setDue(new DateTime(Long.parseLong(localTask.getDueDate()) + TimeZone.getDefault().getOffset(Long.parseLong(localTask.getDueDate())), 0));
        // A completed local task only gets its status set, and any completed time already on the
        // Task is kept. Otherwise the completed time is cleared.
        if(localTask.getCompleted().intValue() > 0)
        {
            task.setStatus("completed");
            return task;
        } else
        {
            task.setStatus("needsAction");
            task.setCompleted(Data.NULL_DATE_TIME);
            return task;
        }
    }

    public static ContentValues putDefaultTaskFlags(ContentValues contentValues)
    {
        contentValues.put("mailbox_deletable", Integer.valueOf(0));
        contentValues.put("deleted", Integer.valueOf(0));
        return contentValues;
    }

    /**
     * Both queries return every column and leave closing the cursor to the caller.
     */
    public static Cursor queryMailboxesByAccount(Context context, Long accountId)
    {
        return context.getContentResolver().query(com.teltario.provider.Mailbox.CONTENT_URI, null, "account_id=?", new String[] {
            String.valueOf(accountId)
        }, null);
    }

    public static Cursor queryTasksByMailbox(Context context, Integer localMailboxId)
    {
        return context.getContentResolver().query(com.teltario.provider.TaskInfo.CONTENT_URI, null, "mailbox_id=?", new String[] {
            String.valueOf(localMailboxId)
        }, null);
    }

    public static Long queryAccountId(Context context, Account account)
    {
        return ContentQueryHelper.queryLong(context, com.teltario.provider.Accounts.CONTENT_URI, idProjection, "account_name=? AND account_type=?", accountNameAndType(account), null, 0);
    }

    public static Long queryAccountIdForSync(Context context, Account account)
    {
        return ContentQueryHelper.queryLong(context, com.teltario.provider.SyncState.CONTENT_URI, accountIdProjection, "account_name=? AND account_type=?", accountNameAndType(account), null, 0);
    }

    public static String queryAccountData(Context context, Account account)
    {
        return ContentQueryHelper.queryString(context, com.teltario.provider.SyncState.CONTENT_URI, dataProjection, "account_name=? AND account_type=?", accountNameAndType(account), null, 0);
    }

    public static int countAccountsByType(Context context, Account account)
    {
        return ContentQueryHelper.countRows(context, com.teltario.provider.Accounts.CONTENT_URI, "account_type=?", accountTypeArgs(account));
    }

    public static Long queryAccountColor(Context context, Account account)
    {
        // Ordering by "_id DESC" makes row 0 the account of this type with the highest id.
        return ContentQueryHelper.queryLong(context, com.teltario.provider.Accounts.CONTENT_URI, colorProjection, "account_type=?", accountTypeArgs(account), "_id DESC", 0);
    }

    /**
     * Values taken from the server mark the row as clean and not deleted, with the list's updated
     * time stored as sync_time.
     */
    public static ContentValues putTaskListValues(ContentValues contentValues, TaskList taskList)
    {
        contentValues.put("mailbox_displayname", taskList.getTitle());
        contentValues.put("sync_id", taskList.getId());
        contentValues.put("sync_key", taskList.getEtag());
        contentValues.put("sync_time", TaskUtils.dateTimeToMillis(taskList.getUpdated()));
        contentValues.put("deleted", Integer.valueOf(0));
        contentValues.put("dirty", Integer.valueOf(0));
        return contentValues;
    }

    public static ContentValues putTaskValues(ContentValues contentValues, Task task)
    {
        contentValues.put("title", task.getTitle());
        contentValues.put("sync_id", task.getId());
        contentValues.put("sync_key", task.getEtag());
        contentValues.put("sync_time", TaskUtils.dateTimeToMillis(task.getUpdated()));
        contentValues.put("deleted", Integer.valueOf(0));
        contentValues.put("dirty", Integer.valueOf(0));
        contentValues.put("description", task.getNotes());
        // date_completed is written only for completed tasks. Otherwise the key is absent, so an
        // update leaves the existing column value alone.
        if(task.getStatus().equals("completed"))
        {
            contentValues.put("completed", Integer.valueOf(1));
            contentValues.put("date_completed", TaskUtils.dateTimeToMillis(task.getCompleted()));
        } else
        {
            contentValues.put("completed", Integer.valueOf(0));
        }
        // A missing due date is written as an empty string here, while the batch builder version
        // below writes null.
        if(task.getDue() != null)
            contentValues.put("due_date", toLocalMillis(task.getDue()));
        else
            contentValues.put("due_date", "");
        return contentValues;
    }

    /**
     * Writes the same columns as putTaskValues, but onto a ContentProviderOperation builder for
     * batched application.
     */
    public static void withTaskValues(android.content.ContentProviderOperation.Builder builder, Task task)
    {
        builder.withValue("title", task.getTitle()).withValue("sync_id", task.getId()).withValue("sync_key", task.getEtag()).withValue("sync_time", TaskUtils.dateTimeToMillis(task.getUpdated())).withValue("deleted", Integer.valueOf(0)).withValue("dirty", Integer.valueOf(0)).withValue("description", task.getNotes());
        if(task.getStatus().equals("completed"))
            builder.withValue("completed", Integer.valueOf(1)).withValue("date_completed", TaskUtils.dateTimeToMillis(task.getCompleted()));
        else
            builder.withValue("completed", Integer.valueOf(0));
        if(task.getDue() != null)
        {
            builder.withValue("due_date", toLocalMillis(task.getDue()));
        } else
        {
            builder.withValue("due_date", null);
        }
    }

    /**
     * The column is inverted from the flag: undeletable true stores mailbox_deletable 0.
     */
    public static ContentValues putMailboxValues(ContentValues contentValues, TaskList taskList, Long accountId, boolean undeletable)
    {
        contentValues = putTaskListValues(contentValues, taskList);
        contentValues.put("mailbox_deletable", Integer.valueOf(undeletable ? 0 : 1));
        contentValues.put("account_id", accountId);
        return contentValues;
    }

    public static ContentValues putTaskValuesForMailbox(ContentValues contentValues, Task task, LocalTaskList localTaskList)
    {
        contentValues = putTaskValues(contentValues, task);
        contentValues.put("mailbox_id", localTaskList.getLocalId());
        return contentValues;
    }

    public static void withTaskValuesForMailbox(android.content.ContentProviderOperation.Builder builder, Task task, LocalTaskList localTaskList)
    {
        withTaskValues(builder, task);
        builder.withValue("mailbox_id", localTaskList.getLocalId());
    }

    public static TaskList copyTitleToList(TaskList taskList, LocalTaskList localTaskList)
    {
        return setListTitle(taskList, localTaskList);
    }

    public static ContentValues putAccountValues(ContentValues contentValues, Account account, Long accountColor)
    {
        contentValues.put("account_name", account.name);
        contentValues.put("account_type", account.type);
        contentValues.put("account_color", accountColor);
        contentValues.put("sync_task", Integer.valueOf(1));
        return contentValues;
    }

    /**
     * The sync key is stored in the "data" column that queryAccountData reads back.
     */
    public static ContentValues putDataValue(ContentValues contentValues, String syncKey)
    {
        contentValues.put("data", syncKey);
        return contentValues;
    }

    /**
     * Only updates rows: it sets mailbox_deletable to 1 (deletable) on every mailbox of the account
     * and removes nothing here.
     */
    public static void setMailboxesDeletable(Context context, Long accountId)
    {
        ContentValues contentValues = new ContentValues();
        contentValues.put("mailbox_deletable", Integer.valueOf(1));
        TaskSync.updateRows(context, com.teltario.provider.Mailbox.CONTENT_URI, contentValues, "account_id=?", new String[] {
            String.valueOf(accountId)
        });
    }
}
