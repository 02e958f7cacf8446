/*
 * Base URIs; table classes append a segment to AUTHORITY_URI, and TaskInfo also to NOTIFIER_URI.
 */
package com.teltario.provider;

import android.net.Uri;

public final class TaskAuthorities {
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.teltario.task");
    public static final Uri NOTIFIER_URI = Uri.parse("content://com.teltario.task.notifier");
}
