/*
 * Wraps Google Analytics so that activities and other code report activity starts, stops and
 * events through static calls. Build and device properties are read by a reflective call on
 * android.os.SystemProperties when the class loads, and are attached to the tracker as nine custom
 * dimensions. Each public method reports only when analytics is enabled for the SKU, the build is
 * debuggable and the monkey flag is unset. The first event sent builds and caches the shared
 * tracker.
 */
package com.teltario.task.google;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.teltario.pimcommon.AMAXReflector;
import com.teltario.task.R;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

public class AsusTracker {
    /**
     * Public and mutable, so callers can switch off the debug logging in sendEvents and
     * getInstanceTracker.
     */
    public static boolean LOGD = true;

    private static boolean isMonkey = false;
    /**
     * Starts from the "ro.debuggable" property compared with "1"; getInstanceTracker may overwrite
     * it later, so the guard in the public methods can change after the first event.
     */
    private static boolean isDebug = "1".equals(getString("ro.debuggable"));

    private static Tracker sGaTracker = null;
    private static final String APP_VERSION = getString("ro.build.app.version");
    private static final String ASUS_SKU = getString("ro.build.asus.sku");
    private static final String ASUS_VERSION = getString("ro.build.asus.version");
    private static final String BUILD_PRODUCT = getString("ro.build.product");
    private static final String PRODUCT_NAME = getString("ro.product.name");
    
    /**
     * False only when the SKU property equals "CN", ignoring case; "unknown" or any other value
     * leaves analytics enabled.
     */
    public static final boolean isEnableGA = "CN".equalsIgnoreCase(ASUS_SKU)? false : true;

    private static void setCustomDimension(Tracker tracker) {
        tracker.setCustomDimension(1, android.os.Build.MODEL);
        tracker.setCustomDimension(2, APP_VERSION);
        tracker.setCustomDimension(3, ASUS_SKU);
        tracker.setCustomDimension(4, ASUS_VERSION);
        tracker.setCustomDimension(5,  android.os.Build.FINGERPRINT);
        tracker.setCustomDimension(6,  BUILD_PRODUCT);
        tracker.setCustomDimension(7,  android.os.Build.TYPE);
        tracker.setCustomDimension(8,  android.os.Build.DEVICE);
        tracker.setCustomDimension(9, PRODUCT_NAME);
    }

    private static String getString(String property) {
        // Returned unchanged when the SystemProperties class cannot be loaded, and also passed to
        // the reflective get call along with the property name.
        String value= "unknown";
        Class<?> systemPropertiesClass =
        AMAXReflector.getClass("android.os.SystemProperties");
        if (null != systemPropertiesClass)
        {
            value = (String)AMAXReflector.callFeatureMethod("get", systemPropertiesClass, property, value);
        }
        return value;
    }

    public static void activityStart(Activity activity) {
        // All three conditions must hold, so on a non-debuggable build no activity is tracked at
        // all.
        if(isEnableGA && isDebug && !isMonkey) {
            GoogleAnalytics.getInstance(activity).setDebug(isDebug);
            EasyTracker.getInstance().activityStart(activity);
        }
    }

    public static void activityStop(Activity activity) {
        if(isEnableGA && isDebug && !isMonkey) {
            EasyTracker.getInstance().activityStop(activity);
        }
    }

    public static void sendEvents(Context mContent, String Category, String Action, String Label, Long Value) {
        if(isEnableGA && isDebug && !isMonkey) {
            if (LOGD) Log.d("AsusTracker", "sendEvents : ( " + mContent.toString() + ", " + Category + ", " + Action + " , " + Label + ", "+ Value+ " )");
            // The first call builds the tracker and may refresh isMonkey and isDebug, but the
            // guard above was already checked for this event.
            Tracker easyTracker = getInstanceTracker(mContent);
            easyTracker.sendEvent(Category, Action, Label, Value);
        }
    }

    private static Tracker getInstanceTracker(Context context) {
        // The tracker is built once and cached. The monkey flag is read from system properties
        // only on this first call; the debuggable flag, first read when the class loads, is read
        // again here.
        if(sGaTracker == null) {
            Class systemPropertiesClass = AMAXReflector.getClass("android.os.SystemProperties");
            if (null != systemPropertiesClass) {
                Boolean temp = (Boolean) AMAXReflector.callFeatureMethod("getBoolean", systemPropertiesClass, "debug.monkey", false);
                if(temp != null)
                    isMonkey = temp.booleanValue();

                temp = ((Integer) AMAXReflector.callFeatureMethod("getInt", systemPropertiesClass, "ro.debuggable", 0)).intValue() == 1;
                if(temp != null)
                    isDebug = temp.booleanValue();
            }

            EasyTracker.getInstance().setContext(context);
            sGaTracker = GoogleAnalytics.getInstance(context).getTracker("UA-XXXXXXXX-X");
            GoogleAnalytics.getInstance(context).setDebug(isDebug);

            setCustomDimension(sGaTracker);
            // The dispatch period comes from the ga_dispatchPeriod integer resource, so how often
            // hits are sent can change without a code change.
            GAServiceManager.getInstance().setDispatchPeriod(context.getResources().getInteger(R.integer.ga_dispatchPeriod));
        }
        if(LOGD) Log.d("AsusTracker", "sGaTracker = " + sGaTracker);
        return sGaTracker;
    }
}
