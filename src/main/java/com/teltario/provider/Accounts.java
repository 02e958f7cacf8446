/*
 * Builds its URI by appending the segment accounts to TaskAuthorities.AUTHORITY_URI.
 */
package com.teltario.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class Accounts implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(TaskAuthorities.AUTHORITY_URI, "accounts");
}
