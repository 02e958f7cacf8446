/*
 * Shows a long toast with the given text through the service's application context;
 * LaterTaskSaveService posts this runnable to its main-thread Handler so the toast is made on the
 * main thread.
 */
package com.teltario.task.later;

import android.widget.Toast;

final class ShowToastRunnable implements Runnable {
	final LaterTaskSaveService service;
	final String message;

	ShowToastRunnable(LaterTaskSaveService laterTaskSaveService, String msg) {
		this.service = laterTaskSaveService;
		this.message = msg;
	}

	@Override
	public final void run() {
		Toast.makeText(this.service.getApplicationContext(), this.message, Toast.LENGTH_LONG).show();
	}
}
