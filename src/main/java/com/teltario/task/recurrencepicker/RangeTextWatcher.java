/*
 * Text watcher that turns a field's text into an integer kept within a range. It rewrites the
 * field when the text falls outside that range and hands each value to subclasses through
 * onValueChanged.
 */
package com.teltario.task.recurrencepicker;

import android.text.Editable;
import android.text.TextWatcher;

class RangeTextWatcher implements TextWatcher {
    final RecurrencePicker picker;
    private int defaultValue;
    private int maxValue;
    private int minValue;

    public RangeTextWatcher(RecurrencePicker recurrencePicker, int min, int defaultVal, int max) {
        picker = recurrencePicker;
        minValue = min;
        maxValue = max;
        defaultValue = defaultVal;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        boolean outsideOfRange = false;
        int value;

        try {
            if (s.length() == 0) {
                value = defaultValue;
            } else {
                value = Integer.parseInt(s.toString());
            }
        } catch (NumberFormatException e) {
            value = defaultValue;
        }

        if (value < minValue) {
            value = minValue;
            outsideOfRange = true;
        } else if (value > maxValue) {
            value = maxValue;
            outsideOfRange = true;
        }

        // With a range of 1 to 730, typing 0 becomes 1 and the field is rewritten to "1". That
        // rewrite fires this callback again, which finds 1 in range and stops.
        if (outsideOfRange) {
            s.clear();
            s.append(Integer.toString(value));
        }

        // The done button is refreshed on every edit, before onValueChanged runs.
        picker.mDoneButton.setEnabled(picker.canSave());

        onValueChanged(value);
    }

    void onValueChanged(int value) {
    }
}
