// Stand-in for the AOSP colour picker's ColorPickerDialog (com.android.colorpicker, not on Maven
// Central): a dialog showing a grid of ColorPickerSwatch views; tapping one reports the colour and
// closes the dialog.
package com.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.GridLayout;

public class ColorPickerDialog extends DialogFragment
        implements ColorPickerSwatch.OnColorSelectedListener {

    public static final int SIZE_LARGE = 1;
    public static final int SIZE_SMALL = 2;

    protected static final String KEY_TITLE_ID = "title_id";
    protected static final String KEY_COLORS = "colors";
    protected static final String KEY_SELECTED_COLOR = "selected_color";
    protected static final String KEY_COLUMNS = "columns";
    protected static final String KEY_SIZE = "size";

    protected int mSelectedColor;
    protected ColorPickerSwatch.OnColorSelectedListener mListener;

    protected static Bundle makeArguments(int titleResId, int[] colors, int selectedColor,
            int columns, int size) {
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_ID, titleResId);
        args.putIntArray(KEY_COLORS, colors);
        args.putInt(KEY_SELECTED_COLOR, selectedColor);
        args.putInt(KEY_COLUMNS, columns);
        args.putInt(KEY_SIZE, size);
        return args;
    }

    public void setOnColorSelectedListener(ColorPickerSwatch.OnColorSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSelectedColor = savedInstanceState != null
                ? savedInstanceState.getInt(KEY_SELECTED_COLOR)
                : getArguments().getInt(KEY_SELECTED_COLOR);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_SELECTED_COLOR, mSelectedColor);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog().create();
    }

    /** The builder with the swatch grid and the title; subclasses add buttons. */
    protected AlertDialog.Builder buildDialog() {
        Bundle args = getArguments();
        int[] colors = args.getIntArray(KEY_COLORS);
        float density = getActivity().getResources().getDisplayMetrics().density;
        int swatch = Math.round((args.getInt(KEY_SIZE, SIZE_SMALL) == SIZE_LARGE ? 64 : 48) * density);
        int margin = Math.round(4 * density);

        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(Math.max(1, args.getInt(KEY_COLUMNS, 4)));
        grid.setPadding(margin * 4, margin * 4, margin * 4, margin * 4);
        if (colors != null) {
            for (int color : colors) {
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = swatch;
                lp.height = swatch;
                lp.setMargins(margin, margin, margin, margin);
                grid.addView(new ColorPickerSwatch(getActivity(), color, color == mSelectedColor,
                        this), lp);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(grid);
        int titleResId = args.getInt(KEY_TITLE_ID);
        if (titleResId != 0) {
            builder.setTitle(titleResId);
        }
        return builder;
    }

    @Override
    public void onColorSelected(int color) {
        mSelectedColor = color;
        if (mListener != null) {
            mListener.onColorSelected(color);
        }
        // Unlike AOSP, a target fragment that implements the listener is not notified of the
        // chosen colour.
        dismiss();
    }
}
