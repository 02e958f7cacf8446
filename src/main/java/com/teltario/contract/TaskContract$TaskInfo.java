/*
 * Holds the content URIs for task info rows under the main and the notifier authorities.
 */
package com.teltario.contract;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TaskContract$TaskInfo implements BaseColumns {
    public static final Uri CONTENT_URI = Uri.withAppendedPath(TaskContract.AUTHORITY_URI, "taskinfo");
    public static final Uri CONTENT_SEARCH_URI = Uri.withAppendedPath(CONTENT_URI, "filter");
    public static final Uri NOTIFIER_CONTENT_URI = Uri.withAppendedPath(TaskContract.NOTIFIER_AUTHORITY_URI, "taskinfo");
}
