/*
 * Moves task lists and tasks between the local content provider (mailbox and task rows) and the
 * Google Tasks web API in both directions, and runs a few count queries over the local database.
 * The getters build maps of local rows and remote items keyed by remote id, so callers can compare
 * the two sides. The insert, update and delete helpers then apply an item from one side to the
 * other. Every local write goes through a URI carrying caller_is_syncadapter=true, and task writes
 * can be queued into a caller's ContentProviderOperation list instead of running at once. After
 * each remote write, the code polls the server, copies the server's version back into the local
 * row, and rethrows any failure unchecked through sneakyThrow.
 */
package com.teltario.task.sync;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.teltario.providers.task.DatabaseHelper;
import com.teltario.provider.Accounts;
import com.teltario.provider.Mailbox;
import com.teltario.provider.SyncState;
import com.teltario.provider.TaskInfo;
import com.teltario.task.model.LocalTask;
import com.teltario.task.model.LocalTaskList;
import com.teltario.task.model.TaskLogger;
import com.teltario.task.utility.ContentQueryHelper;
import com.teltario.task.utility.TaskLog;
import com.teltario.task.utility.TaskUtils;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public final class TaskSync {
  public static final Uri mailboxUri = Mailbox.CONTENT_URI;
  public static final Uri taskUri = TaskInfo.CONTENT_URI;
  public static final Uri mailboxSyncUri = toSyncUri(mailboxUri);
  /**
   * The task variant is the target of every batched task operation built below, so those
   * operations carry the sync flag without passing through toSyncUri again.
   */
  public static final Uri taskSyncUri = toSyncUri(taskUri);
  /**
   * Each projection is paired with a GROUP BY on the same column, so a query returns one row per
   * distinct value, with the value in column 0 and its row count in column 1.
   */
  private static final String completedProjection[] = {
    "completed",
    String.format("COUNT(%s)", "completed")
  };
  private static final String accountTypeProjection[] = {
    "account_type", String.format("COUNT(%s)", "account_type")
  };
  private static final String accountIdProjection[] = {
    "account_id", String.format("COUNT(%s)", "account_id")
  };
  /**
   * These hold the last counts read by queryAccountTypeCounts. Each query starts them from zero, so
   * a type missing from it counts 0.
   */
  private static int exchangeCount = 0;
  private static int googleCount = 0;
  private static int asusCount = 0;

  private static void closeCursor(Cursor cursor) {
    if (cursor != null) {
      cursor.close();
    }
  }
  
  /**
   * Appends caller_is_syncadapter=true to the URI, the query parameter a ContentProvider can check
   * to tell sync writes from user writes. Every local insert, update and delete in this class
   * reaches the provider through this form, either directly or through taskSyncUri.
   */
  public static Uri toSyncUri(Uri uri){
    return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
  }

  /**
   * No selection is passed to the resolver, so which rows are deleted depends on the URI alone;
   * callers here always append a row id.
   */
  private static void deleteRows(Context ctx, Uri uri, String whereClause, String whereArgs[]) {
    ContentResolver contentResolver = ctx.getContentResolver();
    contentResolver.delete(toSyncUri(uri),null,null);
  }

  /**
   * Returns the URI the provider gives for the new row, which callers query to read the row back;
   * ContentResolver.insert may return null if the provider makes no row.
   */
  private static Uri insertRow(Context context, Uri uri, ContentValues values) {
    ContentResolver contentResolver = context.getContentResolver();
    return contentResolver.insert(toSyncUri(uri),values);
  }

  /**
   * Callers in this class pass a null selection and address a single row through an id-appended
   * URI.
   */
  public static void updateRows(Context context, Uri uri, ContentValues values,
          String whereClause, String whereArgs[]) {
      ContentResolver contentResolver = context.getContentResolver();
      contentResolver.update(toSyncUri(uri),values,whereClause,whereArgs);
  }

  /**
   * Reads every mailbox row of the operation's account into a map. A null or empty cursor gives an
   * empty map. If the operation is canceled mid-read, the cursor is closed before throwCanceled so
   * it is not left open if that call exits the method.
   */
  public static HashMap<String, LocalTaskList> getLocalTaskListMap(TaskListSyncOperation syncOperation) {
    TaskLog.info("TaskManager", "Start to get local tasklist map.");
    syncOperation.checkCanceled();
    HashMap<String, LocalTaskList> localTaskListMap = new HashMap<String, LocalTaskList>();
    Cursor cursor = TaskContentHelper.queryMailboxesByAccount(syncOperation.getContext(), syncOperation.getAccountId());
    if (cursor != null && cursor.getCount() > 0) {
      while (cursor.moveToNext()) {
        if (syncOperation.isCanceled()) {
          closeCursor(cursor);
          syncOperation.throwCanceled();
        }
        LocalTaskList localTaskList = LocalTaskList.fromCursor(cursor);
        // A list with remote id "abc" is keyed "abc"; a list never sent to the server, with local
        // id 7, is keyed "7". If a later row has the same key, it replaces the earlier entry.
        localTaskListMap.put(localTaskList.getRemoteId() == null ? String.valueOf(localTaskList.getLocalId())
                : localTaskList.getRemoteId(), localTaskList);
        TaskLogger.logLocalTaskList(localTaskList);
      }
    }
    closeCursor(cursor);
    TaskLog.debug("TaskManager", "   End to get local tasklist map.");
    return localTaskListMap;
  }

  /**
   * Uses the same keying and cancellation handling as getLocalTaskMap's list counterpart, but over
   * the task rows of the operation's local list, looked up by its local id.
   */
  public static HashMap<String, LocalTask> getLocalTaskMap(TaskSyncOperation syncOperation) {
    TaskLog.info("TaskManager", "Start to get local task map.");
    TaskLog.debug("TaskManager", "   TaskList ID: " + syncOperation.getLocalList().getLocalId());
    syncOperation.checkCanceled();
    HashMap<String, LocalTask> localTaskMap = new HashMap<String, LocalTask>();
    Cursor cursor = TaskContentHelper.queryTasksByMailbox(syncOperation.getContext(), syncOperation.getLocalList().getLocalId());
    if (cursor != null && cursor.getCount() > 0) {
      while (cursor.moveToNext()) {
          if (syncOperation.isCanceled()) {
            closeCursor(cursor);
            syncOperation.throwCanceled();
          }
          LocalTask localTask = LocalTask.fromCursor(cursor);
          localTaskMap.put(localTask.getRemoteId() == null ? String.valueOf(localTask.getLocalId())
                  : localTask.getRemoteId(), localTask);
          TaskLogger.logLocalTask(localTask);
      }
    }
    closeCursor(cursor);
    TaskLog.debug("TaskManager", "   End to get local task map.");
    return localTaskMap;
  }

  /**
   * Pages through all of the account's remote lists, then fetches each list again and copies that
   * response's etag and updated time onto the map entry. The LinkedHashMap keeps server order, so
   * the first entry is the list chosen as the default folder. Any request failure leaves as
   * IOException, and the map gathered so far is lost.
   */
  public static LinkedHashMap<String, TaskList> getRemoteTaskListMap(TaskListSyncOperation syncOperation)
          throws IOException {
    TaskLog.info("TaskManager", "Start to get remote tasklist map.");
    syncOperation.checkCanceled();
    LinkedHashMap<String, TaskList> remoteTaskListMap = new LinkedHashMap<String, TaskList>();
    Tasks.Tasklists.List list = syncOperation.getTasksService().tasklists().list();
    com.google.api.services.tasks.model.TaskLists taskLists;
    do {
        taskLists = list.execute();
        if (taskLists != null && taskLists.getItems() != null) {
          // the first list (of the first page) is used as the default folder
          if (remoteTaskListMap.isEmpty()) {
            // Only runs while the map is still empty, which means it uses item 0 of the first page
            // that has items.
            syncOperation.setDefaultFolderId(taskLists.getItems().get(0).getId());
          }
          // Each page overwrites the sync tag, so after the loop the etag of the last page read
          // remains.
          syncOperation.setRemoteSyncTag(taskLists.getEtag());
          for (TaskList taskList : taskLists.getItems()) {
            syncOperation.checkCanceled();
            remoteTaskListMap.put(taskList.getId(), taskList);
          }
        }
        // A null response or a missing token sets the token to null, which ends the loop; an empty
        // token also ends it.
        list.setPageToken(taskLists == null ? null : taskLists.getNextPageToken());

      } while (list.getPageToken() != null && !list.getPageToken().isEmpty());
      if (remoteTaskListMap.size() > 0) {
        for (TaskList taskList : remoteTaskListMap.values()) {
          syncOperation.checkCanceled();
          // Makes one extra request per list, asking only for etag and updated, so a list's values
          // come from a direct get rather than from the listing.
          TaskList subList = syncOperation.getTasksService().tasklists().get(taskList.getId()).setFields("etag,updated").execute();
          taskList.setEtag(subList.getEtag());
          taskList.setUpdated(subList.getUpdated());
          TaskLogger.logRemoteTaskList(taskList);
        }
      }
    TaskLog.debug("TaskManager", "   End to get remote tasklist map.");
    return remoteTaskListMap;
  }

  /**
   * Pages through every task in the operation's remote list and keys each by its remote id. Unlike
   * the list map, this one keeps no order and makes no follow-up request per item.
   */
  public static HashMap<String, Task> getRemoteTaskMap(TaskSyncOperation taskSyncOperation) throws IOException {
    TaskLog.info("TaskManager", "Start to get remote task map.");
    TaskLog.debug("TaskManager", "   TaskList ID: " + taskSyncOperation.getRemoteList().getId());
    taskSyncOperation.checkCanceled();
    HashMap<String, Task> remoteTaskMap = new HashMap<String, Task>();
    Tasks.TasksOperations.List tasksList = taskSyncOperation.getTasksService().tasks()
            .list(taskSyncOperation.getRemoteList().getId());
    com.google.api.services.tasks.model.Tasks tasks;
    do {
      tasks = tasksList.execute();
      if (tasks != null && tasks.getItems() != null) {
          for (com.google.api.services.tasks.model.Task task : tasks.getItems()) {
              taskSyncOperation.checkCanceled();
              remoteTaskMap.put(task.getId(), task);
              TaskLogger.logRemoteTask(task);
          }
      }
      tasksList.setPageToken(tasks == null ? null : tasks.getNextPageToken());
    } while (tasksList.getPageToken() != null && !tasksList.getPageToken().isEmpty());
    TaskLog.debug("TaskManager", "   End to get remote task map.");
    return remoteTaskMap;
  }

  /**
   * Reads the first row at an item URI. It returns null and logs an error when the query gives no
   * cursor or no rows, so callers that read back after a write can receive null.
   */
  private static LocalTaskList queryLocalTaskList(Context context, Uri uri) {
    LocalTaskList localTaskList = null;
    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      localTaskList = LocalTaskList.fromCursor(cursor);
      TaskLog.debug("TaskManager", "   got local tasklist: "
              + localTaskList.getLocalId() + ", " + localTaskList.getTitle());
    } else {
      TaskLog.error("TaskManager", "   got local tasklist: NULL!! , please check the provider Query() method or Uri: " + uri.toString());
    }
    closeCursor(cursor);
    return localTaskList;
  }

  /**
   * Works like queryLocalTaskList, but for a task row.
   */
  private static LocalTask queryLocalTask(Context context, Uri uri) {
    LocalTask localTask = null;
    ContentResolver contentResolver = context.getContentResolver();
    Cursor cursor = contentResolver.query(uri, null, null, null, null);
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      localTask = LocalTask.fromCursor(cursor);
      TaskLog.debug("TaskManager", "   got local task: " + localTask.getLocalId() +
                ", " + localTask.getTitle());
    }else{
      TaskLog.error("TaskManager", "   got local task: NULL!! , please check the provider Query() method or Uri: " + uri.toString());
    }
    closeCursor(cursor);
    return localTask;
  }

  /**
   * Inserts a mailbox row built from the remote list, together with accountId and setAccountId,
   * then reads the row back through the URI the provider returned. As a result, the returned
   * object carries the local id assigned on insert.
   */
  public static LocalTaskList insertRemoteTaskList(Context context, Long accountId,
          TaskList remoteTaskList, boolean setAccountId) {
    TaskLog.info("TaskManager", "Inserting remote tasklist to local.");
    TaskLogger.logRemoteTaskList(remoteTaskList);
    ContentValues contentValues = TaskContentHelper.putMailboxValues(new ContentValues(),
                remoteTaskList, accountId, setAccountId);
    Uri mailboxUri = insertRow(context, TaskSync.mailboxUri, contentValues);
    LocalTaskList localTaskList = queryLocalTaskList(context, mailboxUri);
    TaskLog.debug("TaskManager", " Insert remote tasklist to local successed.");
    TaskLogger.logTaskListCompare(remoteTaskList, localTaskList);
    return localTaskList;
  }

  /**
   * Skips remote tasks with nothing in them. For all other tasks, a non-null opList means the
   * insert is only queued, and no row exists until the caller applies the batch. A null opList
   * means the row is written now and read back only to log the comparison.
   */
  public static void insertRemoteTask(Context ctx, LocalTaskList localTaskList, com.google.api.services.tasks.model.Task remoteTask,
          ArrayList<ContentProviderOperation> opList) {
    TaskLog.info("TaskManager", "Ready to insert a remote task to local...");
    TaskLog.debug("TaskManager", "   checking whether the remote item is a empty item...");
    boolean isBlankItem = false;
    // All three conditions must hold for a task to be treated as blank, so a task with only a due
    // date, or only notes, is still inserted.
    if (remoteTask.getDue() == null
      && TaskUtils.isBlank(remoteTask.getTitle())
      && TaskUtils.isBlank(remoteTask.getNotes())) {
        isBlankItem = true;
        TaskLog.warn("TaskManager", "       is a empty item!");
    } else {
        TaskLog.debug("TaskManager", "       not a empty item");
    }
    if (isBlankItem) {
        TaskLogger.logRemoteTask(remoteTask);
        TaskLog.warn("TaskManager", "   The remote item is a empty item, not insert.");
    }else{
        if (opList != null) {
            TaskLog.info("TaskManager", "Inserting remote task to local. (Batch Operation)");
            TaskLogger.logRemoteTask(remoteTask);
            ContentProviderOperation.Builder builder = ContentProviderOperation
               .newInsert(taskSyncUri);
            TaskContentHelper.withTaskValuesForMailbox(builder, remoteTask, localTaskList);
            opList.add(builder.build());
            TaskLog.debug("TaskManager", "   Insert remote task to local successed. (Batch Operation)");
        } else {
            TaskLog.info("TaskManager", "Inserting remote task to local.");
            TaskLogger.logRemoteTask(remoteTask);
            ContentValues contentValues = TaskContentHelper.putTaskValuesForMailbox(
                  new ContentValues(), remoteTask, localTaskList);
            Uri uri = insertRow(ctx, taskUri, contentValues);
            LocalTask localTask = queryLocalTask(ctx, uri);
            TaskLog.debug("TaskManager", "   Insert remote task to local successed.");
            TaskLogger.logTaskCompare(remoteTask, localTask);
        }
    }
  }

  /**
   * Creates a remote list with the local title, and waits until the server's updated time differs
   * from the local sync time. It then writes the server's list into the local row, so the row
   * gains the remote id and times. Any failure, including the InterruptedException thrown here,
   * leaves through sneakyThrow unchanged, so callers receive checked exceptions without a throws
   * clause.
   */
  public static TaskList insertLocalTaskList(
      Context ctx, Tasks service, LocalTaskList local){
    try{
        TaskLog.info("TaskManager", "Inserting local tasklist to remote.");
        TaskLogger.logLocalTaskList(local);
        TaskList list = TaskContentHelper.copyTitleToList(new TaskList(), local);
        /* -- Google task add a pause to wait the last sync time value be updated. -- */
        TaskList result = service.tasklists().insert(list).execute();
        // Polls the new list by the id in the insert response, not the response object itself, so
        // the local row gets the list as the server reports it after the wait.
        TaskList tasklist = waitForTaskListSync(service,result,local);
        if(tasklist == null){
            TaskLog.error("TaskManager", "   Inserting local taskList to remote successed, but the last sync time can't update.");
            throw new InterruptedException("can't get last synctime.");
        }else{
            updateLocalTaskList(ctx,tasklist,local);
            TaskLog.debug("TaskManager", "   Inserting local taskList to remote successed.");
        }
        return tasklist;
    } catch (Throwable e) {
        throw sneakyThrow(e);
    }
  }

  /**
   * Rereads the list every 300 ms while its updated time still equals the local sync time, for up
   * to 11 reads. Example: if the third read shows a new time, the loop stops after three sleeps.
   * The last read is returned whether or not the time changed. When the local sync time is null
   * the comparison is false, so one read is enough.
   */
  private static TaskList waitForTaskListSync(Tasks service,
      TaskList result,LocalTaskList local) throws InterruptedException, IOException{
      TaskLog.info("TaskManager", "Trying update last sync time...");
      int tries = 0;
      TaskList taskList = null;
      try{
        do{
          Thread.sleep(300);
          String id = result.getId();
          taskList = service.tasklists().get(id).execute();
          tries++;
        }while(tries <= 10 && isSameTimestamp(taskList.getUpdated(),local.getSyncTime()));
        TaskLog.debug("TaskManager", "   Trying update last sync time successed.");
      }catch(InterruptedException e){
        TaskLog.error("TaskManager", "   Try update sync time failed.");
        throw e;
      }
      return taskList;
  }

  /**
   * Creates the task on the server in the given list and polls it as insertLocalTaskList does for
   * lists. It then copies the server's copy into the local row, queued into opList when one is
   * given.
   */
  public static void insertLocalTask(Context ctx,Tasks service, TaskList taskList,
          LocalTask localTask, ArrayList<ContentProviderOperation> opList){
    try{
        TaskLog.info("TaskManager", "Inserting local task to remote.");
        TaskLogger.logLocalTask(localTask);
        Task task = TaskContentHelper.toRemoteTask(new Task(), localTask);
        com.google.api.services.tasks.model.Task result = service.tasks().insert(taskList.getId(),task).execute();
        Task newTask = waitForTaskSync(service,taskList.getId(),result,localTask);
        /* -- Google task add a pause. -- */
        if(newTask == null){
          TaskLog.error("TaskManager", "   Insert local task to remote successed, but the last sync time can't update.");
          throw new InterruptedException("can't get last synctime.");
        }else{
          updateLocalTask(ctx,newTask,localTask,opList);
          TaskLog.debug("TaskManager", "   Insert local task to remote successed.");
        }
    } catch (Throwable e) {
        throw sneakyThrow(e);
    }
  }
  
  /**
   * Uses the same 300 ms polling as waitForTaskListSync, up to 11 reads, but reads a task by its
   * id within listId.
   */
  private static Task waitForTaskSync(Tasks service,String listId,
      com.google.api.services.tasks.model.Task result,LocalTask local)
          throws InterruptedException, IOException{
      TaskLog.info("TaskManager", "Trying update last sync time...");
      int tries = 0;
      Task task = null;
      try{
        do{
          Thread.sleep(300);
          String id = result.getId();
          task = service.tasks().get(listId,id).execute();
          tries++;
        }while(tries <= 10 && isSameTimestamp(task.getUpdated(),local.getSyncTime()));
        TaskLog.debug("TaskManager", "   Trying update last sync time successed.");
      } catch (InterruptedException e) {
        TaskLog.error("TaskManager", "   Try update sync time failed.");
        throw e;
      }
      return task;
  }
  
  /**
   * Deletes only on the server; no local row is touched here.
   */
  public static void deleteRemoteTaskList(Tasks service, TaskList remoteList) throws IOException {
      TaskLog.info("TaskManager", "Deleting remote tasklist.");
      TaskLogger.logRemoteTaskList(remoteList);
      service.tasklists().delete(remoteList.getId()).execute();
      TaskLog.debug("TaskManager", "   delete remote tasklist completed.");
  }

  public static void deleteRemoteTask(Tasks service, TaskList taskList,
          com.google.api.services.tasks.model.Task remoteTask) throws IOException {
      TaskLog.info("TaskManager", "Deleting remote task.");
      TaskLogger.logRemoteTask(remoteTask);
      service.tasks().delete(taskList.getId(), remoteTask.getId()).execute();
      TaskLog.debug("TaskManager","   delete remote task completed.");
  }

  /**
   * Addresses the mailbox row by its local id; no task rows are deleted by this method.
   */
  public static void deleteLocalTaskList(Context ctx, LocalTaskList localTaskList) {
      TaskLog.info("TaskManager","Deleting local tasklist.");
      TaskLogger.logLocalTaskList(localTaskList);
      Uri uri = ContentUris.withAppendedId(mailboxUri,localTaskList.getLocalId().intValue());
      deleteRows(ctx,uri, null , null);
      TaskLog.debug("TaskManager","   delete local tasklist completed.");
  }

  /**
   * The batched delete targets taskSyncUri directly, while the direct path goes through
   * deleteRows, which adds the same flag, so the provider sees a sync write either way.
   */
  public static void deleteLocalTask(Context ctx, LocalTask localTask, ArrayList<ContentProviderOperation> opList) {
    if(opList != null){
        TaskLog.info("TaskManager","Deleting local task. (Batch Operation)");
        TaskLogger.logLocalTask(localTask);
        opList.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(taskSyncUri,localTask.getLocalId().intValue())).build());
        TaskLog.debug("TaskManager","   delete local task completed. (Batch Operation)");
    }else{
        TaskLog.info("TaskManager","Deleting local task.");
        TaskLogger.logLocalTask(localTask);
        Uri uri = ContentUris.withAppendedId(taskUri,localTask.getLocalId().intValue());
        deleteRows(ctx,uri,null,null);
        TaskLog.debug("TaskManager","   delete local task completed.");
    }
  }

  /**
   * Overwrites the mailbox row with values taken from the remote list and returns a fresh read of
   * that row. The fresh read is null if the row cannot be read back.
   */
  public static LocalTaskList updateLocalTaskList(Context context, TaskList remoteTaskList,
          LocalTaskList localTaskList) {
    TaskLog.info("TaskManager", "Updating remote tasklist to local.");
    TaskLogger.logTaskListCompare(remoteTaskList, localTaskList);
    ContentValues contentValues = TaskContentHelper.putTaskListValues(new ContentValues(),remoteTaskList);
    Uri uri = ContentUris.withAppendedId(mailboxUri,localTaskList.getLocalId().intValue());
    updateRows(context, uri, contentValues, null, null);
    LocalTaskList newTaskList = queryLocalTaskList(context,uri);
    TaskLog.debug("TaskManager", "   Update remote tasklist to local successed.");
    TaskLogger.logTaskListCompare(remoteTaskList, newTaskList);
    
    return newTaskList;
  }

  /**
   * The batched path only queues the update, so it cannot read the row back. The direct path
   * writes the row and then rereads it solely for the comparison log.
   */
  public static void updateLocalTask(Context ctx,com.google.api.services.tasks.model.Task remoteTask,
          LocalTask localTask,ArrayList<ContentProviderOperation> opList) {
    if(opList != null){
        TaskLog.info("TaskManager", "Updating remote task to local. (Batch Operation)");
        TaskLogger.logTaskCompare(remoteTask, localTask);
        android.content.ContentProviderOperation.Builder builder = ContentProviderOperation
         .newUpdate(ContentUris.withAppendedId(taskSyncUri,
          localTask.getLocalId().intValue()));
        TaskContentHelper.withTaskValues(builder, remoteTask);
        opList.add(builder.build());
        TaskLog.debug("TaskManager", "   Update remote task to local successed. (Batch Opeartion)");
    }else{
        TaskLog.info("TaskManager", "Updating remote task to local.");
        TaskLogger.logTaskCompare(remoteTask, localTask);
        ContentValues contentValues = TaskContentHelper.putTaskValues(new ContentValues(),remoteTask);
        Uri uri = ContentUris.withAppendedId(taskUri,localTask.getLocalId().intValue());
        updateRows(ctx,uri,contentValues,null,null);
        LocalTask newTask = queryLocalTask(ctx,uri);
        TaskLog.debug("TaskManager", "   Update remote task to local successed.");
        TaskLogger.logTaskCompare(remoteTask, newTask);
    }
  }

  /**
   * Patches the remote list named by the local row's remote id, sending the title set from the
   * local list, and then follows the same wait-and-copy-back path as insertLocalTaskList. The
   * returned list is the server's copy after polling, not the patch response.
   */
  public static TaskList updateRemoteTaskList(
      Context ctx, Tasks service,
      LocalTaskList localTaskList, TaskList remoteTaskList) {
      try{
          TaskLog.info("TaskManager", "Updating local tasklist to remote.");
          TaskLog.warn("TaskManagerLog", "        ------ TaskList Compare ------");
          TaskLogger.logLocalTaskList(localTaskList);
          TaskLogger.logRemoteTaskList(remoteTaskList);
          TaskList tasklist = TaskContentHelper.setListTitle(remoteTaskList, localTaskList);
          TaskList updateFeedback = service.tasklists()
              .patch(localTaskList.getRemoteId(),tasklist).execute();
          TaskList newTaskList = waitForTaskListSync(service,updateFeedback,localTaskList);
          if(newTaskList == null){
            TaskLog.error("TaskManager", "   Updating local taskList to remote successed, but the last sync time can't update.");
            throw new InterruptedException("can't get last synctime.");
          }else{
            updateLocalTaskList(ctx,newTaskList,localTaskList);
            TaskLog.debug("TaskManager", "   Updating local taskList to remote successed.");
          }
          return newTaskList;
      }catch(Throwable e){
        throw sneakyThrow(e);
      }
  }

  /**
   * Patches the remote task named by the local task's remote id inside taskList. Because a patch
   * changes only the fields present in the body, remote fields that fillRemoteTask leaves unset
   * stay as they were. The polled result is written back locally, batched when opList is given.
   */
  public static void updateRemoteTask(Context ctx,Tasks service,TaskList taskList,LocalTask localTask,
          com.google.api.services.tasks.model.Task remoteTask,ArrayList<ContentProviderOperation> opList) {
    try{
        TaskLog.info("TaskManager", "Updating local task to remote.");
        TaskLog.warn("TaskManagerLog", "        ------ Task Compare ------");
        TaskLogger.logLocalTask(localTask);
        TaskLogger.logRemoteTask(remoteTask);
        com.google.api.services.tasks.model.Task displayTask = TaskContentHelper.fillRemoteTask(remoteTask,localTask);
        Task updateFeedback = service.tasks()
          .patch(taskList.getId(),localTask.getRemoteId(),displayTask).execute();
        Task newTask = waitForTaskSync(service,taskList.getId(),updateFeedback,localTask);
        if(newTask == null){
          TaskLog.error("TaskManager", "   Updating local taskList to remote successed, but the last sync time can't update.");
          throw new InterruptedException("can't get last synctime.");
        }else{
          updateLocalTask(ctx,newTask,localTask,opList);
          TaskLog.debug("TaskManager", "   Update local task to remote successed.");
        }
    }catch(Throwable e){
      throw sneakyThrow(e);
    }
  }

  /**
   * Addresses the SyncState row by accountId, so the update only finds a row if insertSyncStateRow
   * has already run for that account.
   */
  public static void updateAccountSyncKey(Context ctx,Long accountId,
      String newSyncKey) {
    TaskLog.info("TaskManager", "The account sync key isn't same, Updating.");
    ContentValues contentValues = TaskContentHelper.putDataValue(new ContentValues(),
            newSyncKey);
    Uri uri = ContentUris.withAppendedId(SyncState.CONTENT_URI,accountId.longValue());
    updateRows(ctx,uri,contentValues,null,null);
  }

  /**
   * The SyncState row takes the Accounts row's id, the one updateAccountSyncKey addresses.
   */
  public static void insertSyncStateRow(Context context, Account account, Long accountId) {
    ContentValues contentValues = new ContentValues();
    contentValues.put("_id", accountId);
    contentValues.put("account_name", account.name);
    contentValues.put("account_type", account.type);
    insertRow(context, SyncState.CONTENT_URI, contentValues);
  }

  /**
   * The URI returned by the insert is discarded, so the caller must learn the new account row's id
   * some other way.
   */
  public static void insertAccountRow(Context context, Account account, Long accountColor) {
    ContentValues contentValues = TaskContentHelper.putAccountValues(new ContentValues(),
            account, accountColor);
    insertRow(context, Accounts.CONTENT_URI, contentValues);
  }

  /**
   * When the account has two or more lists, setMailboxesDeletable runs first. With zero or one
   * it is skipped. In every case the given list then receives the default flags and is read back.
   */
  public static void setUndeletable(Context context, LocalTaskList localTaskList) {
      TaskLog.info("TaskManager","Setting undeletable in local tasklist:");
    Long accountId = localTaskList.getAccountId();
    TaskLog.info("TaskManager","Start to reset all tasklist deletable...");
    Cursor cursor = TaskContentHelper.queryMailboxesByAccount(context, accountId);
    // The cursor is opened only to read its row count; a null cursor matches none of the branches,
    // and the flags below are still set.
    if (cursor != null && cursor.getCount() > 1) {
        TaskContentHelper.setMailboxesDeletable(context, accountId);
        TaskLog.debug("TaskManager","   Resetting all tasklist deletable successed.");
    } else if (cursor != null && cursor.getCount() == 1) {
        TaskLog.debug("TaskManager","   Only one tasklist, not reset deleteable.");
    } else if (cursor != null && cursor.getCount() == 0) {
        TaskLog.debug("TaskManager","   No any tasklist, not reset deleteable.");
    }
    closeCursor(cursor);
    TaskLogger.logLocalTaskList(localTaskList);
    // The reset above runs before this update, so for the columns these default flags cover, this
    // list's row ends with the default values even if setMailboxesDeletable changed them.
    ContentValues contentValues = TaskContentHelper.putDefaultTaskFlags(new ContentValues());
    Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI,localTaskList.getLocalId().intValue());
    updateRows(context,uri,contentValues,null,null);
    LocalTaskList finalTaskList = queryLocalTaskList(context,uri);
    TaskLog.debug("TaskManager","   Setting undeletable in local tasklist successed.");
    TaskLogger.logLocalTaskList(finalTaskList);
  }

  /**
   * Converts the remote time to milliseconds and compares it with equals, so a null millis always
   * gives false.
   */
  public static boolean isSameTimestamp(DateTime dateTime, Long millis) {
    return TaskUtils.dateTimeToMillis(dateTime).equals(millis);
  }
  
  /**
   * Counts tasks across every remote list by paging through the lists and, for each list, paging
   * through its tasks. It makes at least one extra request per list, and it stores nothing.
   */
  public static int countRemoteTasks(TaskListSyncOperation syncOperation) throws IOException {
    Tasks.Tasklists.List list = syncOperation.getTasksService().tasklists().list();
    int totalCount = 0;
    com.google.api.services.tasks.model.TaskLists taskLists;
    do {
      taskLists = list.execute();
      if (taskLists != null && taskLists.getItems() != null){
        for (TaskList taskList : taskLists.getItems()) {
          syncOperation.checkCanceled();
          TaskLog.debug("TaskManager", "Remote list name = " + taskList.getTitle());
          totalCount += countTasksInList(syncOperation,taskList.getId());
        }
      }
      list.setPageToken(taskLists == null ? null : taskLists.getNextPageToken());
    } while (list.getPageToken() != null && !list.getPageToken().isEmpty());

    return totalCount;
  }

  /**
   * Sums the page sizes; for example, pages of 100 and 37 items give 137. A page with no item list
   * adds 0.
   */
  private static int countTasksInList(TaskListSyncOperation syncOperation, String listId) throws IOException {
      Tasks.TasksOperations.List tasksList = syncOperation.getTasksService().tasks()
              .list(listId);
      com.google.api.services.tasks.model.Tasks tasks;
      int tasksCount = 0;
      do{
        tasks = tasksList.execute();
        if (tasks != null && tasks.getItems() != null) {
          tasksCount = tasksCount + tasks.getItems().size();
        }
        tasksList.setPageToken(tasks == null ? null : tasks.getNextPageToken());
      }while (tasksList.getPageToken() != null && !tasksList.getPageToken().isEmpty());
      TaskLog.debug("TaskManager", "Remote list count = " + tasksCount);
      return tasksCount;
  } 

  /**
   * Counts rows at the task URI whose account_name equals the given name, which is bound as a
   * selection argument.
   */
  public static int countTasksForAccountName(Context context, String accountName) {
    return ContentQueryHelper.countRows(context, taskUri, "account_name = ?",
        new String[] { accountName });
  }
  
  /**
   * Groups task_view rows by account_type and returns the counts in the order asusCount,
   * googleCount, exchangeCount. Types that match none of the three checks are not counted. For
   * example, a single group of 4 rows that passes only the Google check gives {0, 4, 0}. A null
   * cursor returns null and leaves the fields as they were.
   */
  public static int[] queryAccountTypeCounts(Context context){
    Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase()
        .query("task_view", accountTypeProjection, null, null, "account_type", null, null);

      if (cursor != null) {
        try{
          asusCount = googleCount = exchangeCount = 0;
          while(cursor.moveToNext()){
            String accountType = cursor.getString(0);
            if(TaskUtils.isGooglePackage(accountType)){
              googleCount = cursor.getInt(1);
            }else if(TaskUtils.isExchangePackage(accountType)){
              exchangeCount = cursor.getInt(1);
            }else if(TaskUtils.isAsusPackage(accountType)){
              asusCount = cursor.getInt(1);
            }
          }
        }finally{
          cursor.close();
        }
        return new int[]{asusCount,googleCount,exchangeCount};
      }
      return null;
  }

  public static int countLaterTasks(Context context) {
    return ContentQueryHelper.countRows(context, taskUri, "later_package_name is not null",
            null);
  }
  
  /**
   * Groups taskinfo rows by completed and compares how many rows hold 0 with how many hold 1.
   * Examples: 5 at 0 and none at 1 gives "delete task after completed"; 5 at 0 and 3 at 1 gives
   * "do nothing after task completed"; none at 0 gives null whatever the count at 1. A null cursor
   * also gives null.
   */
  public static String getCompletedPreference(Context context){
    Cursor cursor = DatabaseHelper.getInstance(context).getReadableDatabase()
        .query("taskinfo", completedProjection, null, null, "completed", null, null);
    String completedPreference = null;
    int diselectedCount = 0;
    int selectedCount = 0;

    if (cursor != null) {
      try{
        while (cursor.moveToNext()) {
          // Completed values other than 0 and 1 fall through the switch and are not counted.
          switch (cursor.getInt(0)) {
            case 0:
                diselectedCount = cursor.getInt(1);
                break;
            case 1:
                selectedCount = cursor.getInt(1);
                break;
          }
        }
        if(diselectedCount == 0){
          completedPreference = null;
        }else if(selectedCount == 0){
          completedPreference = "delete task after completed";
        }else{
          completedPreference = "do nothing after task completed";
        }
      } finally {
        cursor.close();
      }
    }
    return completedPreference; 
  }

/**
 * Returns one row per account_id in mailbox_view, with the count for that account in column 1. The
 * caller owns the returned cursor and must close it.
 */
public static Cursor queryMailboxView(Context context) {
    return DatabaseHelper.getInstance(context).getReadableDatabase()
        .query("mailbox_view", accountIdProjection, null, null, "account_id", null, null);
  }

  // rethrows any throwable unchanged without declaring checked exceptions
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is unchecked and erased, so nothing is checked at runtime. The declared
    // RuntimeException return type lets callers write "throw sneakyThrow(e)", which tells the
    // compiler the method ends there.
    throw (T) thrown;
  }
}
