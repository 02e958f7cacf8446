/*
 * Handles the OK button of the rename dialog by comparing the edited text with the folder's
 * original name and, when it changed, starting TaskSaveService with a rename intent for the folder
 * Uri in the dialog's arguments.
 */
package com.teltario.task.folderlist;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.teltario.task.activity.TaskSaveService;

final class RenameFolderListener implements android.content.DialogInterface.OnClickListener {
    final FolderDialogFragment dialogFragment;
    final EditText inputText;
    final String originalName;
    final Activity activity;
    final Bundle arguments;

    RenameFolderListener(FolderDialogFragment dialogFragment,
            EditText inputText, String originalName, Activity activity,
            Bundle arguments) {
        this.dialogFragment = dialogFragment;
        this.inputText = inputText;
        this.originalName = originalName;
        this.activity = activity;
        this.arguments = arguments;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String editFolderName = inputText.getText().toString();

        // Nothing is sent for an empty name or an unchanged one. Editing "Inbox" to "Inbox" sends
        // no request, while "Inbox2" does. The comparison is case-sensitive, so "inbox" counts as
        // a change.
        if (!TextUtils.isEmpty(editFolderName)
                && !editFolderName.equals(originalName)) {
            Intent intent = TaskSaveService
                    .createRenameFolderIntent(activity,
                            (Uri) arguments.getParcelable("folder_uri"),
                            editFolderName);
            activity.startService(intent);
        }
    }
}
