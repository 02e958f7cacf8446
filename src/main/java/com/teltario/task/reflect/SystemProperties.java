/*
 * Reads Android system properties through reflection on the platform's android.os.SystemProperties
 * class, which is looked up once when this class loads. Each public getter names the platform
 * method and its parameter types and routes through getProperty. getProperty passes the caller's
 * default both to the platform and as its own fallback.
 */
package com.teltario.task.reflect;

public final class SystemProperties {

    private static final Class<?> systemPropertiesClass = ReflectionUtils.loadClass(
            "android.os.SystemProperties");
    private static final Class<?>[] stringStringParamTypes = {String.class, String.class};
    private static final Class<?>[] stringBooleanParamTypes = {String.class, Boolean.TYPE};
    private static final Class<?>[] stringIntParamTypes = {String.class, Integer.TYPE};
    private static final Class<?>[] stringLongParamTypes = {String.class, Long.TYPE};

    /**
     * "unknown" is both the platform's fallback argument and ours when reflection fails.
     */
    public static String get(final String key) {
        return getProperty("get", stringStringParamTypes, key, "unknown");
    }

    public static boolean getBoolean(final String key, final boolean def) {
        return getProperty("getBoolean", stringBooleanParamTypes, key, def);
    }

    /**
     * def is passed through as the platform default too, so a missing key and a failed call both
     * yield def.
     */
    private static <T> T getProperty(final String method, final Class<?>[] paramTypes,
            final String key, final T def) {
        final Object value = ReflectionUtils.invokeMethod(method, systemPropertiesClass,
                paramTypes, key, def);
        // The cast assumes the named method returns the same type as def. A null from invokeMethod
        // becomes def.
        return (value != null) ? (T) value : def;
    }
}
