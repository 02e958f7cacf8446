/*
 * Handles later-task requests off the main thread. onHandleIntent picks a handler by action and
 * extras, records an analytics event for the source, asks the handler for ContentValues and hands
 * them to LaterTaskInsertTask. If no values were built, it shows a failure toast instead. Toasts
 * are posted through a Handler made in onCreate, which runs on the main thread, because
 * onHandleIntent runs on the worker thread. trackTaskSource reports each stored task's origin.
 */
package com.teltario.task.later;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;

import com.teltario.task.R;
import com.teltario.task.analytic.TrackerManager;

import java.util.ArrayList;

public class LaterTaskSaveService extends IntentService {
	private Handler handler;

    public LaterTaskSaveService() {
        super(LaterTaskSaveService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
    	super.onCreate();
    	// Created here so it binds to the main looper; a Handler made in onHandleIntent would bind
    	// to the worker thread instead.
    	handler = new Handler();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	String action = intent.getAction();
    	LaterHandlerBySource laterHandler = null;
    	if ("com.teltario.task.intent.ACTION_LATER".equals(action)) {
    		// A shake flag selects FileLaterHandler; without it, the request is treated as coming
    		// from an in-house app.
    		boolean isShake = intent.getBooleanExtra("isShake", false);
    		if (isShake) {
    			laterHandler = new FileLaterHandler(this, intent);
    			TrackerManager.sendEvent(this, TrackerManager.TrackerName.TRACKER_APP_RELATED,
    					"app-related task type", "ZenMotion user", intent.getStringExtra("extra_later_package_name"), 0L);
    		}
    		else {
    			laterHandler = new InHouseLaterHandler(this, intent);
    			TrackerManager.sendEvent(this, TrackerManager.TrackerName.TRACKER_APP_RELATED,
    					"app-related task type", "in house app user", "no label", 0L);
    		}
    	}
    	else if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action)) {
    		// Single and multiple shares both go to ShareLaterHandler; any other action leaves
    		// laterHandler null and nothing happens.
    		laterHandler = new ShareLaterHandler(this, intent);
    		TrackerManager.sendEvent(this, TrackerManager.TrackerName.TRACKER_APP_RELATED,
    				"app-related task type", "share via user", "no label", 0L);
    	}
		if (laterHandler != null) {
			ArrayList<ContentValues> valuesList = laterHandler.buildContentValues();
			// A null result and an empty result are both treated as a failed store.
			if (valuesList == null || valuesList.isEmpty()) {
				showFormattedToast(R.string.later_task_added_failed_to_store, R.string.app_name);
			}
			else {
				new LaterTaskInsertTask(this).execute(valuesList);
			}
		}
    }

    final void showFormattedToast(int rId, int appId) {
    	// The app name fills the placeholder in the message resource.
    	showToast(getString(rId, getString(appId)));
    }

    final void showToast(int rId) {
    	showToast(getString(rId));
    }

    final void showToast(String msg) {
        handler.post(new ShowToastRunnable(this, msg));
    }

    // Reports where a stored later task came from
    final void trackTaskSource(ContentValues values) {
    	String packageName = values.getAsString("later_package_name");
    	Integer taskType = values.getAsInteger("task_type");
    	// A missing task_type sends no event at all.
    	if (taskType != null) {
    		// Task type 5 counts as a share or motion source; every other type counts as in-house.
    		String source = taskType.intValue() == 5 ? "general share or ZenMotion from" : "in house from(use laterhandle)";
    		TrackerManager.sendEvent(this, TrackerManager.TrackerName.TRACKER_APP_RELATED,
    				"app-related task from", source, packageName, 0L);
    		if ("com.teltario.email".equals(packageName)) {
    			String emailType = "ZenMotion of email";
    			// For the email package, types 2 and 4 get their own labels, and any other type
    			// keeps the motion label.
    			if (taskType.intValue() == 2) {
    				emailType = "read email later";
    			} else if (taskType.intValue() == 4) {
    				emailType = "edit email later";
    			}
    			TrackerManager.sendEvent(this, TrackerManager.TrackerName.TRACKER_APP_RELATED,
    					"email later type", emailType, "no label", 0L);
    		}
    	}
    }
}
