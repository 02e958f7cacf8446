/*
 * Exposes an analytics settings key read by reflection from Settings.System, or the literal
 * fallback when the class or field is absent.
 */
package com.teltario.task.reflect;

public final class AnalyticsSettings {

    private static final Class<?> settingsSystemClass = ReflectionUtils.loadClass(
            "android.provider.Settings$System");

    public static final String asusAnalyticsKey = ReflectionUtils.getFieldValue(
            "ASUS_ANALYTICS", settingsSystemClass, "asus_analytics");
}
