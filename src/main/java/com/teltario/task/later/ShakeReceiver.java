/*
 * Decides whether a motion gesture from the sensor broadcast should start ShakeService for the app
 * in the foreground. A chain of early returns filters the gesture out on a locked screen, an
 * unsupported sensor type or direction, or missing foreground info. It is also dropped for a
 * blacklisted package or special activity, or when it comes within 3 seconds of the previous one.
 * Only when every check passes is the foreground activity's bundle handed on.
 */
package com.teltario.task.later;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.sensorapi.item.AsusSnsFlickHVItem;
import com.teltario.sensorapi.item.AsusSnsFlickItem;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskLog;

public class ShakeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
    	if (keyguardManager.inKeyguardRestrictedInputMode()) {
    		TaskLog.verbose("ShakeReceiver", "Screen locked");
    		return;
    	}

    	// A missing type defaults to 2, which the switch rejects, so an intent without a type
    	// never gets through.
    	int type = intent.getIntExtra("com.teltario.action.sensor.type", 2);
    	TaskLog.verbose("ShakeReceiver", String.format("onReceive type: %s", type));
    	switch (type) {
    	case 3:
    		// Check the direction of the flick motion.
            AsusSnsFlickItem flickItem = (AsusSnsFlickItem) intent
                    .getSerializableExtra("com.teltario.action.sensor.item");
            int flickType = flickItem.getFlickType();
            // Only flick types 3 and 6 pass, and the extra must hold the item class cast here or
            // the cast throws.
            if (3 != flickType && 6 != flickType) {
               return;
            }

            break;
    	case 8:
    		// Check the direction of the HV flick motion.
    		AsusSnsFlickHVItem flickHVItem = (AsusSnsFlickHVItem) intent
    		.getSerializableExtra("com.teltario.action.sensor.item");
    		int flickHVType = flickHVItem.getFlickType();
    		// For type 8, only directions 2 and 4 pass.
    		if (2 != flickHVType && 4 != flickHVType) {
    			return;
    		}

    		break;
    	default:
    		return;
    	}

        Intent foregroundActivityIntent = intent.getParcelableExtra("com.teltario.action.sensor.idleintent");
        if (foregroundActivityIntent == null) {
			TaskLog.verbose("ShakeReceiver", "Can not get foreground app info");
			return;
		}
		// These extras carry the package name and the launching intent that are checked below.
		Bundle activityBundle = foregroundActivityIntent.getExtras();
		if (activityBundle == null) {
			return;
		}
    	String packageName = activityBundle.getString("packageName");
    	if (LaterHandleUtils.shakeBlacklistPackages.contains(packageName)) {
    		TaskLog.verbose("ShakeReceiver", "The app is in blacklist");
    		return;
    	}
    	Intent intentInBundle = activityBundle.getParcelable("intent");
    	ComponentName compName = intentInBundle.getComponent();
    	if (LaterHandleUtils.specialActivities.contains(compName.getClassName())) {
    		TaskLog.verbose("ShakeReceiver", "The activity is in special list");
    		return;
    	}

        final long LIMIT_TIME = 3000;
        final String LAST_SHAKE_PREFERENCE = "LAST_SHAKE_PREFERENCE";
        final String KEY_LAST_SHAKE_TIME = "KEY_LAST_SHAKE_TIME";

    	// The last time is read from a separate preference file, not the default one.
    	long lastShakeTime = PreferenceHelper.getLong(context,
                KEY_LAST_SHAKE_TIME,
                0, LAST_SHAKE_PREFERENCE);
    	long nowTime = System.currentTimeMillis();
        // The time is saved before the check, so a skipped shake also restarts the window: with
        // shakes every 2 seconds, all after the first are skipped.
        PreferenceHelper.editorFor(context, LAST_SHAKE_PREFERENCE)
                .putLong(KEY_LAST_SHAKE_TIME, nowTime)
                .apply();
        // With no saved time the default 0 makes the difference large, so the first shake passes.
        if ((nowTime - lastShakeTime) < LIMIT_TIME) {
            TaskLog.verbose("ShakeReceiver", "Skip shake between " + (LIMIT_TIME/1000) + " sec");
            return;
        }
        Intent serviceIntent = new Intent(context, ShakeService.class);
        // Only the foreground activity bundle is passed on to the service.
        serviceIntent.putExtra("ActivityBundle", activityBundle);
        context.startService(serviceIntent);
    }
}
