package com.teltario.contract;

import android.net.Uri;

public class TaskContract {

	public static final Uri AUTHORITY_URI = Uri.parse("content://com.teltario.task");
	/**
	 * Separate authority, so notifier URIs differ from main ones even with equal paths.
	 */
	public static final Uri NOTIFIER_AUTHORITY_URI = Uri.parse("content://com.teltario.task.notifier");

	public TaskContract() {
	}
}
