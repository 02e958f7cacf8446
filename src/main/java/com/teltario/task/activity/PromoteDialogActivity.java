/*
 * Shows a title-less promotion dialog and clears the "show_zen_ui_dialog" preference as soon as it
 * is created. onCreate wires both buttons to this activity as their click listener, and onClick
 * tells them apart by view id. The close button just finishes the activity, while the promote
 * button records a tracking event, sets an entry point, launches the promoted app and then
 * finishes.
 */
package com.teltario.task.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import com.teltario.task.R;
import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.analytic.TrackerManager.TrackerName;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskUtils;
import com.teltario.updatesdk.ZenUiFamily;

public class PromoteDialogActivity extends Activity implements View.OnClickListener {
    private ImageButton closeButton;
    private Button promoteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ud_sdk_promote_dialog);
        closeButton = (ImageButton) findViewById(R.id.ud_sdk_promote_dialog_close_button);
        closeButton.setOnClickListener(this);
        promoteButton = (Button) findViewById(R.id.ud_sdk_promote_dialog_button);
        promoteButton.setOnClickListener(this);

        // The promotion dialog is shown only once
        PreferenceHelper.putBoolean(this, "show_zen_ui_dialog", false);
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this single listener, so the view id decides the action.
        switch(v.getId()) {
            case R.id.ud_sdk_promote_dialog_close_button:
                finish();
                break;
            case R.id.ud_sdk_promote_dialog_button:
                TrackerManager.sendEvent(this, TrackerName.TRACKER_ZEN_UI_FAMILY,
                        "zen UI family click", "click from dialog", "no label", 0L);
                // This is set before the launch call, so the entry point is already in place when
                // launchZenUiFamily runs.
                ZenUiFamily.setEntryPoint("entry dialog");
                TaskUtils.launchZenUiFamily(this);
                // Finishing after the launch keeps the dialog from staying in the back stack.
                finish();
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }

    }
}
