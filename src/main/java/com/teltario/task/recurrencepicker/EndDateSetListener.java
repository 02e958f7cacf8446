/*
 * Forwards a chosen year, zero-based month and day to RecurrencePicker.setEndDate, which writes
 * them into the model's end date and redraws the dialog.
 */
package com.teltario.task.recurrencepicker;

import com.teltario.commonui.datetimepicker.date.b;
import com.teltario.commonui.datetimepicker.date.f;

/**
 * Result of the end-date picker of the repeat dialog.
 */
final class EndDateSetListener implements f {
    final RecurrencePicker picker;

    EndDateSetListener(RecurrencePicker picker) {
        this.picker = picker;
    }

    @Override
    public void onDateSet(b dialog, int year, int monthOfYear, int dayOfMonth) {
        picker.setEndDate(year, monthOfYear, dayOfMonth);
    }
}
