/*
 * Holds fixed package and activity lists used by the later-task code, plus two helpers. One helper
 * fetches an image over HTTP when the device is online; the other pulls a video id out of a
 * YouTube link and builds its thumbnail address. The lists are built once in the static
 * initializer and are public ArrayLists shared by all callers.
 */
package com.teltario.task.later;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.teltario.task.utility.TaskLog;
import com.teltario.task.utility.TaskUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LaterHandleUtils {
	public static final ArrayList<String> preferredApps;
	public static final ArrayList<String> mapAndMovieApps;
	public static final ArrayList<String> chineseSearchApps;
	public static final ArrayList<String> browserApps;
	public static final ArrayList<String> shakeBlacklistPackages;
	public static final ArrayList<String> specialActivities;

    static {
    	preferredApps = new ArrayList<String>();
    	preferredApps.add("com.google.android.youtube");
    	preferredApps.add("com.android.vending");
    	preferredApps.add("com.google.android.apps.maps");
    	preferredApps.add("com.imdb.mobile");
    	preferredApps.add("com.android.chrome");
    	preferredApps.add("com.teltario.browser");
    	preferredApps.add("com.google.android.apps.plus");
    	preferredApps.add("com.google.android.googlequicksearchbox");
    	preferredApps.add("com.facebook.katana");

    	mapAndMovieApps = new ArrayList<String>();
    	mapAndMovieApps.add("com.google.android.apps.maps");
    	mapAndMovieApps.add("com.imdb.mobile");

    	chineseSearchApps = new ArrayList<String>();
    	chineseSearchApps.add("com.UCMobile.x86");
    	chineseSearchApps.add("com.baidu.searchbox");
    	chineseSearchApps.add("com.baidu.BaiduMap");

    	browserApps = new ArrayList<String>();
    	browserApps.add("com.android.chrome");
    	browserApps.add("com.teltario.browser");
    	browserApps.add("com.google.android.googlequicksearchbox");

    	// ShakeReceiver drops a shake when the foreground package equals one of these names
    	// exactly, so subpackages are not covered.
    	shakeBlacklistPackages = new ArrayList<String>();
    	shakeBlacklistPackages.add("android");
    	shakeBlacklistPackages.add("com.android.systemui");
    	shakeBlacklistPackages.add("com.teltario.launcher");
    	shakeBlacklistPackages.add("com.teltario.setupwizard");
    	shakeBlacklistPackages.add("com.teltario.flipcover2");

    	// Activities on which a shake is ignored
    	specialActivities = new ArrayList<String>();
    	// Compared against the full class name of the foreground activity's component.
    	specialActivities.add("com.teltario.deskclock.AlarmAlertFullScreen");
    	specialActivities.add("com.mcc.alarmclocklib.ActivityAlarmAlarm");
    	specialActivities.add("com.macropinch.axe.alarms.ActiveAlarmActivity");
    	specialActivities.add("ch.bitspin.timely.activity.SnoozeActivity_");
    }

    public static Bitmap downloadBitmap(Context context, String url) {
    	HttpURLConnection conn = null;
        // When offline, returns null at once with no connection attempt.
        if (TaskUtils.isNetworkConnected(context)) {
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setDoInput(true);
                // Only the read is limited to 5 seconds; no connect timeout is set, so connecting
                // uses the platform default.
                conn.setReadTimeout(5000);
                conn.connect();
                // Any status other than 200 yields null, and decodeStream also returns null for
                // data it cannot decode.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                	InputStream input = conn.getInputStream();
                	Bitmap bpm = BitmapFactory.decodeStream(input);
                	input.close();
                	return bpm;
                }
            } catch (IOException e) {
                // IO failures are logged and turn into a null result; the finally block
                // disconnects in every case.
                e.printStackTrace();
            } finally {
            	if (conn != null) {
            		conn.disconnect();
            	}
            }
        }
		return null;
    }

    public static String getYoutubeThumbnailUrl(String urlString) {
    	if (urlString == null) {
    		return null;
    	}
    	try {
	    	// Decoding first lets encoded links such as v%3D or youtu.be%2F match; if decoding
	    	// fails, the raw string is kept.
	    	urlString = URLDecoder.decode(urlString, "UTF-8");
    	} catch (UnsupportedEncodingException e) {
    		e.printStackTrace();
    	}
	    // The lookbehinds take the id after v=, v/ or youtu.be/ as letters, digits, dash and
	    // underscore, so watch?v=abc_123&t=5 yields abc_123.
	    final String regex_list = "(?<=v(=|/))([-a-zA-Z0-9_]+)|(?<=youtu\\.be/)([-a-zA-Z0-9_]+)";
	    Matcher matcher = Pattern.compile(regex_list, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE).matcher(urlString);
	    if (matcher.find()) {
	        // The first match wins and is placed into the fixed thumbnail path ending in 0.jpg.
	        String thumbImageUrl = "http://img.youtube.com/vi/" + matcher.group() + "/0.jpg";
	        TaskLog.info("LaterHandleUtils", "thumbImageUrl=" + thumbImageUrl);
	        return thumbImageUrl;
	    }
	    return null;
    }
}
