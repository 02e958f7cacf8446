/*
 * Runs a fixed list of startup tasks once the device finishes booting, calling each in the order
 * it was added with the same context and intent. The list is static, built once at class load and
 * shared by every receiver instance.
 */
package com.teltario.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.teltario.providers.task.TaskReceiver;
import com.teltario.task.alerts.AlertReceiver;
import com.teltario.task.cdn.AppInvestigationReceiver;
import com.teltario.task.tagmanager.GTMIntentReceiver;

import java.util.ArrayList;
import java.util.List;

public class BootCompletedReceiver extends BroadcastReceiver {
	private static List<BootTask> receivers = new ArrayList<BootTask>();
	static {
	    receivers.add(new TaskReceiver());
	    receivers.add(new LauncherTaskBadgeUpdateReceiver());
	    receivers.add(new GTMIntentReceiver());
	    receivers.add(new AppInvestigationReceiver());
	    receivers.add(new AlertReceiver());
	}
	
	@Override
	public void onReceive (Context context, Intent intent) {
		// Any other broadcast action is ignored.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
			for(BootTask b : receivers) {
				b.run(context, intent);
			}
		}
	}
}
