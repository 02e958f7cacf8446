// Stand-in for the account colour variant of the AOSP colour picker dialog
// (com.android.colorpicker, not on Maven Central): the swatch grid for one account; the chosen
// colour is reported together with that account's id.
package com.android.colorpicker;

import android.os.Bundle;

public class TaskColorPickerDialog extends ColorPickerDialog {

    public interface OnColorSelectedListener {
        void onColorSelected(long accountId, int color);
    }

    private static final String KEY_ACCOUNT_ID = "account_id";

    private OnColorSelectedListener mAccountListener;

    public static TaskColorPickerDialog newInstance(long accountId, int[] colors,
            int selectedColor, OnColorSelectedListener listener) {
        TaskColorPickerDialog dialog = new TaskColorPickerDialog();
        Bundle args = makeArguments(0, colors, selectedColor, 4, SIZE_SMALL);
        args.putLong(KEY_ACCOUNT_ID, accountId);
        dialog.setArguments(args);
        dialog.mAccountListener = listener;
        return dialog;
    }

    @Override
    public void onColorSelected(int color) {
        if (mAccountListener != null) {
            mAccountListener.onColorSelected(getArguments().getLong(KEY_ACCOUNT_ID), color);
        }
        super.onColorSelected(color);
    }
}
