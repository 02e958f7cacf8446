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

            Intent intent2 = (Intent) service.shakeExtras.getParcelable("intent");
            String pkgName = service.shakeExtras.getString("packageName");

            Intent intent3 = new Intent(service,
                    LaterTaskHandleActivity.class);
            intent3.setAction("com.teltario.task.intent.ACTION_LATER");
            intent3.putExtra("isShake", true);
            intent3.putExtra("filePath", intent.getStringExtra("filePath"));
            intent3.putExtra("extra_later_package_name", pkgName);
            intent3.putExtra("extra_later_class_name", intent2.getComponent()
                    .getClassName());
            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(intent3);
        }
        service.stopSelf();
    }
}
