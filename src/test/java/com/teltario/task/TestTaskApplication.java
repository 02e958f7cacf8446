/*
 * Replaces the application in tests, resetting static state of app classes by reflection before
 * the base context is attached and, after onCreate, waiting for TaskProvider2's helper threads.
 */
package com.teltario.task;

import android.content.Context;

import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.utility.FeatureHighlightManager;
import com.teltario.task.utility.PreferenceHelper;

import java.lang.reflect.Field;
import java.util.Collection;

/**
 * Robolectric starts this in place of TaskApplication (the "Test" prefix) for every test. All tests share one
 * JVM, so the process-wide caches of the app, which a real process builds once, are emptied here, before the
 * provider starts: screens registered with TaskSaveService, the cached preferences, the tracker and the
 * feature-highlight list.
 */
public class TestTaskApplication extends TaskApplication {
    @Override
    protected void attachBaseContext(Context base) {
        // The callbacks collection is cleared in place; the other three fields are set to null. A
        // renamed or missing field fails every test with an AssertionError.
        try {
            ((Collection<?>) field(TaskSaveService.class, "callbacks").get(null)).clear();
            field(PreferenceHelper.class, "cachedPrefs").set(null, null);
            field(TrackerManager.class, "instance").set(null, null);
            field(FeatureHighlightManager.class, "components").set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The base context is attached only after the reset, so nothing the attach starts sees the
        // previous test's state.
        super.attachBaseContext(base);
    }

    /** The provider's start-up work runs on its own thread: let it end before the test begins. */
    @Override
    public void onCreate() {
        super.onCreate();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The "$" suffix matches only nested or anonymous classes of TaskProvider2.
            if (thread.getClass().getName().startsWith("com.teltario.providers.task.TaskProvider2$")) {
                try {
                    // Waits at most 60 s per thread; one still running after that is left running.
                    thread.join(60000);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /**
     * getDeclaredField finds fields declared on that class only, private ones included;
     * setAccessible lifts the access check.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
