/*
 * Turns any broadcast this receiver gets into a call to TaskUtils.launchUserVoice with the
 * receiving context.
 */
package com.teltario.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.task.utility.TaskUtils;

public class FeedbackReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's action and extras are never read, so every delivered broadcast triggers the
		// same launch.
		TaskUtils.launchUserVoice(context);
	}
}
