/*
 * On tap, it logs a quick-add "sms later" analytics event, starts a phone contact pick with
 * request code 201, toggles the floating menu and shows a short toast.
 */
package com.teltario.task.activity;

import android.view.View;
import android.widget.Toast;

import com.teltario.task.R;
import com.teltario.task.analytic.TrackerManager;

final class QuickAddSmsListener implements View.OnClickListener {
    final QuickAddController controller;

    QuickAddSmsListener(QuickAddController controller) {
        this.controller = controller;
    }

    public final void onClick(View view)
    {
        TrackerManager.sendEvent(controller.mActivity, TrackerManager.TrackerName.TRACKER_QUICK_ADD, "quick add", "sms later", "no label", Long.valueOf(0L));
        // 201 sets this pick's result apart from the call-later flow's 200.
        QuickAddController.pickPhoneContact(controller, 201);
        controller.toggleFloatingMenu();
        Toast.makeText(controller.mActivity, R.string.quick_add_toast_sms_later, Toast.LENGTH_SHORT).show();
    }
}
