/*
 * Writes the spinner choice into the editor's task model. Column 0 of the selected row becomes the
 * folder id and column 1 the account id, and the package check on column 5 decides whether the
 * repeat section is shown.
 */
package com.teltario.task.edit;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import com.teltario.task.utility.TaskUtils;

/**
 * Moves the task to the chosen folder (row _id and account_id); only folders of the app's own
 * account type offer a repeat.
 */
final class AccountFolderSelectedListener implements AdapterView.OnItemSelectedListener {
    final EditTaskActivity activity;
    final Cursor cursor;

    AccountFolderSelectedListener(EditTaskActivity activity, Cursor cursor) {
        this.activity = activity;
        this.cursor = cursor;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // moveToPosition returns false for a position outside the cursor, and then the model and
        // the repeat section are left unchanged.
        if (cursor.moveToPosition(position)) {
            activity.taskModel.mMailboxId = cursor.getLong(0);
            activity.taskModel.mAccountId = cursor.getLong(1);
            activity.setRruleSectionVisible(TaskUtils.isAsusPackage(cursor.getString(5)));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
