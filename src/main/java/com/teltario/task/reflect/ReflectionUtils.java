/*
 * Reflection helpers that look up classes, public methods and declared fields by name, and turn
 * lookup failures into null or a default after a verbose log. A target may be a Class, for static
 * members, or an instance, whose runtime class is searched.
 */
package com.teltario.task.reflect;

import com.teltario.task.utility.TaskLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class ReflectionUtils {

    /**
     * Returns null when the class cannot be found; getFieldValue treats a null target as missing
     * and returns its default.
     */
    static Class<?> loadClass(final String name) {
        try {
            return Class.forName(name);
        } catch (final ClassNotFoundException ex) {
            // Undetected APIs
            TaskLog.verboseWithThrowable("ReflectionUtils", "Class: " + name, ex);
        }
        return null;
    }

    static <T> T invokeMethod(final String methodName, final Object target,
            final Class<?>[] paramTypes, final Object... params) {
        T res = null;
        if (target != null) {
            final Class<?> clazz = (target instanceof Class) ?
                    (Class<?>) target : target.getClass();
            if (Object.class.isAssignableFrom(clazz)) {
                try {
                    final Method m = clazz.getMethod(methodName, paramTypes);
                    // For a static method the receiver passed to invoke is ignored, so a Class
                    // works as the target; the result is cast unchecked to the caller's type.
                    res = (T) m.invoke(target, params);
                } catch (final NoSuchMethodException | IllegalArgumentException |
                        IllegalAccessException | InvocationTargetException ex) {
                    // Undetected APIs
                    TaskLog.verboseWithThrowable("ReflectionUtils", "Method: " + methodName, ex);
                }
            }
        }
        return res;
    }

    static <T> T getFieldValue(final String fieldName, final Object target, final T defaultValue) {
        T res = defaultValue;
        if (target != null) {
            final Class<?> clazz = (target instanceof Class) ?
                    (Class<?>) target : target.getClass();
            try {
                // getDeclaredField finds only fields declared on that exact class, not inherited
                // ones. Accessibility is not changed, so a non-public field throws
                // IllegalAccessException and yields the default.
                final Field f = clazz.getDeclaredField(fieldName);
                // A field that exists but holds null returns null, not the default.
                res = (T) f.get(target);
            } catch (final NoSuchFieldException | IllegalArgumentException |
                    IllegalAccessException ex) {
                // Undetected APIs
                TaskLog.verboseWithThrowable("ReflectionUtils", "Field: " + fieldName, ex);
            }
        }
        return res;
    }
}
