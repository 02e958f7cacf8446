/*
 * Handles clicks on the exit dialog: every click dismisses it and finishes TaskActivity, and any
 * button except the negative one then turns off the CTA reminder, restarts the activity with its
 * own intent, asks the widget to refresh, stores the never-remind choice and schedules a CDN
 * check.
 */
package com.teltario.task.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;

import com.teltario.task.R;
import com.teltario.task.cdn.CdnUtils;
import com.teltario.task.utility.AsusDeviceUtils;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.widget.TaskAppWidgetProvider;

final class ExitDialogClickListener implements DialogInterface.OnClickListener {

    final TaskActivity mTaskActivity;

    ExitDialogClickListener(TaskActivity activity) {
        mTaskActivity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        mTaskActivity.finish();
        // The negative button only exits; every other button goes on to restart.
        if (which != DialogInterface.BUTTON_NEGATIVE) {
            AsusDeviceUtils.disableCtaRemind(false);
            mTaskActivity.startActivity(mTaskActivity.getIntent());
            mTaskActivity.sendBroadcast(new Intent(TaskAppWidgetProvider.getWidgetUpdateAction()));
            // The checkbox is looked up in the dialog's own layout, so the dialog must be an
            // AlertDialog that contains checkBoxNeverRemind.
            final CheckBox neverRemind = (CheckBox) ((AlertDialog) dialog)
                    .findViewById(R.id.checkBoxNeverRemind);
            if (neverRemind.isChecked()) {
                PreferenceHelper.putBoolean(mTaskActivity, "cta_dialog_remind", false);
            }
            // The check is scheduled one minute ahead: 60000 ms added to the current time.
            CdnUtils.scheduleCdnCheck(mTaskActivity, System.currentTimeMillis() + 60000L);
        }
    }
}
