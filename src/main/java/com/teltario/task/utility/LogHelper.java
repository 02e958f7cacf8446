/*
 * Wraps android.util.Log so each call first shortens the tag to 20 characters, checks
 * Log.isLoggable for that tag and level, and only then formats the message. A suppressed call
 * returns 0 and never formats. Otherwise the Log method's own return value is passed back.
 * Formatting is skipped when no arguments are given, so a message containing a percent sign is
 * logged as written.
 */
package com.teltario.task.utility;

import android.text.TextUtils;
import android.util.Log;

import java.util.MissingFormatArgumentException;

public final class LogHelper {
    private static boolean isLoggable(String tag, int level) {
        // Log.VERBOSE is the lowest level constant, so the first test only rejects values below
        // it; the tag's configured level decides the rest.
        return Log.VERBOSE <= level && Log.isLoggable(tag, level);
    }

    private static String truncateTag(String tag) {
        // Cut before the isLoggable check so the check and the log line use the same tag; e.g. a
        // 25-character tag keeps its first 20.
        return tag.length() > 20 ? tag.substring(0, 20) : tag;
    }

    private static String formatMessage(String message, Object... args) {
        // Null or empty messages become an empty string, with any arguments ignored.
        if (TextUtils.isEmpty(message)) {
            message = "";
        } else if (args != null && args.length != 0) {
            try {
                message = String.format(message, args);
            } catch (MissingFormatArgumentException e) {
                message = message + " (WARNING: missing arguments)";
            }
        }
        return message;
    }

    public static int verbose(String tag, String message, Object... args) {
        tag = truncateTag(tag);
        return isLoggable(tag, Log.VERBOSE) ? Log.v(tag, formatMessage(message, args)) : 0;
    }

    public static int verbose(String tag, Throwable tr, String message, Object... args) {
        tag = truncateTag(tag);
        return isLoggable(tag, Log.VERBOSE) ? Log.v(tag, formatMessage(message, args), tr) : 0;
    }

    public static int debug(String tag, String message, Object... args) {
        tag = truncateTag(tag);
        return isLoggable(tag, Log.DEBUG) ? Log.d(tag, formatMessage(message, args)) : 0;
    }

    public static int info(String tag, String message, Object... args) {
        tag = truncateTag(tag);
        return isLoggable(tag, Log.INFO) ? Log.i(tag, formatMessage(message, args)) : 0;
    }

    public static int warn(String tag, String message, Object... args) {
        tag = truncateTag(tag);
        return isLoggable(tag, Log.WARN) ? Log.w(tag, formatMessage(message, args)) : 0;
    }

    public static int warn(String tag, Throwable tr, String message, Object... args) {
        tag = truncateTag(tag);
        return isLoggable(tag, Log.WARN) ? Log.w(tag, formatMessage(message, args), tr) : 0;
    }

    public static int error(String tag, String message, Object... args) {
        tag = truncateTag(tag);
        return isLoggable(tag, Log.ERROR) ? Log.e(tag, formatMessage(message, args)) : 0;
    }

    public static int error(String tag, Throwable tr, String message, Object... args) {
        tag = truncateTag(tag);
        return isLoggable(tag, Log.ERROR) ? Log.e(tag, formatMessage(message, args), tr) : 0;
    }
}
