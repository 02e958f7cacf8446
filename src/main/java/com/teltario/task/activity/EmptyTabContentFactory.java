/*
 * Supplies each TabHost tab, whatever its tag, with a blank View of zero minimum size, so the tabs
 * carry no visible content of their own.
 */
package com.teltario.task.activity;

import android.view.View;
import android.widget.TabHost;

final class EmptyTabContentFactory implements TabHost.TabContentFactory {
    final TaskActivityController owner;
	
	EmptyTabContentFactory(TaskActivityController owner) {
		this.owner = owner;
	}

	
	@Override
	public final View createTabContent(String tag) {
		View inflatedView = new View(this.owner.activity);
		inflatedView.setMinimumWidth(0);
		inflatedView.setMinimumHeight(0);
		return inflatedView;
	}
}
