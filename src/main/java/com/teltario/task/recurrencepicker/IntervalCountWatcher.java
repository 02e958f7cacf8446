/*
 * Watches the end-count field, which the base class clamps to 1 through 730 with 5 as the default.
 * Each new value is stored as the model's endCount, and the dialog is then refreshed.
 */
package com.teltario.task.recurrencepicker;

final class IntervalCountWatcher extends RangeTextWatcher {
    final RecurrencePicker picker;

    IntervalCountWatcher(RecurrencePicker recurrencePicker, int min, int max, int defaultVal) {
        super(recurrencePicker, 1, 5, 730);
        picker = recurrencePicker;
    }

    @Override
    void onValueChanged(int value) {
        if (picker.mModel.endCount != value) {
            picker.mModel.endCount = value;
            picker.updateDialog();
            picker.mView.requestLayout();
        }
    }
}
