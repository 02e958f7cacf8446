/*
 * A row layout that, on each measure pass, gives WeekButton a suggested width of one seventh of
 * the offered width. For example, 700 px yields 100 px per button.
 */
package com.teltario.task.recurrencepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LinearLayoutWithMaxWidth extends LinearLayout {

    public LinearLayoutWithMaxWidth(Context context) {
        super(context);
    }

    public LinearLayoutWithMaxWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearLayoutWithMaxWidth(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is set before super.onMeasure so the child buttons are measured with the new width
        // in the same pass.
        WeekButton.setSuggestedWidth(View.MeasureSpec.getSize(widthMeasureSpec) / 7);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
