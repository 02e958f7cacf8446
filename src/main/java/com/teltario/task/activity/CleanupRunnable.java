/*
 * Runnable that shows the owner's overflow menu and then removes any further queued posts of
 * itself from its handler.
 */
package com.teltario.task.activity;

import android.os.Handler;

final class CleanupRunnable implements Runnable {
    final TaskActivityController owner;
    final Handler handler;
    
	CleanupRunnable(TaskActivityController owner, Handler handler) {
		this.owner= owner;
		this.handler = handler;
	}

	@Override
	public final void run() {
		 this.owner.showOverflowMenu();
		 this.handler.removeCallbacks(this);
	}

}
