/*
 * Runs the per-item sync callbacks of AbstractSyncOperation for one Google Tasks list paired with
 * one local list. setRemoteList and setLocalList must be called before the sync runs, because the
 * callbacks and sync tags dereference both lists. Remote changes are made at once through the
 * Tasks service, while local changes are collected as ContentProviderOperations in pendingBatch
 * and applied together in onSyncFinished. Forbidden responses are rethrown to abort the run, and
 * other errors are only logged.
 */
package com.teltario.task.sync;

import android.content.ContentProviderOperation;
import android.content.Context;

import com.teltario.task.model.LocalTask;
import com.teltario.task.model.LocalTaskList;
import com.teltario.task.utility.TaskLog;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

import java.util.ArrayList;
import java.util.HashMap;

public final class TaskSyncOperation extends AbstractSyncOperation<Task, LocalTask>
{

    private final Context mContext;
    private final Tasks tasksService;
    private TaskList remoteList;
    private LocalTaskList localList;
    /**
     * The batch is handed to the TaskSync helpers so they can add operations to it. It is never
     * null after construction, because only the constructor and resetBatch assign it.
     */
    private ArrayList<ContentProviderOperation> pendingBatch;

    public TaskSyncOperation(Context context, Tasks tasks)
    {
        pendingBatch = null;
        mContext = context;
        tasksService = tasks;
        resetBatch();
    }

    private void deleteLocal(LocalTask localTask)
    {
        TaskSync.deleteLocalTask(mContext, localTask, pendingBatch);
    }

    private boolean hasPendingBatch()
    {
        return pendingBatch != null && pendingBatch.size() > 0;
    }

    private void resetBatch()
    {
        pendingBatch = new ArrayList<>();
    }

    final Context getContext()
    {
        return mContext;
    }

    @Override
    final HashMap<String, Task> fetchRemoteItems() throws java.io.IOException
    {
        return TaskSync.getRemoteTaskMap(this);
    }

    @Override
    final HashMap<String, LocalTask> getLocalItems()
    {
        return TaskSync.getLocalTaskMap(this);
    }

    @Override
    final Long getLocalTimestamp(LocalTask localItem)
    {
        return localItem.getSyncTime();
    }

    @Override
    final String getLocalRemoteId(LocalTask localItem)
    {
        return localItem.getRemoteId();
    }

    @Override
    final String getRemoteId(Task remoteItem)
    {
        return remoteItem.getId();
    }

    @Override
    final String getLocalSyncTag()
    {
        // A stored sync time of zero means no local sync tag, reported as null.
        Long localSyncTime = localList.getSyncTime();
        if(localSyncTime.longValue() == 0L || localSyncTime == null)
            return null;
        else
            return String.valueOf(localSyncTime);
    }

    @Override
    final String getRemoteSyncTag()
    {
        // The remote tag uses the same format as the local one: the list's updated time as a
        // string of milliseconds.
        return String.valueOf(com.teltario.task.utility.TaskUtils.dateTimeToMillis(remoteList.getUpdated()));
    }

    @Override
    final DateTime getRemoteUpdated(Task remoteItem)
    {
        return remoteItem.getUpdated();
    }

    @Override
    public final void onDeletedLocal(LocalTask localTask, Task task) throws java.io.IOException
    {
        // Deletes the remote task from remoteList, then queues removal of the local row in the
        // batch.
        TaskSync.deleteRemoteTask(tasksService, remoteList, task);
        deleteLocal(localTask);
    }

    @Override
    public final void onUnchanged(LocalTask localItem, Task remoteItem)
    {
    }

    @Override
    public final void onDirtyLocal(LocalTask localTask, Task task)
    {
        TaskSync.updateRemoteTask(mContext, tasksService, remoteList, localTask, task, pendingBatch);
    }

    @Override
    public final void onRemoteChanged(Task task, LocalTask localItem)
    {
        TaskSync.insertRemoteTask(mContext, localList, task, pendingBatch);
    }

    @Override
    public final void onLocalDeleted(LocalTask localItem)
    {
        deleteLocal(localItem);
    }

    @Override
    public final void onRemoteAndLocalChanged(Task task, LocalTask localTask)
    {
        TaskSync.updateLocalTask(mContext, task, localTask, pendingBatch);
    }

    @Override
    public final void onLocalDirty(LocalTask localTask)
    {
        TaskSync.insertLocalTask(mContext, tasksService, remoteList, localTask, pendingBatch);
    }

    @Override
    public final void onSyncFinished()
    {
        try
        {
            // The batch is never null, so this refreshes the local list row from a fresh fetch
            // only when there were no I/O errors and at least one local change is queued. That
            // refresh is written directly, outside the batch.
            if(getSyncResult().stats.numIoExceptions <= 0L && (pendingBatch == null || hasPendingBatch()))
            {
                TaskList taskList = tasksService.tasklists().get(remoteList.getId()).execute();
                TaskSync.updateLocalTaskList(mContext, taskList, localList);
            }
            if(hasPendingBatch())
            {
                TaskLog.info("TaskSyncOperation", "Applying Batch Operation...");
                // Applies every queued operation under the "com.teltario.task" authority, and the
                // batch is cleared only after success. If applyBatch throws, the batch keeps its
                // operations.
                mContext.getContentResolver().applyBatch("com.teltario.task", pendingBatch);
                TaskLog.debug("TaskSyncOperation", "   applying batch operation successed.");
                resetBatch();
            }
        }
        catch(Throwable throwable)
        {
            // Checked exceptions such as IOException from the fetch, or the provider's batch
            // exceptions, are rethrown unchanged rather than wrapped.
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public final void onCanceled()
    {
    }

    @Override
    public final void onError(Exception exception)
    {
        TaskLog.errorWithThrowable("TaskSyncOperation", "Sync a Task failed.", exception);
    }

    /**
     * A forbidden response stops the run, both here and for single items, whereas other item
     * errors below are logged and the sync goes on.
     */
    @Override
    public final void onHttpForbidden(GoogleJsonResponseException exception)
    {
        throw sneakyThrow(exception);
    }

    @Override
    public final void onItemError(Exception exception, Task remoteItem, LocalTask localItem, int changeState)
    {
        TaskLog.errorWithThrowable("TaskSyncOperation", "Sync a Task failed.", exception);
    }

    @Override
    public final void onHttpBadRequestItem(GoogleJsonResponseException exception, Task remoteItem, LocalTask localItem, int changeState)
    {
        TaskLog.errorWithThrowable("TaskSyncOperation", "Sync a Task failed.", exception);
    }

    @Override
    public final void onHttpForbiddenItem(GoogleJsonResponseException exception, Task remoteItem, LocalTask localItem, int changeState)
    {
        throw sneakyThrow(exception);
    }

    final LocalTaskList getLocalList()
    {
        return localList;
    }

    /**
     * The setters return this so they can be chained when the operation is configured.
     */
    final TaskSyncOperation setLocalList(LocalTaskList localTaskList)
    {
        localList = localTaskList;
        return this;
    }

    final TaskList getRemoteList()
    {
        return remoteList;
    }

    final TaskSyncOperation setRemoteList(TaskList taskList)
    {
        remoteList = taskList;
        return this;
    }

    final Tasks getTasksService()
    {
        return tasksService;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T
    {
        // At call sites T is inferred as an unchecked type, so the compiler allows any throwable
        // through. Because of erasure the cast does nothing at runtime. The RuntimeException
        // return type lets callers write "throw sneakyThrow(...)".
        throw (T)throwable;
    }
}
