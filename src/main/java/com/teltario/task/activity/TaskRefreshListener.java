/*
 * Declares a single no-argument refresh callback for implementers.
 */
package com.teltario.task.activity;

public interface TaskRefreshListener {

	void refresh();

}
