/*
 * Immutable pair of an icon resource id and the click listener attached to it.
 */
package com.teltario.task.activity;

import android.view.View;

public final class IconMenuItem {

	final int iconRes;
	final View.OnClickListener clickListener;

	IconMenuItem(int iconRes, View.OnClickListener clickListener) {
		this.iconRes = iconRes;
		this.clickListener = clickListener;
	}
}
