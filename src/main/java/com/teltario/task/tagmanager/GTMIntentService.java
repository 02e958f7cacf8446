/*
 * Runs on the IntentService worker thread for each start. It builds the refresh PendingIntent
 * aimed at GTMIntentReceiver. It then asks Tag Manager for the container, preferring a saved or
 * network copy over the bundled default in R.raw.gtm_default_container. ContainerResultCallback
 * receives the result along with the alarm manager and the refresh intent.
 */
package com.teltario.task.tagmanager;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.TagManager;
import com.teltario.task.R;
import com.teltario.task.TaskApplication;
import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.analytic.TrackerManager.TrackerName;
import com.teltario.task.utility.TaskLog;

import java.net.URISyntaxException;
import java.util.concurrent.TimeUnit;

/**
 * Loads the Tag Manager container. ContainerResultCallback then sends the intents the container
 * defines and sets the refresh alarm, which comes back through GTMIntentReceiver.
 */
public class GTMIntentService extends IntentService {
    private static final String TAG = "GTMIntentService";

    public GTMIntentService() {
        super(GTMIntentService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT returns the same PendingIntent on every run. An
        // alarm set with it again therefore replaces the earlier one rather than adding a second.
        PendingIntent refreshIntent = PendingIntent.getBroadcast(this, 0,
                new Intent(this, GTMIntentReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The callback waits at most two seconds for the container result.
        TagManager.getInstance(this).loadContainerPreferNonDefault("YOUR_GTM_CONTAINER_ID", R.raw.gtm_default_container)
                .setResultCallback(new ContainerResultCallback(this, alarmManager, refreshIntent), 2, TimeUnit.SECONDS);
    }

    /**
     * Container value "GTM_intent_<index>" is an intent URI (Intent.toUri(URI_INTENT_SCHEME));
     * it is sent as a broadcast and reported to the tracker. Empty or malformed values are skipped.
     */
    static void processContainerIntent(Context context, Container container, int index) {
        String uri = container.getString("GTM_intent_" + index);
        if (TextUtils.isEmpty(uri)) {
            return;
        }
        try {
            // The tracker event is sent only after the URI parses and the broadcast call returns.
            context.sendBroadcast(Intent.parseUri(uri, Intent.URI_INTENT_SCHEME));
            TrackerManager.sendEvent(context, TaskApplication.debugMode
                    ? TrackerName.TRACKER_GTM_SEND_INTENT_DEBUG : TrackerName.TRACKER_GTM_SEND_INTENT,
                    "GTM intent", "send intent", uri, 0L);
        } catch (URISyntaxException e) {
            // A malformed URI is logged with its index and dropped.
            TaskLog.e(TAG, "Invalid intent " + index + ": " + uri);
        }
    }
}
