// Stand-in for the theme colour variant of the AOSP colour picker dialog
// (com.android.colorpicker, not on Maven Central): the swatch grid plus a button that asks for
// the default colour.
package com.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class ThemeColorPickerDialog extends ColorPickerDialog {

    public interface DefaultButtonListener {
        void onDefaultButtonClick();
    }

    private DefaultButtonListener mDefaultButtonListener;

    public static ThemeColorPickerDialog newInstance(int titleResId, int[] colors,
            int selectedColor, int columns, int size) {
        ThemeColorPickerDialog dialog = new ThemeColorPickerDialog();
        dialog.setArguments(makeArguments(titleResId, colors, selectedColor, columns, size));
        return dialog;
    }

    public void setDefaultButtonListener(DefaultButtonListener listener) {
        mDefaultButtonListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = buildDialog();
        builder.setNeutralButton(com.teltario.task.R.string.color_picker_default_button,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mDefaultButtonListener != null) {
                            mDefaultButtonListener.onDefaultButtonClick();
                        }
                    }
                });
        return builder.create();
    }
}
