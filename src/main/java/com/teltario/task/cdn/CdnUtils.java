/*
 * Shared helpers for the CDN flow: finding the list URL, reading the list's version and app array,
 * downloading it as text, and setting the next check alarm. The bundle key constants are shared by
 * CdnIntentService.postNotification and CdnNotificationService, so both ends read and write the
 * same extras.
 */
package com.teltario.task.cdn;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.teltario.task.R;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CdnUtils {

    public static final String CDN_URL = "https://download.example/Rel/SDK/IUD/notification_promote.json";
    /**
     * Compared as a string, so a list whose "cdn_version" is "1.0" is not processed.
     */
    public static final String CDN_VERSION = "1";
    public static final String KEY_CONTENT_ID = "id";
    public static final String KEY_CONTENT = "text";
    public static final String KEY_TITTLE = "title";
    public static final String KEY_PACKAGE_NAME = "packagename";
    public static final String KEY_URL = "url";

    /**
     * The maker's CDN_URL host is not used: the "cdn_url" setting (debug options; default from
     * R.string.cdn_url, a server on this machine) says where the list is fetched.
     */
    public static String getCdnUrl(Context context) {
        return PreferenceHelper.getString(context, "cdn_url", context.getString(R.string.cdn_url));
    }

    /**
     * Logs and returns null when "zenui_apps" is missing or is not an array. CdnRefreshTask then
     * does nothing.
     */
    public static JSONArray getZenuiApps(JSONObject jsonObject) {
        JSONArray zenui_apps = null;
        try {
            zenui_apps = jsonObject.getJSONArray("zenui_apps");
        } catch (JSONException exception) {
            TaskLog.e("CdnUtils", "Parsing data error");
        }
        return zenui_apps;
    }

    /**
     * Returns null for a null object or a missing key. getString turns a number into text, so a
     * numeric 1 gives "1" and still matches CDN_VERSION.
     */
    public static String getCdnVersion(JSONObject jsonObject) {
        String cdnVersion = null;
        if (jsonObject != null) {
            try {
                // Get the version of your list !!
                TaskLog.v("CdnUtils", "CDN version : " + jsonObject.getString("cdn_version"));
                cdnVersion = jsonObject.getString("cdn_version");
            } catch (JSONException exception) {
                TaskLog.e("CdnUtils", "get CDN version error");
            }

        }
        return cdnVersion;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static String downloadString(String urlString) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection)(new URL(urlString)).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.connect();
            // try-with-resources needs API 19 (KITKAT), hence the @TargetApi.
            try (InputStream inputStream = connection.getInputStream();
                 BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"))) {
                StringBuilder builder = new StringBuilder();

                String line;
                while((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                return builder.toString();
            }
        } catch (IOException exception) {
            TaskLog.e("CdnUtils", "getJSON I/O error");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }

        }

        return null;
    }

    /**
     * Saves the time in "cdn_day" before setting the alarm, so the boot handler in
     * CdnAlarmReceiver can restore it. RTC_WAKEUP wakes the device. The same action, request code
     * 0 and FLAG_UPDATE_CURRENT mean each call replaces the pending check instead of adding one.
     */
    public static void scheduleCdnCheck(Context context, long tomorrow) {
        // Logs the delay from now to the check, then the check time as a date.
        TaskLog.v("CdnUtils", "CDN check after " + (tomorrow - System.currentTimeMillis()) + "millis");
        TaskLog.v("CdnUtils", "at " + new Date(tomorrow));
        PreferenceHelper.putLong(context, "cdn_day", tomorrow);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent("com.teltario.task.action.CDN_CHECK"), PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.set(AlarmManager.RTC_WAKEUP, tomorrow, pendingIntent);
    }
}
