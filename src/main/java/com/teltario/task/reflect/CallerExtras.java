/*
 * Resolves two Intent extra key names from static String fields of Activity by reflection; where
 * those fields do not exist, the lower-case literal defaults are used.
 */
package com.teltario.task.reflect;

import android.app.Activity;

/**
 * Extra keys of Intent which indicate the caller
 * information.
 *
 */
public final class CallerExtras {
    public static final String callerPackageExtra = ReflectionUtils.getFieldValue(
            "ASUS_EXTRA_CALLER_PACKAGENAME", Activity.class, "asus_extra_caller_packagename");
    public static final String callerClassExtra = ReflectionUtils.getFieldValue(
            "ASUS_EXTRA_CALLER_CLASSNAME", Activity.class, "asus_extra_caller_classname");
}
