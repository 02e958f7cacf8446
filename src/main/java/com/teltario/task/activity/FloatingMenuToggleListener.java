/*
 * Forwards every click on its view to the menu's toggle method.
 */
package com.teltario.task.activity;

import android.view.View;

final class FloatingMenuToggleListener implements View.OnClickListener {
	final FloatingActionMenu menu;

	FloatingMenuToggleListener(FloatingActionMenu menu) {
		this.menu = menu;
	}

	public final void onClick(View view) {
		menu.toggle();
	}
}
