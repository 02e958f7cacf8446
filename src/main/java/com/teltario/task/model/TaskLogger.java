/*
 * Writes single-line descriptions of local and remote tasks and task lists to the "TaskManagerLog"
 * tag at warn level. Each per-item method returns early unless TaskApplication.debugMode is set.
 * The compare methods write a header line and then log the remote object followed by the local
 * one.
 */
package com.teltario.task.model;

import com.teltario.task.TaskApplication;
import com.teltario.task.utility.TaskLog;
import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;

public final class TaskLogger
{

    public TaskLogger()
    {
    }

    public static void logLocalTaskList(LocalTaskList localTaskList)
    {
        // Nothing is built or logged unless debug mode is on.
        if(!TaskApplication.debugMode)
            return;
        if(localTaskList != null)
            TaskLog.warn("TaskManagerLog", (new StringBuilder()).append("    Local TaskList : ").append("title: ").append(localTaskList.getTitle()).append(" | id: ").append(localTaskList.getLocalId()).append(" | remoteId: ").append(localTaskList.getRemoteId()).append(" | eTag: ").append(localTaskList.getETag()).append(" | synctime: ").append(localTaskList.getSyncTime()).append(" | dirty: ").append(localTaskList.isDirty()).append(" | del: ").append(localTaskList.isDeleted()).toString());
        else
            TaskLog.warn("TaskManagerLog", "    Local TaskList : NULL");
    }

    public static void logLocalTask(LocalTask localTask)
    {
        if(!TaskApplication.debugMode)
            return;
        // Only the length of the notes is logged, never their text; the length stays null when
        // there are no notes.
        Integer notesLength = null;
        if(localTask != null)
        {
            if(localTask.getNotes() != null)
                notesLength = Integer.valueOf(localTask.getNotes().length());
            TaskLog.warn("TaskManagerLog", (new StringBuilder()).append("    Local Task : ").append("title: ").append(localTask.getTitle()).append(", length: ").append(localTask.getTitle().length()).append(" | id: ").append(localTask.getLocalId()).append(" | remoteId: ").append(localTask.getRemoteId()).append(" | eTag: ").append(localTask.getETag()).append(" | updated: ").append(localTask.getSyncTime()).append(" | dirty: ").append(localTask.isDirty()).append(" | del: ").append(localTask.isDeleted()).append(" | completed: ").append(localTask.getCompleted()).append(" | completedDate: ").append(localTask.getCompletedDate()).append(" | dueDate: ").append(localTask.getDueDate()).append(" | notes: ").append(notesLength).toString());
        } else
        {
            TaskLog.warn("TaskManagerLog", "    Local Task : NULL");
        }
    }

    public static void logRemoteTaskList(TaskList taskList)
    {
        if(!TaskApplication.debugMode)
            return;
        if(taskList != null)
        {
            Long updatedMillis;
            String updatedText;
            // The remote updated time is logged twice, as RFC 3339 text and as milliseconds, and
            // both are null when the list has no updated time.
            if(taskList.getUpdated() != null)
            {
                updatedText = taskList.getUpdated().toStringRfc3339();
                updatedMillis = taskList.getUpdated().getValue();
            } else
            {
                updatedText = null;
                updatedMillis = null;
            }
            // The synctime field prints the text and the milliseconds joined by a comma.
            TaskLog.warn("TaskManagerLog", (new StringBuilder()).append("    Remote TaskList : ").append("title: ").append(taskList.getTitle()).append(" | id: ").append(taskList.getId()).append(" | eTag: ").append(taskList.getEtag()).append(" | synctime: ").append(updatedText).append(",").append(updatedMillis).toString());
        } else
        {
            TaskLog.warn("TaskManagerLog", "    Remote TaskList : NULL");
        }
    }

    public static void logRemoteTask(Task task)
    {
        if(!TaskApplication.debugMode)
            return;
        Integer notesLength = null;
        if(task != null)
        {
            // Each DateTime is read once for the null checks; the completed time is logged only as
            // text, while the due time also gets its milliseconds.
            DateTime updated = task.getUpdated();
            DateTime completed = task.getCompleted();
            DateTime due = task.getDue();
            String updatedText = null;
            Long updatedMillis = null;
            if(updated != null)
            {
                updatedText = task.getUpdated().toStringRfc3339();
                updatedMillis = task.getUpdated().getValue();
            }
            String completedText = null;
            if(completed != null)
                completedText = task.getCompleted().toStringRfc3339();
            String dueText = null;
            Long dueMillis = null;
            if(due != null)
            {
                dueText = task.getDue().toStringRfc3339();
                dueMillis = task.getDue().getValue();
            }
            // As with local tasks, only the notes length is logged.
            if(task.getNotes() != null)
                notesLength = Integer.valueOf(task.getNotes().length());
            TaskLog.warn("TaskManagerLog", (new StringBuilder()).append("    Remote Task : ").append("title: ").append(task.getTitle()).append(", length: ").append(task.getTitle().length()).append(" | id: ").append(task.getId()).append(" | synctime: ").append(updatedText).append(",").append(updatedMillis).append(" | etag: ").append(task.getEtag()).append(" | del: ").append(task.getDeleted()).append(" | hidden: ").append(task.getHidden()).append(" | status: ").append(task.getStatus()).append(" | completed day: ").append(completedText).append(" | due day: ").append(dueText).append(",").append(dueMillis).append(" | notes: ").append(notesLength).toString());
        } else
        {
            TaskLog.warn("TaskManagerLog", "    Remote Task : NULL");
        }
    }

    public static void logTaskListCompare(TaskList taskList, LocalTaskList localTaskList)
    {
        // This header is written whether or not debug mode is on, because only the two per-item
        // calls below check the flag.
        TaskLog.warn("TaskManagerLog", "        ------ TaskList Compare ------");
        logRemoteTaskList(taskList);
        logLocalTaskList(localTaskList);
    }

    public static void logTaskCompare(Task task, LocalTask localTask)
    {
        TaskLog.warn("TaskManagerLog", "        ------ Task Compare ------");
        logRemoteTask(task);
        logLocalTask(localTask);
    }
}
