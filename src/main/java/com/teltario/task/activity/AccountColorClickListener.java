/*
 * Opens a color picker dialog when an account's color swatch is tapped. The dialog is seeded with
 * the account id and current color, and the choice goes to the owning activity's listener.
 */
package com.teltario.task.activity;

import android.view.View;

import com.android.colorpicker.TaskColorPickerDialog;
import com.teltario.task.R;

final class AccountColorClickListener implements View.OnClickListener {

	final long accountId;
	final int color;
	final SyncAccountItemView itemView;

	AccountColorClickListener(SyncAccountItemView itemView,
			long accountId, int color) {
		this.itemView = itemView;
		this.accountId = accountId;
		this.color = color;
	}

	public final void onClick(View view) {
		// The offered palette is the account_color_list resource array, not anything derived from
		// the current color.
		int colors[] = itemView.getResources().getIntArray(
				R.array.account_color_list);
		TaskColorPickerDialog colorPickerDialog = TaskColorPickerDialog
				.newInstance(accountId, colors, color, itemView.activity.colorSelectedListener);
		colorPickerDialog.show(itemView.activity.getFragmentManager(),
				"color_picker_fragment_tag");
	}
}
