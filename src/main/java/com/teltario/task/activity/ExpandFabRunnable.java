/*
 * Posted by QuickAddController.showAddMenu once the popup is shown: it expands the menu, shows the
 * tips popup at the same width and height, then reveals the hidden view.
 */
package com.teltario.task.activity;

import android.view.View;

final class ExpandFabRunnable implements Runnable {
    final QuickAddController owner;
    final int width;
    final int height;
	
	ExpandFabRunnable(QuickAddController owner, int width, int height) {
		this.owner = owner;
		this.width = width;
		this.height = height;
	}

	@Override
	public final void run() {
        this.owner.floatingActionMenu.expand();
        QuickAddController.showQuickAddTips(this.owner, this.width, this.height);
        this.owner.floatingActionView.setVisibility(View.VISIBLE);
    }
}
