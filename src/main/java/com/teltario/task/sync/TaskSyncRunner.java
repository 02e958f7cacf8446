/*
 * Builds a task-list sync for one account and refuses to run when the remote side holds more than
 * 500 tasks. Otherwise it runs the list sync, which runs each list's task sync in turn.
 * getSyncResult returns the latest run's result, and cancel stops both levels.
 */
package com.teltario.task.sync;

import android.accounts.Account;
import android.accounts.AuthenticatorException;
import android.content.Context;
import android.content.SyncResult;

import com.teltario.task.syncadapter.ExceedMaxSyncGoogleTasksException;
import com.google.api.services.tasks.Tasks;

public final class TaskSyncRunner {
    private TaskListSyncOperation taskListSync;

    public TaskSyncRunner(Context context, Tasks tasksService, Account account)
            throws AuthenticatorException {
        this.taskListSync = new TaskListSyncOperation(context, tasksService,
                account);
    }

    public final void cancel() {
        this.taskListSync.cancel();
    }

    public final void execute() throws ExceedMaxSyncGoogleTasksException, java.io.IOException, android.accounts.OperationCanceledException {
        // A count of exactly 500 still syncs; 501 throws before any list is touched.
        if (TaskSync.countRemoteTasks(this.taskListSync) > 500) {
            throw new ExceedMaxSyncGoogleTasksException(
                    "The remote tasks count has been over the limit of sync tasks count(500).");
        } else {
            this.taskListSync.runSync();
        }
    }

    public final SyncResult getSyncResult() {
        return this.taskListSync.getSyncResult();
    }
}
