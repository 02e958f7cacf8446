/*
 * Binds each row of a folder cursor to the spinner row layout, reading columns by fixed index, so
 * the cursor's projection order must match these indexes.
 */
package com.teltario.task.edit;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.teltario.task.R;
import com.teltario.task.utility.TaskUtils;

/**
 * Folder spinner rows: account colour (column 2), folder name (column 3, the default folder by its
 * own label) and account name (column 4).
 */
final class AccountFolderAdapter extends ResourceCursorAdapter {
    final EditTaskActivity activity;

    AccountFolderAdapter(EditTaskActivity activity, Context context, int layout, Cursor c, boolean autoRequery) {
        super(context, layout, c, autoRequery);
        this.activity = activity;
    }

    /**
     * Column 0 goes to TaskUtils.isLocalAccountType, and when that is true the row shows the
     * default folder label instead of column 3. Column 2 tints the account icon through
     * setColorFilter, and column 4 fills the account name.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((ImageView) view.findViewById(R.id.account_color)).setColorFilter(cursor.getInt(2));
        ((TextView) view.findViewById(R.id.folder_name)).setText(TaskUtils.isLocalAccountType(cursor.getLong(0))
                ? context.getString(R.string.default_folder_name) : cursor.getString(3));
        ((TextView) view.findViewById(R.id.account_name)).setText(cursor.getString(4));
    }
}
