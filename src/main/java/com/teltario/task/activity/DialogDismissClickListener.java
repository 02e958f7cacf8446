/*
 * Routes any button click on the dialog to TaskActivity.onSyncDialogClick with false, the same
 * value the back-key listener passes on key up.
 */
package com.teltario.task.activity;

import android.content.DialogInterface;

final class DialogDismissClickListener implements DialogInterface.OnClickListener {

    final TaskActivity mTaskActivity;

    DialogDismissClickListener(TaskActivity activity) {
        mTaskActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        TaskActivity.onSyncDialogClick(mTaskActivity, dialog, false);
    }
}
