/*
 * When the dialog is cancelled, dismisses it and finishes TaskActivity, so cancelling ends the
 * activity with no restart and no saved choice.
 */
package com.teltario.task.activity;

import android.content.DialogInterface;

final class ExitDialogCancelListener implements DialogInterface.OnCancelListener {

    final TaskActivity mTaskActivity;

    ExitDialogCancelListener(TaskActivity activity) {
        mTaskActivity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
        mTaskActivity.finish();
    }
}
