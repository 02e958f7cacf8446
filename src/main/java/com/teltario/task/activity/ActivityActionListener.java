/*
 * Declares a single no-argument callback, onActionDone, for implementers.
 */
package com.teltario.task.activity;

public interface ActivityActionListener {

	void onActionDone();
}
