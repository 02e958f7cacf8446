/*
 * Runs the task screen in two-pane form, with no drawer. It colors the status area with the theme
 * color, resets the title to the app name after each folder or account pick, and drops the
 * tutorial entry from the overflow menu.
 */
package com.teltario.task.activity;

import android.app.ActionBar;
import android.os.Bundle;

import com.teltario.commonui.colorful.ColorfulLinearLayout;
import com.teltario.task.R;

public final class TwoPaneDelegate extends TaskActivityController {
	
	public TwoPaneDelegate(TaskActivity activity) {
		super(activity);
	}

	@Override
	final void onActivityCreated(Bundle savedInstanceState) {
		// The base setup runs first, and then the status bar background takes the theme color in
		// every case.
		super.onActivityCreated(savedInstanceState);
		((ColorfulLinearLayout)this.activity.findViewById(R.id.colorful_layout)).setStatusBarBackgroundColor(this.mThemeColor);
	}

	@Override
	public final int getLayoutId() {
		return R.layout.task_activity_two_pane;
	}

	@Override
	protected final int getDisplayOptions() {
		int options;
		// Search mode adds DISPLAY_HOME_AS_UP.
		if(this.searchMode) {
			options = ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME;
		} else {
			options = ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME;
		}
		return options;
	}

	@Override
	public final void onFolderSelected(long accountId, long mailboxId, boolean close) {
		super.onFolderSelected(accountId, mailboxId, close);
		this.resetTitle(R.string.app_name);
	}

	@Override
	public final void onAccountSelected(long filterType, boolean close) {
		super.onAccountSelected(filterType, close);
		this.resetTitle(R.string.app_name);
	}
	
	@Override
	protected final void buildOverflowMenuItems() {
		super.buildOverflowMenuItems();
		// The base list is built first, so this removal applies to the full base list.
		this.overflowMenuItems.remove(OverflowMenu.TUTORIAL);
	}
}
