/*
 * Appends syncstate to the task authority URI; its column names come from
 * SyncStateContract.Columns.
 */
package com.teltario.provider;

import android.net.Uri;
import android.provider.SyncStateContract;

public class SyncState implements SyncStateContract.Columns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(TaskAuthorities.AUTHORITY_URI, "syncstate");
}
