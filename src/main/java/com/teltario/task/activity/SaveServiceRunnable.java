/*
 * Runnable that passes its stored intent to the static TaskSaveService.dispatchToCallbacks when
 * run, so the dispatch happens on whichever thread executes it.
 */
package com.teltario.task.activity;

import android.content.Intent;

final class SaveServiceRunnable implements Runnable {
    final TaskSaveService mService;
    final Intent mIntent;

    SaveServiceRunnable(TaskSaveService service,
                        Intent intent) {
        mService = service;
        mIntent = intent;
    }

    @Override
    public final void run() {
        TaskSaveService.dispatchToCallbacks(mIntent);
    }
}
