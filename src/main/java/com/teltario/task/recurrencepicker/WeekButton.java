/*
 * Caps the measured width of a week-day toggle at a value that every instance shares through a
 * static field. setSuggestedWidth only affects measures made after the call, and a width of zero
 * or less caps nothing.
 */
package com.teltario.task.recurrencepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

/**
 * Week-day toggle of the repeat dialog; its width is a seventh of the row (set by
 * LinearLayoutWithMaxWidth before it is measured).
 */
public class WeekButton extends ToggleButton {
    private static int suggestedWidth;

    public WeekButton(Context context) {
        super(context);
    }

    public WeekButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeekButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public static void setSuggestedWidth(int width) {
        suggestedWidth = width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The cap only narrows the button: one already narrower keeps its own width. The height
        // from the normal measure is kept either way.
        if (suggestedWidth > 0 && getMeasuredWidth() > suggestedWidth) {
            setMeasuredDimension(suggestedWidth, getMeasuredHeight());
        }
    }
}
