/*
 * Reads and writes SharedPreferences through static helpers. Most methods use the app's default
 * preferences, fetched once and kept in a static field. The overloads taking a name open that
 * named file in private mode, falling back to the default file when the name is null or empty.
 * Every put uses apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.teltario.task.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public final class PreferenceHelper {
    /**
     * Filled by the first defaultPrefs call, using whichever context is passed then; contexts
     * passed in later calls are not used to fetch it again.
     */
    private static SharedPreferences cachedPrefs = null;

    private static SharedPreferences defaultPrefs(Context context) {
        if (cachedPrefs == null) {
            cachedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return cachedPrefs;
    }

    private static SharedPreferences prefsFor(Context context, String name) {
        // A null or empty name falls back to the cached default preferences instead of opening a
        // named file.
        if (TextUtils.isEmpty(name)) {
            return defaultPrefs(context);
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Each call returns a new Editor whose changes take effect only once applied or committed.
     */
    public static Editor editor(Context context) {
        return defaultPrefs(context).edit();
    }

    public static Editor editorFor(Context context, String name) {
        return prefsFor(context, name).edit();
    }

    public static boolean contains(Context context, String key) {
        return defaultPrefs(context).contains(key);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return defaultPrefs(context).getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply returns nothing, so a failed disk write is not reported to the caller.
        editor(context).putString(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return defaultPrefs(context).getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        editor(context).putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return defaultPrefs(context).getBoolean(key, defaultValue);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue, String name) {
        return prefsFor(context, name).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        editor(context).putBoolean(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value, String name) {
        editorFor(context, name).putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return defaultPrefs(context).getLong(key, defaultValue);
    }

    public static long getLong(Context context, String key, long defaultValue, String name) {
        return prefsFor(context, name).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        editor(context).putLong(key, value).apply();
    }

    /**
     * Like the other typed getters, this throws ClassCastException when the key holds a value of
     * another type.
     */
    public static float getFloat(Context context, String key, float defaultValue) {
        return defaultPrefs(context).getFloat(key, defaultValue);
    }
}
