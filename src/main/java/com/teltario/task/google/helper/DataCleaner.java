/*
 * Deletes the rows matching a selection at the given URI through the ContentResolver and returns
 * the count the provider reports.
 */
package com.teltario.task.google.helper;

import android.content.Context;
import android.net.Uri;

/**
 * Removes the rows an account left behind when it may no longer be synced.
 */
public final class DataCleaner {
    public static int clean(Context context, Uri uri, String where, String[] selectionArgs) {
        return context.getContentResolver().delete(uri, where, selectionArgs);
    }
}
