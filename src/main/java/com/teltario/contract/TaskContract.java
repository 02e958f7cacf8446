/*
 * Declares the two provider authority URIs and exposes the provider table classes as nested
 * subclasses with no members of their own.
 */
package com.teltario.contract;

import android.net.Uri;

public class TaskContract {

	/**
	 * Base for TaskContract$TaskInfo.CONTENT_URI, which appends "taskinfo" to it.
	 */
	public static final Uri AUTHORITY_URI = Uri.parse("content://com.teltario.task");
	public static final Uri NOTIFIER_AUTHORITY_URI = Uri.parse("content://com.teltario.task.notifier");

	public TaskContract() {
	}

	/** The provider.* tables under the names the older code uses. */
	public static class TaskInfo extends com.teltario.provider.TaskInfo {
	}

	public static class Accounts extends com.teltario.provider.Accounts {
	}

	public static class Mailbox extends com.teltario.provider.Mailbox {
	}

	public static class SyncState extends com.teltario.provider.SyncState {
	}
}
