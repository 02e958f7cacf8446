/*
 * Keeps the flicked app's bundle while it waits for a screenshot. Each start command replaces
 * shakeExtras and registers the screenshot receiver only once. The receiver is dropped when a
 * screenshot is reported through onScreenshotSaved or when the service is destroyed, whichever
 * comes first.
 */
package com.teltario.task.later;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Started by {@link ShakeReceiver} after a flick over an app. It keeps that app's activity bundle
 * and waits for the system's screenshot-saved broadcast, which {@link ScreenshotReceiver} turns
 * into a later task.
 */
public class ShakeService extends Service {
    /** The foreground app's bundle: "packageName" and the "intent" of its activity. */
    Bundle shakeExtras;
    private ScreenshotReceiver screenshotReceiver;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A null intent leaves the previous bundle in place.
            shakeExtras = intent.getBundleExtra("ActivityBundle");
        }
        // The null check keeps repeated starts from registering a second receiver.
        if (screenshotReceiver == null) {
            screenshotReceiver = new ScreenshotReceiver(this);
            registerReceiver(screenshotReceiver,
                    new IntentFilter("com.android.systemui.screenshot.action.SCREENSHOT_SAVED"));
        }
        // With START_NOT_STICKY, the system does not recreate the service on its own after the
        // process is killed.
        return START_NOT_STICKY;
    }

    /** One screenshot per flick: stops listening once it is saved. */
    final void onScreenshotSaved() {
        unregisterScreenshotReceiver();
    }

    private void unregisterScreenshotReceiver() {
        // Clearing the field after unregistering lets onScreenshotSaved and onDestroy both call
        // this without unregistering twice.
        if (screenshotReceiver != null) {
            unregisterReceiver(screenshotReceiver);
            screenshotReceiver = null;
        }
    }

    @Override
    public void onDestroy() {
        unregisterScreenshotReceiver();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
