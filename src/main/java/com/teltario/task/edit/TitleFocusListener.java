/*
 * Focus listener on the title field that asks the window to show the soft keyboard when the title
 * gains focus.
 */
package com.teltario.task.edit;

import android.view.View;
import android.view.WindowManager;

/**
 * Brings up the keyboard while the title has the focus.
 */
final class TitleFocusListener implements View.OnFocusChangeListener {
    final EditTaskActivity activity;

    TitleFocusListener(EditTaskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus changes nothing, so the input mode set on gaining focus stays in place.
        if (hasFocus) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }
}
