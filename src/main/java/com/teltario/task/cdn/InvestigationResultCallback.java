/*
 * Handles the investigation container. It acts only on a container whose "version" is higher than
 * the stored "last_investigation_version", and it saves that new version before sending anything.
 * For each package in the "packages" JSON whose version is higher than the old stored one and that
 * has a tracker id, it sends one Analytics event with the installed versionName, or "not install"
 * if the package is absent. A JSON error stops the remaining packages, but the version is already
 * saved, so the same container is not handled again.
 */
package com.teltario.task.cdn;

import android.text.TextUtils;

import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskLog;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class InvestigationResultCallback implements ResultCallback<ContainerHolder> {

    private static final String TAG = "InvestigationService";

    final AppInvestigationService investigationService;

    InvestigationResultCallback(AppInvestigationService investigationService) {
        this.investigationService = investigationService;
    }

    @Override
    public final void onResult(ContainerHolder holder) {
        if (!holder.getStatus().isSuccess()) {
            TaskLog.e(TAG, "failure loading container");
            return;
        }

        Container container = holder.getContainer();
        if (container == null) {
            TaskLog.e(TAG, "failure getting container");
            return;
        }

        AppInvestigationService service = investigationService;
        // The default of 0 means that on a first run any container with a version of 1 or more is
        // handled.
        int lastVersion = PreferenceHelper.getInt(service, "last_investigation_version", 0);
        try {
            int version = Integer.parseInt(container.getString("version"));
            // Example: with 3 stored, a container of version 3 does nothing. A container of
            // version 4 stores 4, then sends events for packages with version 4 or more. Packages
            // are compared with the old value, 3, in lastVersion.
            if (version <= lastVersion) {
                return;
            }
            PreferenceHelper.putInt(service, "last_investigation_version", version);
        } catch (NumberFormatException e) {
            TaskLog.e(TAG, "Invalid version: " + container.getString("version"));
            return;
        }

        try {
            Map<String, String> dimensionParams = AppInvestigationService.buildCustomDimensions(container);

            JSONObject apps = new JSONObject(container.getString("packages"));
            for (Iterator<String> iterator = apps.keys(); iterator.hasNext(); ) {
                String packageName = iterator.next();
                TaskLog.v(TAG, "Package name: " + packageName);

                JSONObject app = apps.getJSONObject(packageName);
                // optInt gives 0 for a missing "version". lastVersion starts at 0 and only grows
                // here, so such a package is skipped.
                int appVersion = app.optInt("version");
                if (appVersion <= lastVersion) {
                    TaskLog.d(TAG, "Original handle version: " + lastVersion);
                    continue;
                }

                // optString gives "" when "ga_tracker_id" is missing, so that package is logged
                // and skipped.
                String trackerId = app.optString("ga_tracker_id");
                if (TextUtils.isEmpty(trackerId)) {
                    TaskLog.e(TAG, "Invalid tracker id: " + trackerId);
                    continue;
                }

                String versionName;
                try {
                    versionName = service.getPackageManager().getPackageInfo(packageName, 0).versionName;
                } catch (android.content.pm.PackageManager.NameNotFoundException notFound) {
                    versionName = "not install";
                }

                // The event's category is the package name, its action is the literal
                // "versionName", its label is the installed version name and its value is 0.
                service.newTracker(trackerId, 100.0, dimensionParams).send(
                        (new HitBuilders.EventBuilder())
                 .setCategory(packageName).setAction("versionName")
                 .setLabel(versionName)
                 .setValue(0L)
                 .build());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
