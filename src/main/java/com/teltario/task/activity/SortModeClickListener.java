/*
 * Handles a tap in the sort dialog. When a different item is picked, it stores that item's mode
 * value, broadcasts to the widget factory class and tells the dialog's listener. The dialog is
 * dismissed on every tap.
 */
package com.teltario.task.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.widget.TaskAppWidgetService;

import java.util.List;

final class SortModeClickListener implements DialogInterface.OnClickListener {

    final SortDialogFragment dialog;
    final int selectedIndex;
    /**
     * Raw list of Integer mode values, indexed like the dialog items, so it is unboxed by cast.
     */
    final List modes;
    final Activity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Nothing is saved if the tapped index equals the preselected one or no listener is set;
        // for example, with 2 preselected, tapping 2 only dismisses.
        if ((this.selectedIndex != which) && (this.dialog.mListener != null)) {
            final int sortMode = (Integer) this.modes.get(which);
            PreferenceHelper.putInt(this.activity, "task_sort_mode", sortMode);

            Intent intent = new Intent(this.activity, TaskAppWidgetService.TaskFactory.class);
            this.activity.sendBroadcast(intent);

            this.dialog.mListener.onSortModeChanged(sortMode);
        }

        this.dialog.dismiss();
    }

    SortModeClickListener(SortDialogFragment dialog, int selectedIndex, List modes, Activity activity) {
        super();
        this.dialog        = dialog;
        this.selectedIndex = selectedIndex;
        this.modes         = modes;
        this.activity      = activity;
    }
}
