/*
 * A ViewPager whose paging by touch can be switched off. While swipeable is false, both touch
 * hooks return false without calling ViewPager, so drags don't turn pages. Both constructors start
 * it swipeable.
 */
package com.teltario.task.activity;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeControllableViewPager extends ViewPager {
    private boolean swipeable;

    public SwipeControllableViewPager(Context context) {
        super(context);
        swipeable = true;
    }

    public SwipeControllableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeable = true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return swipeable && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return swipeable && super.onTouchEvent(event);
    }

    public void setSwipeable(boolean swipeable) {
        this.swipeable = swipeable;
    }
}
