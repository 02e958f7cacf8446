/*
 * Confirmation dialog for deleting tasks. The caller passes a Bundle holding a long array under
 * "taskToRemove", and the dialog offers OK and Cancel. Only OK starts the remove request and then
 * finishes the host activity.
 */
package com.teltario.task.edit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;

/**
 * Asks before removing the tasks in the "taskToRemove" argument; on OK removes them through
 * TaskSaveService and closes the editor.
 */
public final class DeleteTaskDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * The arguments go through setArguments, so the fragment still has them after it is recreated;
     * the Bundle must hold "taskToRemove".
     */
    public static DeleteTaskDialog newInstance(Bundle args) {
        DeleteTaskDialog dialog = new DeleteTaskDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Cancel has no listener, so it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete_task)
                .setMessage(R.string.delete_task_confirmation_msg)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Activity activity = getActivity();
        long[] ids = getArguments().getLongArray("taskToRemove");
        // The removal runs in TaskSaveService, which is why the activity can finish right after
        // starting it.
        activity.startService(TaskSaveService.createRemoveTaskIntent(activity, ids,
                TaskActivity.class, "removeTask"));
        activity.finish();
    }
}
