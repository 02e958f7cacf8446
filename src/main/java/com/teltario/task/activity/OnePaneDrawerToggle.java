/*
 * Drawer toggle for OnePaneDelegate whose open and close callbacks invalidate the activity's
 * options menu, so onPrepareOptionsMenu runs again and hides or shows the items for the new drawer
 * state.
 */
package com.teltario.task.activity;

import android.app.Activity;

import com.teltario.commonui.drawerlayout.DrawerLayout;
import com.teltario.commonui.drawerlayout.DrawerToggle;
import com.teltario.task.R;

final class OnePaneDrawerToggle extends DrawerToggle {
    final OnePaneDelegate owner;
	
	OnePaneDrawerToggle(OnePaneDelegate owner, Activity activity, DrawerLayout layout, int iconId, int openId, int closeId) {
		super(activity, layout, R.drawable.asus_ic_drawer, R.string.drawer_open, R.string.drawer_close);
		this.owner = owner;
	}

	@Override
	public final void onOpened() {
		this.owner.activity.invalidateOptionsMenu();
	}

	@Override
	public final void onClosed() {
		this.owner.activity.invalidateOptionsMenu();
	}
}
