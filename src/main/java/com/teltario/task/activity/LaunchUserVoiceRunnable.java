/*
 * Runnable that, when run, passes the owner's activity to TaskUtils.launchUserVoice and does
 * nothing else.
 */
package com.teltario.task.activity;

import com.teltario.task.utility.TaskUtils;

final class LaunchUserVoiceRunnable implements Runnable {
    final TaskActivityController owner;
	
	LaunchUserVoiceRunnable(TaskActivityController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		 TaskUtils.launchUserVoice(this.owner.activity);
	}

}
