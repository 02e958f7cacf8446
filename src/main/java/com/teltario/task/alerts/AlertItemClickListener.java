/*
 * Handles one alert row's checkbox click by recording its checked state under the row's task id
 * and keeping the activity's select-all box in step.
 */
package com.teltario.task.alerts;

import android.view.View;
import android.widget.CheckBox;

final class AlertItemClickListener implements View.OnClickListener {
    final com.teltario.task.alerts.AlertAdapter adapter;

    final long itemId;

    AlertItemClickListener(com.teltario.task.alerts.AlertAdapter adapter, long itemId) {
        this.adapter = adapter;
        this.itemId = itemId;
    }

    @Override
    public final void onClick(View view) {
        boolean checked = ((CheckBox) view).isChecked();
        adapter.checkedStates.put(itemId, checked);
        // Select-all follows this click when every stored state is now true or select-all was
        // already on; for example, unchecking one row while select-all is on clears select-all.
        if (!adapter.checkedStates.containsValue(false) || adapter.activity.isSelectAllChecked()) {
            adapter.activity.setSelectAllChecked(checked);
        }
    }
}
