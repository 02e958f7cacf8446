/*
 * Downloads the CDN app list and posts an update notice for each listed app that is not installed
 * or is older than the listed version. It runs off the main thread, started by CdnResultCallback,
 * and reaches the CdnIntentService through callback.service to get the URL, the package manager
 * and postNotification. A list is used only if its "cdn_version" equals CdnUtils.CDN_VERSION and
 * its "zenui_apps" array is not empty. A JSONException or NumberFormatException in any entry ends
 * the whole run, and the entries after it are skipped.
 */
package com.teltario.task.cdn;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.utility.AsusDeviceUtils;
import com.teltario.task.utility.TaskLog;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CdnRefreshTask implements Runnable {
    /**
     * Gives access to the service that loaded the container, which is needed for context and for
     * posting notices.
     */
    final CdnResultCallback callback;

    CdnRefreshTask(CdnResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        CdnIntentService service = callback.service;
        TaskLog.v("CdnIntentService", "CdnAlarmReceiver onReceive");
        try {
            String json = CdnUtils.downloadString(CdnUtils.getCdnUrl(service));
            // The string downloadString() loaded
            if (json != null) {
                JSONObject cdnData = new JSONObject(json);
                String cdnVersion = CdnUtils.getCdnVersion(cdnData);
                // Check the CDN version is 1
                if (cdnVersion != null && cdnVersion.equals(CdnUtils.CDN_VERSION)) {
                    JSONArray array = CdnUtils.getZenuiApps(cdnData);
                    if (array != null) {
                        if (array.length() == 0) {
                            return;
                        }

                        PackageManager packageManager = service.getPackageManager();
                        boolean isChineseSku = AsusDeviceUtils.checkCnSku();
                        // notificationId is incremented before it is used, so ids start at 2. They
                        // follow the array position, so an entry skipped by the blacklist still
                        // uses up its id. Example: entries 0, 1 and 2 get ids 2, 3 and 4.
                        int notificationId = 1;
                        for (int index = 0; index < array.length(); index++) {
                            JSONObject zenuiApp = array.getJSONObject(index);
                            ++notificationId;
                            // Check device is in black list.
                            List<String> blackList = Arrays.asList(zenuiApp.getString("blacklist").split("[ ,]"));
                            if (blackList.contains(AsusDeviceUtils.SYSPROP_PRODUCT_DEVICE)) {
                                continue;
                            }

                            String pkgName = zenuiApp.getString("package_name");

                            String versionCode;
                            String url;
                            // CN SKU devices read the cn_version_code and cn_url fields. All other
                            // devices read version_code and play_url.
                            if (isChineseSku) {
                                versionCode = zenuiApp.getString("cn_version_code");
                                url = zenuiApp.getString("cn_url");
                            } else {
                                    versionCode = zenuiApp.getString("version_code");
                                    url = zenuiApp.getString("play_url");
                            }

                            JSONObject titles = zenuiApp.getJSONObject("title");
                            JSONObject texts = zenuiApp.getJSONObject("text");
                            String title, text;

                            // The lookup tries the full locale string first (for example "zh_TW"),
                            // then the language alone ("zh"), then "en". texts is read with
                            // whichever key matched in titles, so it must hold that key, or a
                            // JSONException ends the run.
                            Locale locale = Locale.getDefault();
                            String lang = locale.toString();
                            if (titles.has(lang)) {
                                title = titles.getString(lang);
                                text = texts.getString(lang);
                            } else if (titles.has(locale.getLanguage())) {
                                title = titles.getString(locale.getLanguage());
                                text = texts.getString(locale.getLanguage());
                            } else {
                                title = titles.getString("en");
                                text = texts.getString("en");
                            }

                            try {
                                PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
                                long installedVersionCode = packageInfo.versionCode;
                                TaskLog.v("CdnIntentService", "Current version :" + installedVersionCode);
                                TaskLog.v("CdnIntentService", "Cdn app version :" + versionCode);
                                // The installed version is sent as an analytics event for every
                                // listed package that is installed, whether or not a notice
                                // follows.
                                TrackerManager.sendEvent(service,
                                        TrackerManager.TrackerName.TRACKER_INSTANT_UPDATE
                                        , pkgName, "app version", String.valueOf(installedVersionCode), 0L);
                                // The listed version is parsed as a long. Example: installed 120
                                // and listed "121" posts a notice; listed "120" does not.
                                if (installedVersionCode < Long.valueOf(versionCode)) {
                                    service.postNotification(notificationId, pkgName, title, text, url);
                                }
                            } catch (PackageManager.NameNotFoundException exception) {
                                // A package that is not installed always gets the notice with the
                                // listed link.
                                service.postNotification(notificationId, pkgName, title, text, url);
                            }
                        }
                    }
                }
            }
        } catch (JSONException | NumberFormatException exception) {
            // A non-numeric version_code ends this run like a missing value.
            TaskLog.e("CdnIntentService", "can not found the JSON value");
        }
    }
}
