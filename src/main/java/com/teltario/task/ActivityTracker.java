/*
 * Lifecycle callbacks, registered by TaskApplication, that apply a font scale to each activity
 * when it is created. ZenFamilyActivity gets the system font scale, and every other activity gets
 * the synced scale. When a ZenFamilyActivity is destroyed, the synced scale is applied again
 * through it. The other callbacks do nothing.
 */
package com.teltario.task;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.teltario.task.font.FontScaleUtils;
import com.teltario.updatesdk.activity.ZenFamilyActivity;

final class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    final TaskApplication app;

    ActivityTracker(TaskApplication application) {
        app = application;
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle bundle) {
        // equals on the class is an exact match, so a subclass of ZenFamilyActivity takes the
        // synced branch, not the system one.
        FontScaleUtils.setFontScale(activity, activity.getClass().equals(ZenFamilyActivity.class) ? FontScaleUtils.getSystemFontScale(activity) : FontScaleUtils.syncFontScale(activity));
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
        // Same exact class match as in onActivityCreated, so only the activities that received the
        // system scale reapply the synced one here.
        if (activity.getClass().equals(ZenFamilyActivity.class)) {
            FontScaleUtils.setFontScale(activity, FontScaleUtils.syncFontScale(activity));
        }
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public final void onActivityStarted(Activity activity) {
    }

    @Override
    public final void onActivityStopped(Activity activity) {
    }
}
