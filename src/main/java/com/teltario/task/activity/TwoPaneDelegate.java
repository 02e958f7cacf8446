package com.teltario.task.activity;

import android.os.Bundle;

import com.teltario.commonui.colorful.ColorfulLinearLayout;
import com.teltario.task.R;

/**
 * Two-pane layout with no drawer; the status bar always takes the theme color.
 */
public final class TwoPaneDelegate extends TaskActivityController {
	
	public TwoPaneDelegate(TaskActivity activity) {
		super(activity);
	}

	@Override
	final void onActivityCreated(Bundle savedInstanceState) {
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
		// Search mode adds bit 4: 22 = 18 | 4.
		if(this.searchMode) {
			options = 22;
		} else {
			options = 18;
		}
		return options;
	}

	@Override
	public final void onFolderSelected(long mailboxId, long accountId, boolean close) {
		super.onFolderSelected(mailboxId, accountId, close);
		// After a selection the title is reset to the app name, because no drawer title is shown.
		this.resetTitle(R.string.app_name);
	}

	@Override
	public final void onAccountSelected(long accountId, boolean close) {
		super.onAccountSelected(accountId, close);
		this.resetTitle(R.string.app_name);
	}
	
	@Override
	protected final void buildOverflowMenuItems() {
		super.buildOverflowMenuItems();
		// The tutorial entry is never offered in two-pane mode.
		this.overflowMenuItems.remove(OverflowMenu.TUTORIAL);
	}
}
