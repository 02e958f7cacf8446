/*
 * Maps the repeat tick box onto the picker's model, storing 1 when checked and 0 when not. It then
 * tells the picker that the model changed.
 */
package com.teltario.task.recurrencepicker;

import android.widget.CompoundButton;

/**
 * tick box click listener.
 */
final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final RecurrencePicker picker;

    /**
     * @param picker the picker
     */
    CheckChangeListener(RecurrencePicker picker) {
        this.picker = picker;
    }
    @Override
    public final void onCheckedChanged(CompoundButton checkBoxView, boolean isChecked) {
        picker.mModel.recurrenceState = isChecked ? 1 : 0;
        picker.notifyModelChanged();
    }
}
