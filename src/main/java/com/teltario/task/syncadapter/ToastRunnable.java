package com.teltario.task.syncadapter;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final TaskSyncAdapter adapter;
    final String message;

    ToastRunnable(TaskSyncAdapter taskSyncAdapter, String s) {
        adapter = taskSyncAdapter;
        message = s;
    }

    @Override
    public final void run() {
        // 1 is Toast.LENGTH_LONG.
        Toast.makeText(adapter.mContext, message, 1).show();
    }
}
