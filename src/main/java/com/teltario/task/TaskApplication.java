/*
 * Registers the activity tracker, then sets up app-wide state at startup. Default preferences are
 * written first, so the debug and strict mode flags read next see their defaults. Analytics
 * enablement for ZenUiFamily is then taken from TrackerManager.
 */
package com.teltario.task;

import android.app.Application;

import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.settings.GeneralPreference;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskUtils;
import com.teltario.updatesdk.ZenUiFamily;

public class TaskApplication extends Application {
    /**
     * Static and false until onCreate reads the preference, and read again only at each process
     * start.
     */
    public static boolean debugMode = false;

    private ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityTracker(this);
    
    @Override
    public void onCreate() {
        registerActivityLifecycleCallbacks(lifecycleCallbacks);
        super.onCreate();
        GeneralPreference.setDefaultValues(this);
        debugMode = PreferenceHelper.getBoolean(this, "preferences_debug_mode", false);
        TaskUtils.setStrictMode(PreferenceHelper.getBoolean(this, "preferences_strict_mode", false));
        ZenUiFamily.setGAEnable(TrackerManager.getInstance(this).isEnabled(this));

    }
    
    @Override
    public void onTerminate() {
        super.onTerminate();
        // The platform does not call onTerminate on production devices, so this unregister
        // normally never runs and the callbacks last as long as the process.
        unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }
}
