package com.teltario.task.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogBackKeyListener implements DialogInterface.OnKeyListener {

    final TaskActivity mTaskActivity;

    DialogBackKeyListener(TaskActivity activity) {
        mTaskActivity = activity;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Back reaches this listener on both key down and key up; only the key up answers.
        if (android.view.KeyEvent.KEYCODE_BACK == keyCode && event.getAction() == KeyEvent.ACTION_UP) {
            TaskActivity.onSyncDialogClick(mTaskActivity, dialog, false);
        }
        // Returning false leaves the key to the dialog's default handling.
        return false;
    }
}
