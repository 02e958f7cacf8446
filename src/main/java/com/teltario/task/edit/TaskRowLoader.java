/*
 * CursorLoader for a single task URI; the null projection, selection and sort order ask the
 * provider for every column.
 */
package com.teltario.task.edit;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

/**
 * Loads one task row, with all its columns, off the UI thread.
 */
final class TaskRowLoader extends CursorLoader {

    TaskRowLoader(Context context, Uri uri) {
        super(context, uri, null, null, null, null);
    }
}
