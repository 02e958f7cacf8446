/*
 * Watches the interval field and copies each accepted value into the picker's model. The range
 * handed to RangeTextWatcher is always 1, 1 and 99, whatever arguments are given.
 */
package com.teltario.task.recurrencepicker;

/**
 * intervalEdit text watcher.
 */
final class IntervalPicker extends RangeTextWatcher {

    final RecurrencePicker picker;

    /**
     * 
     * @param picker
     *            the picker
     */
    IntervalPicker(RecurrencePicker picker, int minValue, int mediumValue, int maxValue) {
        super(picker, 1, 1, 99);
        this.picker = picker;
    }

    @Override
    final void onValueChanged(int val) {
        // Nothing is written while selectedField is -1 or the field is empty, so clearing the text
        // keeps the previous interval.
        if (picker.selectedField != -1) {
            if (picker.intervalEdit.getText().toString().length() > 0) {
                picker.mModel.interval = val;
                picker.updateIntervalDisplay();
                picker.intervalEdit.requestLayout();
            }
        }
    }
}
