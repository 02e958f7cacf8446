/*
 * Listener that QuickAddController registers on its floating menu so the menu popup is dismissed
 * when an action completes.
 */
package com.teltario.task.activity;

final class PopupDismissListener implements ActivityActionListener {
    final QuickAddController owner;
	
	PopupDismissListener(QuickAddController owner) {
		this.owner = owner;
	}

	@Override
	public final void onActionDone() {
		this.owner.floatingMenuPopup.dismiss();
	}
}
