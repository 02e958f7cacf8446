/*
 * Forwards any click it receives to TaskActivity.onSyncDialogClick with true, passing along the
 * activity it was built with and the clicked dialog.
 */
package com.teltario.task.activity;

import android.content.DialogInterface;

final class DialogConfirmClickListener implements DialogInterface.OnClickListener {

    final TaskActivity mTaskActivity;

    DialogConfirmClickListener(TaskActivity activity) {
        mTaskActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TaskActivity.onSyncDialogClick(mTaskActivity, dialog, true);
    }
}
