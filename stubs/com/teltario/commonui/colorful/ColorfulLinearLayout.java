// Stand-in for the maker's commonui ColorfulLinearLayout (com.teltario.commonui.colorful): a
// LinearLayout that colours the status bar (through the window) and the action bar behind it.
package com.teltario.commonui.colorful;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ColorfulLinearLayout extends LinearLayout {
    private int mStatusBarColor = Color.TRANSPARENT;
    private boolean mColorSet;
    private int mStatusBarVisibility = View.VISIBLE;
    private int mActionBarVisibility = View.VISIBLE;

    public ColorfulLinearLayout(Context context) {
        super(context);
    }

    public ColorfulLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatusBarBackgroundColor(int color) {
        mStatusBarColor = color;
        mColorSet = true;
        apply();
    }

    public void setStatusBarBackgroundVisibility(int visibility) {
        mStatusBarVisibility = visibility;
        apply();
    }

    public void setActionBarBackgroundVisibility(int visibility) {
        mActionBarVisibility = visibility;
        apply();
    }

    private void apply() {
        if (!mColorSet || !(getContext() instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) getContext();
        if (mStatusBarVisibility == View.VISIBLE) {
            activity.getWindow().setStatusBarColor(mStatusBarColor);
        }
        if (mActionBarVisibility == View.VISIBLE && activity.getActionBar() != null) {
            activity.getActionBar().setBackgroundDrawable(new ColorDrawable(mStatusBarColor));
        }
    }
}
