/*
 * Handles the OK button of the add-folder dialog by reading the typed name and, when it is not
 * empty, starting TaskSaveService with the new-folder intent that service builds.
 */
package com.teltario.task.folderlist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;

final class AddFolderListener implements android.content.DialogInterface.OnClickListener {
    final FolderDialogFragment dialogFragment;
    final EditText inputText;
    final Activity activity;

    AddFolderListener(FolderDialogFragment dialogFragment,
            EditText inputText, Activity activity) {
        this.dialogFragment = dialogFragment;
        this.inputText = inputText;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String folderName = inputText.getText().toString();
        if (!TextUtils.isEmpty(folderName)) {
            // Account id 1 is passed as a fixed value, together with TaskActivity and the string
            // "selectFolder". An empty name starts no service.
            Intent intent = TaskSaveService.createNewFolderIntent(activity,
                    1L, folderName, null, TaskActivity.class,
                    "selectFolder");
            activity.startService(intent);
        }
    }
}
