package com.teltario.task.activity;

import android.view.View;

import com.android.colorpicker.TaskColorPickerDialog;
import com.teltario.task.R;

final class AccountColorClickListener implements View.OnClickListener {

	final long accountId;
	final int color;
	final SyncAccountItemView itemView;

	AccountColorClickListener(SyncAccountItemView syncaccountitemview,
			long l, int i) {
		itemView = syncaccountitemview;
		accountId = l;
		color = i;
	}

	/**
	 * Opens the colour picker with the palette from resources and the current colour preselected;
	 * the activity's colour listener receives the choice.
	 */
	public final void onClick(View view) {
		int ai[] = itemView.getResources().getIntArray(
				R.array.account_color_list);
		TaskColorPickerDialog taskcolorpickerdialog = TaskColorPickerDialog
				.newInstance(accountId, ai, color, itemView.activity.colorSelectedListener);
		taskcolorpickerdialog.show(itemView.activity.getFragmentManager(),
				"color_picker_fragment_tag");
	}
}
