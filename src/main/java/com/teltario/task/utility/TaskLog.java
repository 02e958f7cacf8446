/*
 * Gates all logging on TaskApplication.debugMode. Each method returns 0 without logging when it is
 * off, and otherwise forwards to LogHelper with a default tag for a missing one. The long-named
 * methods only forward to the one-letter ones.
 */
package com.teltario.task.utility;

import android.text.TextUtils;

import com.teltario.task.TaskApplication;

public final class TaskLog {
	public static int d(String tag, String msg) {
		// Returns whatever LogHelper returns, or 0 when debug mode is off.
		return (TaskApplication.debugMode) ? LogHelper.debug(tagOrDefault(tag), msg) : 0;
	}

	public static int w(String tag, String msg) {
		return (TaskApplication.debugMode) ? LogHelper.warn(tagOrDefault(tag), msg) : 0;
	}

	public static int w(String tag, String msg, Throwable tr) {
		// LogHelper takes the throwable before the message, so the argument order is swapped here.
		return (TaskApplication.debugMode) ? LogHelper.warn(tagOrDefault(tag), tr, msg) : 0;
	}

	public static int e(String tag, String msg) {
		return (TaskApplication.debugMode) ? LogHelper.error(tagOrDefault(tag), msg) : 0;
	}

	public static int e(String tag, String msg, Throwable tr) {
		return (TaskApplication.debugMode) ? LogHelper.error(tagOrDefault(tag), tr, msg) : 0;
	}

	public static int i(String tag, String msg) {
		return (TaskApplication.debugMode) ? LogHelper.info(tagOrDefault(tag), msg) : 0;
	}

	public static int v(String tag, String msg) {
		return (TaskApplication.debugMode) ? LogHelper.verbose(tagOrDefault(tag), msg) : 0;
	}

	public static int v(String tag, String msg, Throwable tr) {
		return (TaskApplication.debugMode) ? LogHelper.verbose(tagOrDefault(tag), tr, msg) : 0;
	}

	public static int debug(String tag, String msg) { return d(tag, msg); }

	public static int info(String tag, String msg) { return i(tag, msg); }

	public static int warn(String tag, String msg) { return w(tag, msg); }

	public static int error(String tag, String msg) { return e(tag, msg); }

	public static int errorWithThrowable(String tag, String msg, Throwable tr) { return e(tag, msg, tr); }

	public static int verbose(String tag, String msg) { return v(tag, msg); }

	public static int verboseWithThrowable(String tag, String msg, Throwable tr) { return v(tag, msg, tr); }

	private static String tagOrDefault(String tag) {
		// TextUtils.isEmpty treats null and "" alike, so both get the fixed default tag.
		return TextUtils.isEmpty(tag) ? "AsusTask" : tag;
	}
}
