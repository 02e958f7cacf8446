/*
 * Runnable that starts TutorialActivity from the owner's activity, using an explicit intent that
 * carries the ACTION_VIEW action.
 */
package com.teltario.task.activity;

import android.content.Intent;

import com.teltario.task.tutorial.TutorialActivity;

final class OpenTutorialRunnable implements Runnable {
    final TaskActivityController owner;

	OpenTutorialRunnable(TaskActivityController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
        this.owner.activity.startActivity(new Intent(this.owner.activity, TutorialActivity.class)
        .setAction(Intent.ACTION_VIEW));
	}
}
