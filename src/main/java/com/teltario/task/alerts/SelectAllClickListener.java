/*
 * Applies the select-all box's state to every listed task: it ticks the visible row checkboxes
 * directly, sets each entry of the dialog's checkedItems map, and hands the map back to the
 * adapter.
 */
package com.teltario.task.alerts;

import android.view.View;
import android.widget.CheckBox;

import com.teltario.task.R;

final class SelectAllClickListener implements View.OnClickListener {
    final AlertDialogActivity alertDialog;

    SelectAllClickListener(AlertDialogActivity activity) {
        alertDialog = activity;
    }

    public final void onClick(View view) {
        boolean checked = alertDialog.isSelectAllChecked();
        for (View v : alertDialog.adapter.getBoundViews()) {
            ((CheckBox) v.findViewById(R.id.event_checkbox)).setChecked(checked);
        }
        for (long taskId : alertDialog.checkedItems.keySet()) {
            alertDialog.checkedItems.put(taskId, checked);
        }
        alertDialog.adapter.setCheckedStates(alertDialog.checkedItems);
    }
}
