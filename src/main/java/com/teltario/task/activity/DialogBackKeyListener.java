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
        // Back reaches this listener on both key down and key up, so the helper can run twice.
        if (android.view.KeyEvent.KEYCODE_BACK == keyCode) {
            mTaskActivity.defaultDialogResponseHelper(dialog, false);
        }
        // Returning false leaves the key to the dialog's default handling.
        return false;
    }
}
