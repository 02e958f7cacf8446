/*
 * Handles the OK button of the delete-confirmation dialog by starting TaskSaveService with a
 * delete-folder intent for the folder held in the dialog's arguments.
 */
package com.teltario.task.folderlist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;

final class DeleteFolderListener implements
        android.content.DialogInterface.OnClickListener {
    final FolderDialogFragment dialogFragment;
    final Activity activity;
    final Bundle arguments;

    DeleteFolderListener(FolderDialogFragment dialogFragment,
            Activity activity,
            Bundle arguments) {
        this.dialogFragment = dialogFragment;
        this.activity = activity;
        this.arguments = arguments;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The folder Uri is read from the "folder_uri" entry of the Bundle that
        // FolderDialogFragment received as its arguments. The dialog itself was the confirmation
        // step, so the delete request is sent at once.
        Intent intent = TaskSaveService.createDeleteFolderIntent(activity,
                (Uri) arguments.getParcelable("folder_uri"),
                TaskActivity.class, "deleteFolder");
        activity.startService(intent);
    }
}
