/*
 * Closes the tutorial when its skip or done label is tapped, after recording the user's choice.
 * When checkVzwSku() holds and the "com.teltario.vzwhelp" package is enabled, the checkbox state
 * is written as TIP_STATUS through that package's content provider. Otherwise the
 * is_tutorial_display preference is set to false.
 */
package com.teltario.task.tutorial;

import android.content.ContentValues;
import android.net.Uri;
import android.view.View;

import com.teltario.task.utility.AsusDeviceUtils;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskUtils;

final class SkipClickListener implements View.OnClickListener {
    final TutorialActivity activity;

    SkipClickListener(TutorialActivity tutorialActivity) {
        this.activity = tutorialActivity;
    }

    @Override
    public final void onClick(View v) {
        int checked = 0;
        if (AsusDeviceUtils.checkVzwSku() && TaskUtils.isPackageEnabled(this.activity, "com.teltario.vzwhelp")) {
            Uri uri = Uri.parse("content://com.teltario.vzwhelp/tipSettings/" + this.activity.getPackageName());
            ContentValues contentValues = new ContentValues();
            if (this.activity.verizonCheckBox.isChecked()) {
                checked = 1;
            }
            // TIP_STATUS is the inverse of the box: checked gives 1 ^ 1 = 0, unchecked gives 0 ^ 1
            // = 1.
            contentValues.put("TIP_STATUS", Integer.valueOf(checked ^ 1));
            this.activity.getContentResolver().update(uri, contentValues, null, null);
        } else {
            // In this branch the checkbox state is not recorded.
            PreferenceHelper.putBoolean(this.activity.getApplicationContext(), "is_tutorial_display", false);
        }
        this.activity.finish();
    }
}
