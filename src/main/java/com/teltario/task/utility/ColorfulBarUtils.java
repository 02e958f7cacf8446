/*
 * Sizes and colours a TextView so it spans the translucent status bar plus the action bar, and
 * inflates layouts into the activity's colorful_bar container. When the platform lacks the
 * windowTranslucentStatus attribute, the view is hidden instead.
 */
package com.teltario.task.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.task.R;

public class ColorfulBarUtils {
    private static String TAG = "ColorfulBarUtils";

    // Whether the platform defines the windowTranslucentStatus attribute.
    public static boolean supportWindowTranslucentStatus(Context context)
    {
        // getIdentifier returns 0 when the framework resources define no attribute with this name.
        return (0 != context.getResources().getIdentifier("windowTranslucentStatus", "attr", "android"));
    }

    public static void inflateOriginalLayout(Activity activity, LayoutInflater inflater, int layoutId)
    {
        // The colorful_bar container must already be in the activity's view hierarchy, because the
        // inflated layout is attached to it as parent.
        inflater.inflate(layoutId, (LinearLayout)activity.findViewById(R.id.colorful_bar));
    }

    public static void updateColorfulTextView(Activity activity, Drawable backgroundRes, TextView colorfulView)
    {
        if (colorfulView == null) {
            Log.e(TAG, "can not get colorful view");
        } else if(supportWindowTranslucentStatus(activity)){
            // Combined height in pixels, e.g. a 75 px status bar and a 168 px action bar give a
            // 243 px view.
            int statusBarHeight = getStatusBarHeight(activity);
            int actionBarHeight = getActionBarHeight(activity);
            colorfulView.setHeight(statusBarHeight + actionBarHeight);
            colorfulView.setBackground(backgroundRes);
        }
        else{
            colorfulView.setVisibility(View.GONE);
        }
    }

    private static int getStatusBarHeight(Activity activity)
    {
        final Display display = activity.getWindowManager().getDefaultDisplay();
        int statusBarHeight = 0;
        // Only the default display, or an unknown one, uses the system status bar height; any
        // other display counts 0.
        if(display == null || display.getDisplayId() == Display.DEFAULT_DISPLAY){
            final int resourceId = activity.getResources().getIdentifier(
                    "status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
            }
        }

        return statusBarHeight;
    }

    private static int getActionBarHeight(Activity activity){
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize attribute to its dimension resource, then converts
        // that to pixels.
        activity.getBaseContext().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
        return activity.getResources().getDimensionPixelSize(tv.resourceId);
    }
}
