package com.teltario.task.activity;

/**
 * Single callback, onActionDone(), signalling that an action has finished.
 */
public abstract interface ActivityActionListener {

	public abstract void onActionDone();
}
