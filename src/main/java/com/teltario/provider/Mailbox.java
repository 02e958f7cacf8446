package com.teltario.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Column names _ID and _COUNT come from BaseColumns; the table path is mailbox.
 */
public class Mailbox implements BaseColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(TaskAuthorities.AUTHORITY_URI, "mailbox");
}
