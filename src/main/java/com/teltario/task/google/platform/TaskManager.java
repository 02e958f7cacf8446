package com.teltario.task.google.platform;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.teltario.contract.TaskContract;
import com.teltario.task.google.tasks.TaskListsObj;
import com.teltario.task.google.tasks.TaskLog;
import com.teltario.task.google.tasks.TasksObj;
import com.teltario.task.utility.GeneralUtils;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.google.api.services.tasks.model.TaskLists;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * This class is as Interface Class to manage local tasks or remote tasks.
 * this Class include the following method:
 * <ul>
 * <li>
 * Getting remote tasklists and tasks, to get them remote provider.
 * </li>
 * <li>
 * Insert, delete and update for local and remote.
 * </li>
 * </ul>
 */
public class TaskManager {
    private static final boolean DEBUG = GeneralUtils.DEBUG;
    /**
     * Field mask "etag,updated" passed to setFields, so the single-list request returns only those
     * two fields.
     */
    private static final String SPECIFY_SIMPLE_FIELDS = new StringBuffer().append("etag").append(",").append(
            "updated").toString();

    public static final Uri MAILBOX_CONTENT_URI = TaskContract.Mailbox.CONTENT_URI;
    public static final Uri TASKINFO_CONTENT_URI = TaskContract.TaskInfo.CONTENT_URI;
    /**
     * Pre-marked copies for batch operations. Those build ContentProviderOperation directly and do
     * not go through insert, update or delete below, where the marker is otherwise added.
     */
    public static final Uri MAILBOX_CONTENT_URI_CALLER_IS_ADAPTER = addCallerIsSyncAdapterParameter(MAILBOX_CONTENT_URI);
    public static final Uri TASKINFO_CONTENT_URI_CALLER_IS_ADAPTER = addCallerIsSyncAdapterParameter(TASKINFO_CONTENT_URI);

    /**
     * to get String value from specify colume in first row data of correspond Cursor.
     *
     * @param c
     *            the cursor to used
     * @param fieldName
     *            the field name
     * @return (String) the value which match specify field
     */
    public static String getDBFirstRowValue_String(final Cursor c, final String fieldName) {
        String tempResult = null;
        // Moves the cursor to its first row; returns null for a null or empty cursor. The cursor
        // is not closed here, the caller still owns it.
        if (c != null && c.moveToFirst()) {
            tempResult = c.getString(c.getColumnIndex(fieldName));
        }
        return tempResult;
    }

    /**
     * to get Long value from specify colume in first row data of correspond Cursor.
     *
     * @param c
     *            the cursor to used
     * @param fieldName
     *            the field name
     * @return (Long) the value which match specify field
     */
    public static Long getDBFirstRowValue(final Cursor c, final String fieldName) {
        Long tempResult = null;
        if (c != null && c.moveToFirst()) {
            try {
                // Any exception while reading the value is printed and null is returned; the
                // String variant above has no such guard and lets it propagate.
                tempResult = c.getLong(c.getColumnIndex(fieldName));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return tempResult;
    }

    /**
     *  to close the Cursor if it isn't null.
     *
     * @param c
     *            the cursor to used
     */
    public static void closeCursor(final Cursor c) {
        if (c != null) {
            c.close();
        }
    }

    /**
     *  to get the Cursor record count, 0 for a null Cursor.
     *
     * @param c
     *            the cursor to used
     * @return the Cursor record count
     */
    public static long getCursorCount(final Cursor c) {
        return c != null ? c.getCount() : 0;
    }

    /**
     * To make the URI with provider mark for caller is sync adapter.
     */
    public static Uri addCallerIsSyncAdapterParameter(final Uri uri) {
        // Every helper below appends this parameter itself, so callers pass the plain content
        // URIs; a URI that already carries it gets it a second time.
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    /**
     * To delete the specify Uri.
     *
     * @param context
     *            Context object to used
     * @param delUri
     *            the Uri to be delete
     * @param whereCause
     *            the where statement for query
     * @param selectionArg
     *            the arguments for query
     */
    public static void delete(final Context context, final Uri delUri, final String whereCause,
            final String[] selectionArg) {
        final ContentResolver cr = context.getContentResolver();
        cr.delete(addCallerIsSyncAdapterParameter(delUri), whereCause, selectionArg);
    }

    /**
     * To insert the specify Uri and values.
     *
     * @param context
     *            Context object to used
     * @param insertUri
     *            the Uri to insert
     * @param values
     *            the values to insert
     */
    public static Uri insert(final Context context, final Uri insertUri, final ContentValues values) {
        final ContentResolver cr = context.getContentResolver();
        return cr.insert(addCallerIsSyncAdapterParameter(insertUri), values);
    }

    /**
     * To update specify Uri record values.
     *
     * @param context
     *            Context object to used
     * @param updateUri
     *            the specify the Uri to be update
     * @param values
     *            the new values want to put in provider
     * @param whereCause
     *            the where statement for query
     * @param selectionArg
     *            the arguments for query
     */
    public static void update(final Context context, final Uri updateUri, final ContentValues values,
            final String whereCause, final String[] selectionArg) {
        final ContentResolver cr = context.getContentResolver();
        cr.update(addCallerIsSyncAdapterParameter(updateUri), values, whereCause, selectionArg);
    }

    /**
     * to get local Tasklist which match specify account in provider.
     *
     * @param caller
     *            the TaskListSyncOperation object to use.
     * @return (HashMap<String, TaskListsObj>) the local tasklist. key:
     *         TaskListObj remote_id (or local id when it has none), value: TaskListObj object.
     * @throws OperationCanceledException
     *             the sync have been cancel
     */
    public static HashMap<String, TaskListsObj> getLocalTaskListHashMap(final TaskListSyncOperation caller)
            throws OperationCanceledException {
        if (DEBUG) {
            Log.i("TaskManager", "Start to get local tasklist map.");
        }

        // Checked before the query so a sync that is already canceled opens no cursor.
        caller.checkCancel(); // 0: check cancel
        final HashMap<String, TaskListsObj> taskListHashMap = new HashMap<String, TaskListsObj>();
        final Cursor cursor = TaskManagerColumnHandler.getAllMailBoxFromAccount(caller.getContext()
                .getContentResolver(), caller.getAccountID());
        // The cursor starts before the first row, so moveToNext visits every row from the first.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // The cursor is closed before syncIsCanceled, so it is not left open if that call
                // throws OperationCanceledException.
                if (caller.isCanceled()) { // 1: close cursor, and check
                                           // cancel
                    closeCursor(cursor);
                    caller.syncIsCanceled();
                }
                final TaskListsObj taskListObj = TaskManagerColumnHandler.getTaskListsObjFromCursor(cursor);
                // Rows not yet pushed have no remote id and are keyed by their local id as text,
                // e.g. local id 12 gives key "12"; a null local id gives "null". A later row with
                // the same key replaces an earlier one.
                taskListHashMap.put(taskListObj.getRemote_id() == null ? String.valueOf(taskListObj.getId())
                        : taskListObj.getRemote_id(), taskListObj);
                TaskLog.showLog(taskListObj);
            }
        }
        closeCursor(cursor);

        if (DEBUG) {
            Log.d("TaskManager", "   End to get local tasklist map.");
        }

        return taskListHashMap;
    }

    /**
     * To get local Task which match specify account in provider where the
     * specify TaskList of Cursor.
     *
     * @param caller
     *            the TaskSyncOperation object use.
     * @return (HashMap<String, TasksObj>) the local tasks. key: TasksObj
     *         remote_id (or local id when it has none), value: TasksObj object.
     * @throws OperationCanceledException
     *             the sync have been canceled
     */
    public static HashMap<String, TasksObj> getLocalTaskHashMap(final TaskSyncOperation caller)
            throws OperationCanceledException {
        if (DEBUG) {
            Log.i("TaskManager", "Start to get local task map.");
            Log.d("TaskManager", "   TaskList ID: " + caller.getLocalListItem().getId());
        }

        caller.checkCancel(); // 0: check if sync operation is canceled
        final HashMap<String, TasksObj> taskHashMap = new HashMap<String, TasksObj>();
        final Cursor cursor = TaskManagerColumnHandler.getAllTaskFromMailBoxID(caller.getContext()
                .getContentResolver(), caller.getLocalListItem().getId());
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                if (caller.isCanceled()) { // 1: close cursor, and check
                                           // cancel
                    closeCursor(cursor);
                    caller.syncIsCanceled();
                }

                final TasksObj taskObj = TaskManagerColumnHandler.getTasksObjFromCursor(cursor);
                // Same keying as the tasklist map: remote id when present, otherwise the local id
                // as text.
                taskHashMap.put(taskObj.getRemote_id() == null ? String.valueOf(taskObj.getId()) : taskObj
                        .getRemote_id(), taskObj);
                TaskLog.showLog(taskObj);
            }
        }
        closeCursor(cursor);

        if (DEBUG) {
            Log.d("TaskManager", "   End to get local task map.");
        }

        return taskHashMap;
    }

    /**
     * To get remote Tasklist which match specify account in comparison.
     *
     * @param caller
     *            the TaskListSyncOperation object to use.
     * @return LinkedHashMap<String, TaskList> the remote tasklist. key: id,
     *         value: TaskList object.
     * @throws OperationCanceledException
     *             the sync have been cancel
     * @throws IOException
     *             the httprequest have something error
     */
    public static LinkedHashMap<String, TaskList> getRemoteTaskListHashMap(final TaskListSyncOperation caller)
            throws OperationCanceledException, IOException {
        if (DEBUG) {
            Log.i("TaskManager", "Start to get remote tasklist map.");
        }

        caller.checkCancel(); // 0: check if sync operation is canceled
        // LinkedHashMap keeps the server's order across pages; a repeated id keeps its first
        // position but takes the later value.
        final LinkedHashMap<String, TaskList> taskListHashMap = new LinkedHashMap<String, TaskList>();
        TaskLists taskLists;
        TaskList listitem, listitemAlone;
        Iterator<TaskList> it;

        final Tasks.Tasklists.List request = caller.getService().tasklists().list();
        // do-while so the first page is always requested; paging stops when the next page token is
        // null or empty.
        do {
            taskLists = request.execute();
            if (taskLists != null && taskLists.getItems() != null) {
                // Offered on every page that has lists, but the caller keeps only the first value,
                // so the default is the first list of the first such page.
                if (!taskLists.getItems().isEmpty()) {
                    caller.setDefaultFolderRemoteID(taskLists.getItems().get(0).getId());
                }
                // Likewise overwritten on every page, so the last page's etag is kept.
                caller.setRemoteUpperETag(taskLists.getEtag());
                it = taskLists.getItems().iterator();
                while (it.hasNext()) {
                    caller.checkCancel(); // 1: check if sync operation is canceled
                    listitem = it.next();
                    taskListHashMap.put(listitem.getId(), listitem);
                }
            }
            request.setPageToken(taskLists != null ? taskLists.getNextPageToken() : null);
        } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

        // A second pass makes one extra request per list, asking only for etag and updated, and
        // copies those two values onto the entry from the listing. With 3 lists on one page that
        // is 4 requests in all. Entries are changed in place, so the returned map holds the
        // per-list values.
        if (taskListHashMap.size() > 0) {
            it = taskListHashMap.values().iterator();
            while (it.hasNext()) {
                caller.checkCancel(); // 2: check if sync operation is canceled
                listitem = it.next();
                listitemAlone = getSimpleRemoteTaskList(caller.getService(), listitem.getId());
                listitem.setEtag(listitemAlone.getEtag());
                listitem.setUpdated(listitemAlone.getUpdated());
                TaskLog.showLog(listitem);
            }
        }

        if (DEBUG) {
            Log.d("TaskManager", "   End to get remote tasklist map.");
        }

        return taskListHashMap;
    }

    /**
     * To get remote Task which match specify TaskList in comparison.
     *
     * @param caller
     *            the TaskSyncOperation object to use.
     * @return HashMap<String, Task> the remote tasks. key: id, value: Task
     *         object.
     * @throws OperationCanceledException
     *             the sync have been cancel
     * @throws IOException
     *             the httprequest have something error
     */
    public static HashMap<String, Task> getRemoteTaskHashMap(final TaskSyncOperation caller) throws IOException,
            OperationCanceledException {
        if (DEBUG) {
            Log.i("TaskManager", "Start to get remote task map.");
            Log.d("TaskManager", "   TaskList ID: " + caller.getRemoteListItem().getId());
        }

        caller.checkCancel(); // 0: check if sync operation is canceled

        final HashMap<String, Task> taskHashMap = new HashMap<String, Task>();
        com.google.api.services.tasks.model.Tasks taskLists;
        Task listitem;
        Iterator<Task> it;

        // A plain HashMap, so the server's order of tasks is not kept.
        final Tasks.TasksOperations.List request = caller.getService().tasks().list(caller.getRemoteListItem().getId());
        do {
            taskLists = request.execute();
            if (taskLists != null && taskLists.getItems() != null) {
                it = taskLists.getItems().iterator();
                while (it.hasNext()) {
                    caller.checkCancel(); // 1: check if sync operation is canceled
                    listitem = it.next();
                    taskHashMap.put(listitem.getId(), listitem);
                    TaskLog.showLog(listitem);
                }
            }
            request.setPageToken(taskLists != null ? taskLists.getNextPageToken() : null);
        } while (request.getPageToken() != null && !request.getPageToken().isEmpty());

        if (DEBUG) {
            Log.d("TaskManager", "   End to get remote task map.");
        }

        return taskHashMap;
    }

    /**
     * To get simple remote tasklist which's fields have specify only etag and updated fields.
     *
     * @param service
     *            the tasks object to use.
     * @param remoteID
     *            the remote tasklist id to use.
     * @return the TaskList object has simple fields
     * @throws IOException
     *             the network has something error
     */
    public static TaskList getSimpleRemoteTaskList(final Tasks service, final String remoteID) throws IOException {
        return service.tasklists().get(remoteID).setFields(SPECIFY_SIMPLE_FIELDS).execute();
    }

    /**
     * To get the full fields remote tasklist.
     *
     * @param service
     *            the tasks api object to use.
     * @param remoteID
     *            the remote tasklist id to use.
     * @return TaskList object
     * @throws IOException
     *             the network has something error
     */
    public static TaskList getRemoteTaskList(final Tasks service, final String remoteID) throws IOException {
        return service.tasklists().get(remoteID).execute();
    }

    /**
     * To get the full fields remote task.
     *
     * @param service
     *            the tasks api object to use.
     * @param tasklistID
     *            the tasklist id to use.
     * @param remoteID
     *            the remote task id to use.
     * @return Task object
     * @throws IOException
     *             the network has something error
     */
    public static Task getRemoteTask(final Tasks service, final String tasklistID, final String remoteID)
            throws IOException {
        return service.tasks().get(tasklistID, remoteID).execute();
    }

    /**
     * To get the TaskListsObj Object from specify Uri in provider.
     *
     * @param context
     *            the context for caller get.
     * @param uri
     *            the Uri object for query provider.
     * @return TaskListsObj object from query provider.
     */
    public static TaskListsObj getTaskListsObj(final Context context, final Uri uri) {
        TaskListsObj taskListObj = null;
        final Cursor newCursor = context.getContentResolver().query(uri, null, null, null, null);
        if (newCursor != null && newCursor.getCount() > 0) {
            // Only the first row is used even if the URI matches more than one.
            newCursor.moveToFirst();
            taskListObj = TaskManagerColumnHandler.getTaskListsObjFromCursor(newCursor);
            if (DEBUG) {
                Log.d("TaskManager", "   got local tasklist: " + taskListObj.getId() + ", " + taskListObj.getTitle());
            }
        } else {
            if (DEBUG) {
                Log.e("TaskManager", "   got local tasklist: NULL!! , please check the provider Query() method or Uri: "
                        + uri.toString());
            }
        }
        closeCursor(newCursor);

        return taskListObj;
    }

    /**
     * To get the TasksObj Object from specify Uri in provider.
     *
     * @param context
     *            the context for caller get.
     * @param newUri
     *            the Uri object for query provider.
     * @return TasksObj object from query provider.
     */
    public static TasksObj getTasksObj(final Context context, final Uri newUri) {
        TasksObj taskObj = null;
        final Cursor newCursor = context.getContentResolver().query(newUri, null, null, null, null);
        if (newCursor != null && newCursor.getCount() > 0) {
            // Only the first row is used; the cursor is closed below on both paths.
            newCursor.moveToFirst();
            taskObj = TaskManagerColumnHandler.getTasksObjFromCursor(newCursor);
            if (DEBUG) {
                Log.d("TaskManager", "   got local task: " + taskObj.getId() + ", " + taskObj.getTitle());
            }
        } else {
            if (DEBUG) {
                Log.e("TaskManager", "   got local task: NULL!! , please check the provider Query() method or Uri: "
                        + newUri.toString());
            }
        }
        closeCursor(newCursor);

        return taskObj;
    }

    /**
     * To insert specify remote tasklist to local provider
     *
     * @param context
     *            the provider to used
     * @param accountID
     *            the local tasklist of account to insert into local provider
     * @param rItem
     *            the remote tasklist want to insert into local provider
     * @param isBelong_Gmail
     *            the specify tasklist which be set undeletable
     * @return TaskListsObj which inserted into provider.
     * @throws IndexOutOfBoundsException
     *             the index out of bound when put value to parser.
     * @throws ParseException
     *             the value set from TaskList can't match exist column format
     */
    public static TaskListsObj insertRemoteTaskListToLocal(final Context context, final Long accountID,
            final TaskList rItem, final boolean isBelong_Gmail) throws IndexOutOfBoundsException, ParseException {

        if (DEBUG) {
            Log.i("TaskManager", "Inserting remote tasklist to local.");
        }
        TaskLog.showLog(rItem);

        ContentValues newItem = new ContentValues();
        newItem = TaskManagerColumnHandler.putInsertRemoteItemValueToContentValue(newItem, rItem, accountID, isBelong_Gmail);

        // The result is read back through the URI the provider returned, so it carries
        // provider-filled values such as the local id, not just what was put in the ContentValues.
        final Uri newUri = insert(context, MAILBOX_CONTENT_URI, newItem);
        final TaskListsObj lItem = getTaskListsObj(context, newUri);

        if (DEBUG) {
            Log.d("TaskManager", " Insert remote tasklist to local successed.");
        }
        TaskLog.showLog(rItem, lItem);

        return lItem;
    }

    /**
     * To insert specify remote task to local provider
     *
     * @param context
     *            the context to used
     * @param localListItem
     *            the local tasklist is belong to the remote task
     * @param rItem
     *            the remote task to insert into local provider
     * @param batchArrayList
     *            the batchArrayList for batch update usage, not insert immediately when this argument is not null.
     * @throws IndexOutOfBoundsException
     *             the index out of bound when put value to parser.
     * @throws ParseException
     *             the value set from Task can't match exist column format
     */
    public static void insertRemoteTaskToLocal(final Context context, final TaskListsObj localListItem,
            final Task rItem, final ArrayList<ContentProviderOperation> batchArrayList) throws IndexOutOfBoundsException, ParseException {
        if (DEBUG) {
            Log.i("TaskManager", "Ready to insert a remote task to local...");
        }
        // A remote task with no due date, empty title and empty notes is never written locally, in
        // either the batch or the direct path.
        if (isEmptyRemoteItem(rItem)) {
            TaskLog.showLog(rItem);
            if (DEBUG) {
                Log.w("TaskManager", "   The remote item is a empty item, not insert.");
            }
        } else {
            ContentProviderOperation.Builder cpo;
            // to use the Batch Operation.
            if (batchArrayList != null) {
                if (DEBUG) {
                    Log.i("TaskManager", "Inserting remote task to local. (Batch Operation)");
                }
                TaskLog.showLog(rItem);

                cpo = ContentProviderOperation.newInsert(TASKINFO_CONTENT_URI_CALLER_IS_ADAPTER);
                TaskManagerColumnHandler.putInsertRemoteItemValueToContentValue(cpo, rItem, localListItem);
                batchArrayList.add(cpo.build());

                if (DEBUG) {
                    Log.d("TaskManager", "   Insert remote task to local successed. (Batch Operation)");
                }
            } else {
                if (DEBUG) {
                    Log.i("TaskManager", "Inserting remote task to local.");
                }
                TaskLog.showLog(rItem);

                ContentValues newItem = new ContentValues();
                newItem = TaskManagerColumnHandler.putInsertRemoteItemValueToContentValue(newItem, rItem, localListItem);

                final Uri newUri = insert(context, TASKINFO_CONTENT_URI, newItem);
                final TasksObj lItem = getTasksObj(context, newUri);

                if (DEBUG) {
                    Log.d("TaskManager", "   Insert remote task to local successed.");
                }
                TaskLog.showLog(rItem, lItem);
            }
        }
    }

    /**
     * To check the remote task item was a empty item (no due date, title or notes).
     *
     * @param rItem
     *            the remote task to check
     */
    private static boolean isEmptyRemoteItem(final Task rItem) {
        if (DEBUG) {
            Log.d("TaskManager", "   checking whether the remote item is a empty item...");
        }

        boolean tempResult;
        // All three must be empty; any one of a due date, a title or notes is enough to keep the
        // item.
        if (rItem.getDue() == null && GeneralUtils.isEmptyString(rItem.getTitle())
                && GeneralUtils.isEmptyString(rItem.getNotes())) {
            if (DEBUG) {
                Log.w("TaskManager", "       is a empty item!");
            }
            tempResult = true;
        } else {
            if (DEBUG) {
                Log.d("TaskManager", "       not a empty item");
            }
            tempResult = false;
        }
        return tempResult;
    }

    /**
     * To insert local tasklist to remote provider
     *
     * @param context
     *            the context
     * @param service
     *            the service object to used
     * @param lItem
     *            the local tasklist to insert
     * @return the TaskList object from insert run
     * @throws IOException
     *             the network have some error
     * @throws IndexOutOfBoundsException
     *             the index out of bound when put value to parser.
     * @throws ParseException
     *             the value set from TaskList can't match exist column format
     * @throws InterruptedException
     *             Thread is interrupted and wake up exception
     */
    public static TaskList insertLocalTaskListToRemote(final Context context, final Tasks service,
            final TaskListsObj lItem) throws IOException, IndexOutOfBoundsException, ParseException, InterruptedException {

        if (DEBUG) {
            Log.i("TaskManager", "Inserting local tasklist to remote.");
        }
        TaskLog.showLog(lItem);

        TaskList newItem = new TaskList();
        newItem = TaskManagerColumnHandler.setInsertValueToRemoteTaskList(newItem, lItem);

        // From this call on the list exists on the server. If the polling or the local update
        // below throws, it stays created remotely while the local row is left without the remote
        // result.
        final TaskList responseItem = service.tasklists().insert(newItem).execute();
        // The insert response itself is not written locally; the item fetched once the updated
        // time has moved is written instead, so the local row holds what the server reports after
        // the insert.
        final TaskList remoteItem = tryUpdateLastSyncTime(context, service, responseItem, lItem);
        if (remoteItem != null) {
            updateRemoteTaskListToLocal(context, remoteItem, lItem);
            if (DEBUG) {
                Log.d("TaskManager", "   Inserting local taskList to remote successed.");
            }
        } else {
            if (DEBUG) {
                Log.e("TaskManager", "   Inserting local taskList to remote successed, but the last sync time can't update.");
            }
            throw new InterruptedException("can't get last synctime.");
        }

        return remoteItem;
    }

    /**
     * To get the update time from remote provider to update local compare time.
     * <p>
     * This method will be loop check and try to get the remote object before the times
     * less than checkTryTime field.
     * </p>
     */
    private static TaskList tryUpdateLastSyncTime(final Context context, final Tasks service,
            final TaskList responseItem, final TaskListsObj lItem) throws IOException, InterruptedException {
        if (DEBUG) {
            Log.i("TaskManager", "Trying update last sync time...");
        }

        // Polls the remote tasklist until its updated time differs from the local one. The check
        // runs after each fetch, so there are at most 11 fetches with a 300 ms sleep before each,
        // about 3.3 s of waiting in all. The item from the last fetch is returned whether or not
        // the time changed, and a failed fetch throws IOException instead of returning null.
        int tryCount = 0;
        final int checkTryTime = 10;
        TaskList remoteItem;
        try {
            do {
                // The sleep comes before the first fetch, so even a call whose remote time already
                // differs waits 300 ms.
                Thread.sleep(300);
                remoteItem = getRemoteTaskList(service, responseItem.getId());
            } while (++tryCount <= checkTryTime
                    && checkTimeIsEqual(remoteItem.getUpdated(), lItem.getUpdated()));
            if (DEBUG) {
                Log.d("TaskManager", "   Trying update last sync time successed.");
            }
        } catch (final InterruptedException e) {
            if (DEBUG) {
                Log.e("TaskManager", "   Try update sync time failed.");
            }
            throw e;
        }
        return remoteItem;
    }

    /**
     * To insert local task to remote provider.
     *
     * @param context
     *            the context
     * @param service
     *            the tasks object to used
     * @param remoteListItem
     *            the remote tasklist to belong of new task
     * @param lItem
     *            the local task to insert
     * @param batchArrayList
     *            the batchArrayList for the local update, not run immediately when this argument is not null.
     * @throws IOException
     *             the network have some error
     * @throws IndexOutOfBoundsException
     *             the index out of bound when put value to parser.
     * @throws ParseException
     *             the value set from TaskList can't match exist column format
     * @throws InterruptedException
     *             Thread is interrupted and wake up exception
     */
    public static void insertLocalTaskToRemote(final Context context, final Tasks service, final TaskList remoteListItem,
            final TasksObj lItem, final ArrayList<ContentProviderOperation> batchArrayList) throws IOException, IndexOutOfBoundsException, ParseException,
            InterruptedException {
        if (DEBUG) {
            Log.i("TaskManager", "Inserting local task to remote.");
        }
        TaskLog.showLog(lItem);

        Task newItem = new Task();
        newItem = TaskManagerColumnHandler.setInsertValueToRemoteTask(newItem, lItem);

        // From here the task exists on the server; a failure in the polling or local update below
        // leaves it created remotely without the local row being updated.
        final Task responseItem = service.tasks().insert(remoteListItem.getId(), newItem).execute();
        final Task remoteItem = tryUpdateLastSyncTime(context, service, remoteListItem.getId(), responseItem, lItem);
        if (remoteItem != null) {
            // With a batch list the remote insert has already happened, but the local row is only
            // updated when the caller applies the list.
            updateRemoteTaskToLocal(context, remoteItem, lItem, batchArrayList);
            if (DEBUG) {
                Log.d("TaskManager", "   Insert local task to remote successed.");
            }
        } else {
            if (DEBUG) {
                Log.e("TaskManager", "   Insert local task to remote successed, but the last sync time can't update.");
            }
            throw new InterruptedException("can't get last synctime.");
        }
    }

    /**
     * To get the update time from remote provider to update local compare time.
     * <p>
     * This method will be loop check and try to get the remote object before the times
     * less than checkTryTime field.
     * </p>
     */
    private static Task tryUpdateLastSyncTime(final Context context, final Tasks service, final String tasklistID,
            final Task responseItem, final TasksObj lItem) throws IOException, InterruptedException {
        if (DEBUG) {
            Log.i("TaskManager", "Trying update last sync time...");
        }

        // Same polling as the tasklist variant: up to 11 fetches of the task, each after a 300 ms
        // sleep. The last fetched task is returned whether or not its updated time moved away from
        // the local one.
        int tryCount = 0;
        final int checkTryTime = 10;
        Task remoteItem;
        try {
            do {
                Thread.sleep(300);
                remoteItem = getRemoteTask(service, tasklistID, responseItem.getId());
            } while (++tryCount <= checkTryTime
                    && checkTimeIsEqual(remoteItem.getUpdated(), lItem.getUpdated()));
            if (DEBUG) {
                Log.d("TaskManager", "   Trying update last sync time successed.");
            }
        } catch (final InterruptedException e) {
            if (DEBUG) {
                Log.e("TaskManager", "   Try update sync time failed.");
            }
            throw e;
        }
        return remoteItem;
    }

    /**
     * To delete specify remote tasklist. This method call api directly.
     *
     * @param service
     *            the tasks object to used
     * @param rItem
     *            the remote tasklist to delete
     * @throws IOException
     *             the httprequest have something error
     */
    public static void deleteRemoteTaskList(final Tasks service, final TaskList rItem) throws IOException {
        if (DEBUG) {
            Log.i("TaskManager", "Deleting remote tasklist.");
        }
        TaskLog.showLog(rItem);

        service.tasklists().delete(rItem.getId()).execute();

        if (DEBUG) {
            Log.d("TaskManager", "   delete remote tasklist completed.");
        }
    }

    /**
     * To delete remote task. This method call api directly.
     *
     * @param service
     *            the tasks object to used
     * @param remoteListItem
     *            the remote tasklist to belong.
     * @param rItem
     *            the remote task to delete
     * @throws IOException
     *             the httprequest have something error
     */
    public static void deleteRemoteTask(final Tasks service, final TaskList remoteListItem, final Task rItem)
            throws IOException {
        if (DEBUG) {
            Log.i("TaskManager", "Deleting remote task.");
        }
        TaskLog.showLog(rItem);

        service.tasks().delete(remoteListItem.getId(), rItem.getId()).execute();

        if (DEBUG) {
            Log.d("TaskManager", "   delete remote task completed.");
        }
    }

    /**
     * To delete local tasklist.
     *
     * @param context
     *            the context for caller delete
     * @param lItem
     *            the local tasklist needs delete
     */
    public static void deleteLocalTaskList(final Context context, final TaskListsObj lItem) {
        if (DEBUG) {
            Log.i("TaskManager", "Deleting local tasklist.");
        }
        TaskLog.showLog(lItem);

        // Ids are narrowed to int before building the URI; an id above 2147483647 would wrap to a
        // negative value.
        final Uri uri = ContentUris.withAppendedId(MAILBOX_CONTENT_URI, lItem.getId().intValue());
        delete(context, uri, null, null);

        if (DEBUG) {
            Log.d("TaskManager", "   delete local tasklist completed.");
        }
    }

    /**
     * To delete the local task from local provider.
     *
     * @param context
     *            the context for caller delete
     * @param lItem
     *            the local task needs delete
     * @param batchArrayList
     *            the batchArrayList for one-by-one delete operation, not run delete call immediately when this argument is not null.
     */
    public static void deleteLocalTask(final Context context, final TasksObj lItem, final ArrayList<ContentProviderOperation> batchArrayList) {

        if (batchArrayList != null) {
            if (DEBUG) {
                Log.i("TaskManager", "Deleting local task. (Batch Operation)");
            }
            TaskLog.showLog(lItem);

            ContentProviderOperation.Builder cpo;
            // Queued delete with the pre-marked URI; the row stays until the caller applies the
            // batch.
            cpo = ContentProviderOperation.newDelete(ContentUris.withAppendedId(TASKINFO_CONTENT_URI_CALLER_IS_ADAPTER, lItem.getId().intValue()));
            batchArrayList.add(cpo.build());

            if (DEBUG) {
                Log.d("TaskManager", "   delete local task completed. (Batch Operation)");
            }
        } else {
            if (DEBUG) {
                Log.i("TaskManager", "Deleting local task.");
            }
            TaskLog.showLog(lItem);

            final Uri uri = ContentUris.withAppendedId(TASKINFO_CONTENT_URI, lItem.getId().intValue());
            delete(context, uri, null, null);

            if (DEBUG) {
                Log.d("TaskManager", "   delete local task completed.");
            }
        }
    }

    /**
     * To update remote tasklist field content to local .
     *
     * @param context
     *            the context
     * @param rItem
     *            the remote tasklist as new updated values
     * @param lItem
     *            the local tasklist need updated
     * @return the TaskListsObj object which updated into local provider
     * @throws IndexOutOfBoundsException
     *             the index out of bound when put value to parser.
     * @throws ParseException
     *             the value set from TaskList can't match exist column format
     */
    public static TaskListsObj updateRemoteTaskListToLocal(final Context context, final TaskList rItem,
            final TaskListsObj lItem) throws IndexOutOfBoundsException, ParseException {
        if (DEBUG) {
            Log.i("TaskManager", "Updating remote tasklist to local.");
        }
        TaskLog.showLog(rItem, lItem);

        ContentValues updateItem = new ContentValues();
        updateItem = TaskManagerColumnHandler.putUpdatedRemoteItemValueToContentValue(updateItem, rItem);

        final Uri localItemUri = ContentUris.withAppendedId(MAILBOX_CONTENT_URI, lItem.getId().intValue());
        update(context, localItemUri, updateItem, null, null);
        // Re-read after the update so the caller gets the row as stored, not the values sent.
        final TaskListsObj updatedLItem = getTaskListsObj(context, localItemUri);

        if (DEBUG) {
            Log.d("TaskManager", "   Update remote tasklist to local successed.");
        }
        TaskLog.showLog(rItem, updatedLItem);
        return updatedLItem;
    }

    /**
     * To update remote task to local
     *
     * @param context
     *            the context
     * @param rItem
     *            the remote task as new update object
     * @param lItem
     *            the local task for update
     * @param batchArrayList
     *            the batchArrayList for update one-by-one, not update immediately when this argument not null.
     * @throws IndexOutOfBoundsException
     *             the index out of bound when put value to parser.
     * @throws ParseException
     *             the value set from TaskList can't match exist column format
     */
    public static void updateRemoteTaskToLocal(final Context context, final Task rItem,
            final TasksObj lItem, final ArrayList<ContentProviderOperation> batchArrayList) throws IndexOutOfBoundsException, ParseException {
        if (batchArrayList != null) {
            if (DEBUG) {
                Log.i("TaskManager", "Updating remote task to local. (Batch Operation)");
            }
            TaskLog.showLog(rItem, lItem);

            ContentProviderOperation.Builder cpo;

            // Queued update with the pre-marked URI; values go onto the builder instead of a
            // ContentValues.
            cpo = ContentProviderOperation.newUpdate(ContentUris.withAppendedId(TASKINFO_CONTENT_URI_CALLER_IS_ADAPTER, lItem.getId().intValue()));
            TaskManagerColumnHandler.putUpdatedRemoteItemValueToContentValue(cpo, rItem);
            batchArrayList.add(cpo.build());

            if (DEBUG) {
                Log.d("TaskManager", "   Update remote task to local successed. (Batch Opeartion)");
            }
        } else {
            if (DEBUG) {
                Log.i("TaskManager", "Updating remote task to local.");
            }
            TaskLog.showLog(rItem, lItem);

            ContentValues updateItem = new ContentValues();
            updateItem = TaskManagerColumnHandler.putUpdatedRemoteItemValueToContentValue(updateItem, rItem);

            final Uri localItemUri = ContentUris.withAppendedId(TASKINFO_CONTENT_URI, lItem.getId().intValue());
            update(context, localItemUri, updateItem, null, null);
            final TasksObj updatedLItem = getTasksObj(context, localItemUri);

            if (DEBUG) {
                Log.d("TaskManager", "   Update remote task to local successed.");
            }
            TaskLog.showLog(rItem, updatedLItem);
        }
    }

    /**
     * To update the local tasklist content to remote provider.
     *
     * @param context
     *            the context
     * @param service
     *            the tasks object to used
     * @param lItem
     *            the tasklist as new update object
     * @param rItem
     *            the match remote tasklist for update
     * @return the TaskList object by update event to insert into remote
     *         provider.
     * @throws IOException
     *             the network have something error
     * @throws IndexOutOfBoundsException
     *             the index out of bound when put value to parser.
     * @throws ParseException
     *             the value set from TaskList can't match exist column format
     * @throws InterruptedException
     *             Thread is interrupted and wake up exception
     */
    public static TaskList updateLocalTaskListToRemote(final Context context, final Tasks service,
            final TaskListsObj lItem, final TaskList rItem) throws IOException, IndexOutOfBoundsException,
            ParseException, InterruptedException {

        if (DEBUG) {
            Log.i("TaskManager", "Updating local tasklist to remote.");
        }
        TaskLog.showLog(lItem, rItem);

        final TaskList newTaskList = TaskManagerColumnHandler.setUpdateValueToRemoteTaskList(rItem, lItem);
        // The patch targets lItem's remote id, not rItem's id, so the two must refer to the same
        // list.
        final TaskList responseItem = service.tasklists().patch(lItem.getRemote_id(), newTaskList).execute();
        final TaskList remoteItem = tryUpdateLastSyncTime(context, service, responseItem, lItem);
        if (remoteItem != null) {
            updateRemoteTaskListToLocal(context, remoteItem, lItem);
            if (DEBUG) {
                Log.d("TaskManager", "   Updating local taskList to remote successed.");
            }
        } else {
            if (DEBUG) {
                Log.e("TaskManager", "   Updating local taskList to remote successed, but the last sync time can't update.");
            }
            throw new InterruptedException("can't get last synctime.");
        }

        return remoteItem;
    }

    /**
     * To update the local task content to remote provider.
     *
     * @param context
     *            the context
     * @param service
     *            the tasks object to used
     * @param remoteListItem
     *            the tasklist match the task
     * @param lItem
     *            the task as new update object
     * @param rItem
     *            the match remote task to update
     * @param batchArrayList
     *            the batchArrayList for the local update, not run immediately when this argument is not null.
     * @throws IOException
     *             the network have something error
     * @throws IndexOutOfBoundsException
     *             the index out of bound when put value to parser.
     * @throws ParseException
     *             the value set from TaskList can't match exist column format
     * @throws InterruptedException
     *             Thread is interrupted and wake up exception
     */
    public static void updateLocalTaskToRemote(final Context context, final Tasks service,
            final TaskList remoteListItem, final TasksObj lItem, final Task rItem, final ArrayList<ContentProviderOperation> batchArrayList)
            throws IOException,
            IndexOutOfBoundsException, ParseException, InterruptedException {

        if (DEBUG) {
            Log.i("TaskManager", "Updating local task to remote.");
        }
        TaskLog.showLog(lItem, rItem);

        final Task newTask = TaskManagerColumnHandler.setUpdateValueToRemoteTask(rItem, lItem);
        // The task is addressed by lItem's remote id inside remoteListItem, so lItem, rItem and
        // remoteListItem must all belong together.
        final Task responseItem = service.tasks().patch(remoteListItem.getId(), lItem.getRemote_id(), newTask)
                .execute();
        final Task remoteItem = tryUpdateLastSyncTime(context, service, remoteListItem.getId(), responseItem, lItem);
        if (remoteItem != null) {
            updateRemoteTaskToLocal(context, remoteItem, lItem, batchArrayList);
            if (DEBUG) {
                Log.d("TaskManager", "   Update local task to remote successed.");
            }
        } else {
            if (DEBUG) {
                Log.e("TaskManager", "   Updating local taskList to remote successed, but the last sync time can't update.");
            }
            throw new InterruptedException("can't get last synctime.");
        }
    }

    /**
     * To update the account sync key.
     *
     * @param context
     *            the context for caller use.
     * @param accountID
     *            the match account id
     * @param syncKey
     *            the sync key for this user.
     */
    public static void setAccountSyncKey(final Context context, final Long accountID, final String syncKey) {
        if (DEBUG) {
            Log.i("TaskManager", "The account sync key isn't same, Updating.");
        }

        ContentValues updateItem = new ContentValues();
        updateItem = TaskManagerColumnHandler.putUpdateSyncKey(updateItem, syncKey);

        // The account id is used as the row id in the SyncState table.
        final Uri updateUri = ContentUris.withAppendedId(TaskContract.SyncState.CONTENT_URI, accountID);
        update(context, updateUri, updateItem, null, null);
    }

    /**
     * To insert new account for Account Table
     *
     * @param context
     *            the provider for caller insert.
     * @param account
     *            the new account
     * @param color
     *            the account color
     */
    public static void insertAccountToAccountTable(final Context context, final Account account, final Long color) {
        ContentValues newItem = new ContentValues();
        newItem = TaskManagerColumnHandler.putInsertAccount(newItem, account, color);

        insert(context, TaskContract.Accounts.CONTENT_URI, newItem);
    }

    /**
     * To insert new account for SyncState Table
     *
     * @param context
     *            the provider for caller insert.
     * @param account
     *            the new account
     * @param authToken
     *            the new authToken of account
     */
    public static void insertAccountToSyncStateTable(final Context context, final Account account,
            final String authToken) {
        // Any existing row for this account's name and type is removed first, so repeated calls
        // leave one sync-state row per account. The arguments go in the order name, type.
        delete(context, TaskContract.SyncState.CONTENT_URI, TaskManagerColumnHandler.QUERY_ACCOUNT_WHERE_SYNCSTATE_TABLE,
                new String[] { account.name, account.type });

        ContentValues newItem = new ContentValues();
        newItem = TaskManagerColumnHandler.putInsertSyncState(newItem, account, authToken);

        insert(context, TaskContract.SyncState.CONTENT_URI, newItem);
    }

    /**
     * To update account for SyncState Table
     *
     * @param context
     *            the provider for caller insert.
     * @param accountID
     *            the match account ID
     * @param authToken
     *            the new authToken of account
     */
    public static void updateAccountToSyncStateTable(final Context context, final Long accountID,
            final String authToken) {
        ContentValues newItem = new ContentValues();
        newItem = TaskManagerColumnHandler.putUpdateSyncState(newItem, authToken);

        final Uri updateUri = ContentUris.withAppendedId(TaskContract.SyncState.CONTENT_URI, accountID);
        update(context, updateUri, newItem, null, null);
    }

    /**
     * To set the specify local TaskList is undeletable.
     * <p>
     * This method resets all local tasklists of the account to deletable (when there is
     * more than one) before setting the current tasklist undeletable.
     * </p>
     *
     * @param context
     *            the context to use.
     * @param lItem
     *            the local tasklist to use.
     */
    public static void setMailBoxUndeletable(final Context context, final TaskListsObj lItem) {
        if (DEBUG) {
            Log.i("TaskManager", "Setting undeletable in local tasklist:");
        }
        // The reset runs before the update so that, when the account has several lists, only lItem
        // ends up undeletable. With a single list the reset is skipped.
        resetMailBoxDeletable(context, lItem.getAccount_id());
        TaskLog.showLog(lItem);

        ContentValues updateItem = new ContentValues();
        updateItem = TaskManagerColumnHandler.setMailBoxUndeletanle(updateItem, lItem);

        final Uri localItemUri = ContentUris.withAppendedId(TaskContract.Mailbox.CONTENT_URI, lItem.getId().intValue());
        update(context, localItemUri, updateItem, null, null);
        final TaskListsObj updatedLItem = getTaskListsObj(context, localItemUri);

        if (DEBUG) {
            Log.d("TaskManager", "   Setting undeletable in local tasklist successed.");
        }
        TaskLog.showLog(updatedLItem);
    }

    /**
     * To reset all local tasklist to deletable, only when the account has more than one tasklist.
     *
     * @param context
     *            the context to use.
     * @param accountID
     *            the account id to use.
     */
    public static void resetMailBoxDeletable(final Context context, final Long accountID) {
        if (DEBUG) {
            Log.i("TaskManager", "Start to reset all tasklist deletable...");
        }

        final Cursor cursor = TaskManagerColumnHandler.getAllMailBoxFromAccount(context.getContentResolver(), accountID);
        // Reset only with more than one list; one or zero lists just log, and a null cursor does
        // nothing.
        if (cursor != null && cursor.getCount() > 1) {
            TaskManagerColumnHandler.resetMailBoxDeletable(context, accountID);
            if (DEBUG) {
                Log.d("TaskManager", "   Resetting all tasklist deletable successed.");
            }
        } else {
            if (cursor != null && cursor.getCount() == 1) {
                if (DEBUG) {
                    Log.d("TaskManager", "   Only one tasklist, not reset deleteable.");
                }
            } else if (cursor != null && cursor.getCount() == 0) {
                if (DEBUG) {
                    Log.d("TaskManager", "   No any tasklist, not reset deleteable.");
                }
            }
        }
        closeCursor(cursor);
    }

    /**
     * To compare the remote updated time (RFC 3339) and local updated time (milliseconds).
     *
     * @param rItemUpdated
     *            the remote update time to use.
     * @param lItemUpdated
     *            the local update time to use.
     * @return true, if the remote update time and local update time are same.
     */
    public static boolean checkTimeIsEqual(final DateTime rItemUpdated, final Long lItemUpdated) {
        // The remote RFC 3339 time is converted to milliseconds and compared by equals with the
        // local Long. A null local time gives false, which counts as changed and ends the polling
        // loop after one fetch.
        return GeneralUtils.getTimeFromRFC3339(rItemUpdated).equals(lItemUpdated);
    }
}
