package com.teltario.task.settings;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.preference.Preference;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.view.View;

import com.android.colorpicker.ColorPickerSwatch;
import com.android.colorpicker.ThemeColorPickerDialog;
import com.teltario.task.R;
import com.teltario.task.utility.TaskUtils;

/**
 * Preference class that encapsulates
 * {@link Color} picker which has
 * new UI for Task
 **/
public class ColorPickerPreference extends Preference implements
        ColorPickerSwatch.OnColorSelectedListener,
        ThemeColorPickerDialog.DefaultButtonListener {

    /**
     * Number of columns for color picker
     **/
    private static final int NUM_COLUMNS = 4;

    /**
     * Tag for finding the color picker dialog in the {@link FragmentManager}
     **/
    private static final String FRAG_TAG_COLOR_PICKER = "color_picker_fragment_tag";

    /**
     * {@link Color} selected by user
     **/
    private int mColor;

    /**
     * {@link Color} palette to choose from
     **/
    private int[] mColors;

    /**
     * Listener for selected color
     **/
    private ColorSelectedListener mColorSelectedListener;

    /**
     * Whether task is in a tablet
     **/
    private boolean mIsTablet;

    /**
     * Callback for when a color is selected.
     **/
    public interface ColorSelectedListener {

        /**
         * Sets selected color returned by color picker to target object.
         **/
        public void setSelectedColor(int color);
    }

    /**
     * Every constructor ends in init.
     */
    public ColorPickerPreference(Context context) {
        super(context);
        init(context);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Reconnects to a dialog still held under the tag, e.g. after recreation, so a selection still
     * reaches this preference. This needs an Activity context.
     */
    private void init(Context context) {
        setTitle(R.string.color_picker_default_title);
        setWidgetLayoutResource(R.layout.color_picker_preference);
        if(context instanceof Activity) {
            ThemeColorPickerDialog fragment = (ThemeColorPickerDialog) ((Activity) context)
                    .getFragmentManager()
                    .findFragmentByTag(FRAG_TAG_COLOR_PICKER);
            if(fragment != null) {
                fragment.setOnColorSelectedListener(this);
                fragment.setDefaultButtonListener(this);
            }
        }
    }

    /**
     * To inflate this layout and bind color to layout on screen
     **/
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        final View colorView = view.findViewById(R.id.color);
        // Paints the swatch with mColor. notifyChanged in setColor causes this rebind.
        colorView.setBackgroundColor(mColor);
    }

    @Override
    protected void onClick() {
        super.onClick();
        // The last argument is 1 on large screens and 2 otherwise. It stays 2 until
        // setConfiguration is called, and mColors is whatever setColorPalette last set.
        ThemeColorPickerDialog fragment = ThemeColorPickerDialog.newInstance(getTitleRes(),
                mColors, mColor, NUM_COLUMNS,
                mIsTablet ? 1 : 2);
        fragment.setOnColorSelectedListener(this);
        fragment.setDefaultButtonListener(this);
        // The context must be an Activity, or this cast throws ClassCastException.
        fragment.show(((Activity) getContext()).getFragmentManager(), FRAG_TAG_COLOR_PICKER);
    }

    /**
     * To set value of {@link Color}
     * selected by user and pass it to the listener
     **/
    @Override
    public void onColorSelected(int color) {
        // The listener is told only about a real change. Picking the current color does nothing.
        if(mColor != color) {
            setColor(color);
            if(mColorSelectedListener != null)
                mColorSelectedListener.setSelectedColor(color);
        }
    }

    @Override
    public void onDefaultButtonClick() {
        // The default button takes the same path, so the listener fires only if the theme color
        // differs from the current one.
        onColorSelected(ActivityCompat.getColor(getContext(), R.color.theme_color));
    }

    /**
     * To set Listener for getting {@link Color}
     * value selected by user to object intended to
     **/
    public void setColorSelectedListener(ColorSelectedListener colorSelectedListener) {
        mColorSelectedListener = colorSelectedListener;
    }

    /**
     * To set pallet for the ColorPicker
     **/
    public void setColorPalette(int[] colors) {
        mColors = colors;
    }

    /**
     * To set custom color and refresh the child view accordingly if the custom color is
     * different from current color
     **/
    public void setColor(int color) {
        // A value of -1 is never stored. Equal values skip notifyChanged, so the view rebinds only
        // on change.
        if(color != -1 && color != mColor) {
            mColor = color;
            notifyChanged();
        }
    }

    /**
     * Get the current color.
     *
     * @return the current color.
     */
    public int getColor() {
        return mColor;
    }

    /**
     * For supporting multi-screen, will choose dialog based on screen size
     **/
    public void setConfiguration(Resources resources) {
        // Must run before onClick for the dialog layout to match the screen size.
        mIsTablet = TaskUtils.isLargeScreen(resources);
    }
}
