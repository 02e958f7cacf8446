/*
 * Runs one investigation pass. It saves the run time, sets the next run a day later and, if
 * tracking is enabled, loads a Tag Manager container whose result goes to
 * InvestigationResultCallback. The service also gives that callback two helpers:
 * buildCustomDimensions turns the container's "ga_custom_dimen" JSON into Analytics
 * custom-dimension fields filled from system properties, and newTracker makes a tracker that
 * carries those fields.
 */
package com.teltario.task.cdn;

import android.app.IntentService;
import android.content.Intent;

import com.teltario.task.R;
import com.teltario.task.analytic.AnalyticsUtils;
import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.reflect.SystemProperties;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskLog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.TagManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AppInvestigationService extends IntentService {

    private static final String TAG = "InvestigationService";

    public AppInvestigationService() {
        super(AppInvestigationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        long current = System.currentTimeMillis();
        // The time and the alarm are written before the tracking check. A run with tracking off
        // therefore still counts, and the daily schedule keeps going.
        PreferenceHelper.putLong(this, "last_investigation_time", current);
        AppInvestigationReceiver.scheduleInvestigation(this, current);
        if (!TrackerManager.getInstance(this).isEnabled(this)) {
            return;
        }

        // The result callback is called with the loaded container, or with a non-success status if
        // 2 seconds pass first.
        TagManager.getInstance(this).loadContainerPreferNonDefault("YOUR_INVESTIGATION_CONTAINER_ID", R.raw.app_investigation_default_container)
            .setResultCallback(new InvestigationResultCallback(this), 2, TimeUnit.SECONDS);
    }

    /**
     * Each key names a system property, and its value is the dimension index. Example:
     * {"ro.product.model": 3} maps the field for index 3 to that property's value with spaces
     * replaced by "_", so "Some Phone" becomes "Some_Phone". Keys whose value is not an int, or is
     * -1, are logged and skipped. A malformed JSON string throws JSONException to the caller.
     */
    static Map<String, String> buildCustomDimensions(Container container)
            throws JSONException {
        Map<String, String> gaCustomDimen = new HashMap<String, String>();

        JSONObject dimensions = new JSONObject(container.getString("ga_custom_dimen"));
        for (Iterator<String> iterator = dimensions.keys(); iterator.hasNext(); ) {
            String varName = iterator.next();
            int index = dimensions.optInt(varName, -1);
            if (-1 == index) {
                TaskLog.e(TAG, "Invalid custom dimension, key=" + varName);
                continue;
            }

            gaCustomDimen.put(AnalyticsUtils.customDimension(index), SystemProperties.get(varName).replace(" ", "_"));
        }

        return gaCustomDimen;
    }

    /**
     * Each entry in dimensions is set as a tracker field, so every hit sent through this tracker
     * carries those dimension values.
     */
    final Tracker newTracker(String trackerId, double sampleRate, Map<String, String> dimensions) {
        Tracker tracker = GoogleAnalytics.getInstance(this).newTracker(trackerId);
        // Every hit is sampled, whatever rate is passed in.
        tracker.setSampleRate(100.0D);
        Iterator<Map.Entry<String, String>> iterator = dimensions.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            tracker.set(entry.getKey(), entry.getValue());
        }

        return tracker;
    }
}
