// Stand-in for the AOSP colour picker's ColorPickerSwatch (com.android.colorpicker, not on Maven
// Central): one round colour swatch, ringed when it is the selected colour, that reports its
// colour when tapped.
package com.android.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class ColorPickerSwatch extends View implements View.OnClickListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final int mColor;
    private final OnColorSelectedListener mOnColorSelectedListener;

    public ColorPickerSwatch(Context context, int color, boolean checked,
            OnColorSelectedListener listener) {
        super(context);
        mColor = color;
        mOnColorSelectedListener = listener;
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(color);
        // The selected swatch gets a dark ring here, where AOSP overlays a check mark image.
        if (checked) {
            circle.setStroke(Math.round(4 * context.getResources().getDisplayMetrics().density),
                    Color.DKGRAY);
        }
        setBackground(circle);
        setSelected(checked);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mOnColorSelectedListener != null) {
            mOnColorSelectedListener.onColorSelected(mColor);
        }
    }
}
