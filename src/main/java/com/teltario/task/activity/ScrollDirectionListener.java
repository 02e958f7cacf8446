/*
 * Callback that ListScrollDetector invokes with a boolean each time the list's scroll position
 * moves.
 */
package com.teltario.task.activity;

public interface ScrollDirectionListener {

	void onScrollDirectionChanged(boolean scrollingUp);
}
