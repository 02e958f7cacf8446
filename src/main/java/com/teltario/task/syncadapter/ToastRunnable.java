/*
 * Shows a long toast with the given message through the adapter's context; the adapter posts it to
 * its handler so it runs on that thread.
 */
package com.teltario.task.syncadapter;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final TaskSyncAdapter adapter;
    final String message;

    ToastRunnable(TaskSyncAdapter taskSyncAdapter, String message) {
        adapter = taskSyncAdapter;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(adapter.mContext, message, Toast.LENGTH_LONG).show();
    }
}
