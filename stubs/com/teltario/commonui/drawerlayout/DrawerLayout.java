// Stand-in for the maker's commonui DrawerLayout (com.teltario.commonui.drawerlayout.DrawerLayout).
// The drawer itself is the support library's DrawerLayout; only the colour set-up calls are added.
package com.teltario.commonui.drawerlayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.teltario.commonui.colorful.ColorfulLinearLayout;

public class DrawerLayout extends android.support.v4.widget.DrawerLayout {
    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Status bar drawn in the theme colour behind the drawer and the colourful content layout. */
    public void setupColorfulLayout(Activity activity, ColorfulLinearLayout layout, int color) {
        setStatusBarBackgroundColor(color);
        layout.setStatusBarBackgroundColor(color);
    }

    /** Plain layout: no status bar colour of its own. */
    public void setupDefaultLayout(Activity activity) {
        setStatusBarBackgroundColor(Color.TRANSPARENT);
    }
}
