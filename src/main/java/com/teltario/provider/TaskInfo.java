package com.teltario.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class TaskInfo implements BaseColumns {
    /**
     * The content:// style URL for this table
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(TaskAuthorities.AUTHORITY_URI, "taskinfo");
    
    public static final Uri CONTENT_SEARCH_URI = Uri.withAppendedPath(CONTENT_URI, "filter");
    /**
     * The content:// style URL for this table under the notifier authority
     */
    public static final Uri NOTIFIER_TASKINFO_URI = Uri.withAppendedPath(TaskAuthorities.NOTIFIER_URI, "taskinfo");
}
