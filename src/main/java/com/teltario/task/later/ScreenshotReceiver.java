/*
 * Reacts to the system screenshot-saved broadcast while the shake service holds extras. It starts
 * LaterTaskHandleActivity with the screenshot path and the source app's package and class, and
 * then stops the service.
 */
package com.teltario.task.later;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenshotReceiver extends BroadcastReceiver {

    final ShakeService service;

    ScreenshotReceiver(ShakeService shakeService) {
        super();
        service = shakeService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (service.shakeExtras != null
                && "com.android.systemui.screenshot.action.SCREENSHOT_SAVED"
                        .equals(intent.getAction())) {
            service.onScreenshotSaved();

            Intent sourceIntent = service.shakeExtras.getParcelable("intent");
            String pkgName = service.shakeExtras.getString("packageName");

            Intent laterIntent = new Intent(service,
                    LaterTaskHandleActivity.class);
            laterIntent.setAction("com.teltario.task.intent.ACTION_LATER");
            laterIntent.putExtra("isShake", true);
            laterIntent.putExtra("filePath", intent.getStringExtra("filePath"));
            laterIntent.putExtra("extra_later_package_name", pkgName);
            laterIntent.putExtra("extra_later_class_name", sourceIntent.getComponent()
                    .getClassName());
            // The flag is required because the activity is started from a service context rather
            // than from an activity.
            laterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(laterIntent);
        }
        // stopSelf runs for every broadcast, matching or not, so the service ends after the first
        // event it receives.
        service.stopSelf();
    }
}
