/*
 * Runs one CDN check. It first sets the next check 14 days ahead, then loads the CDN Tag Manager
 * container. CdnResultCallback uses the result to reset that interval and start CdnRefreshTask.
 * postNotification packs one notice into extras for CdnNotificationService.
 */
package com.teltario.task.cdn;

import android.app.AlarmManager;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.task.R;
import com.google.android.gms.tagmanager.TagManager;

import java.util.concurrent.TimeUnit;

/**
 * To receive notification get data from CDN ,then post the
 *  Notification.
 */

public class CdnIntentService extends IntentService {

    /**
     * Default interval: 14 days in milliseconds. CdnResultCallback overwrites it with the
     * container's "cdn_refresh" value and reschedules.
     */
    long refreshIntervalMillis = AlarmManager.INTERVAL_DAY * 14;

    public CdnIntentService() {
        super(CdnIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Scheduling before the load keeps a future check in place even when the container never
        // loads.
        CdnUtils.scheduleCdnCheck(this, System.currentTimeMillis() + refreshIntervalMillis);
        TagManager.getInstance(this).loadContainerPreferNonDefault("YOUR_CDN_CONTAINER_ID", R.raw.default_container_binary)
                .setResultCallback(new CdnResultCallback(this), 2000L, TimeUnit.MILLISECONDS);
    }

    /**
     * notificationId is used as the notification id under a fixed tag, so a notice with the same
     * id replaces the earlier one.
     */
    final void postNotification(int notificationId, String packageName, String title, String text, String uri) {
        Intent notificationIntent = new Intent(this, CdnNotificationService.class);
        Bundle bundle = new Bundle();
        bundle.putString(CdnUtils.KEY_PACKAGE_NAME, packageName);
        bundle.putString(CdnUtils.KEY_TITTLE, title);
        bundle.putString(CdnUtils.KEY_CONTENT, text);
        bundle.putString(CdnUtils.KEY_URL, uri);
        bundle.putInt(CdnUtils.KEY_CONTENT_ID, notificationId);
        notificationIntent.putExtras(bundle);
        startService(notificationIntent);
    }
}
