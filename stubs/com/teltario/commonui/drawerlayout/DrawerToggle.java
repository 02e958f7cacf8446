// Stand-in for the maker's commonui DrawerToggle (com.teltario.commonui.drawerlayout.DrawerToggle):
// the support library's ActionBarDrawerToggle, with onOpened/onClosed hooks and refreshConfiguration.
package com.teltario.commonui.drawerlayout;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.view.View;

public class DrawerToggle extends ActionBarDrawerToggle {
    private final Activity mActivity;

    public DrawerToggle(Activity activity, DrawerLayout layout, int iconRes, int openRes, int closeRes) {
        super(activity, layout, iconRes, openRes, closeRes);
        mActivity = activity;
    }

    public void onOpened() {
    }

    public void onClosed() {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        onOpened();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        onClosed();
    }

    public void refreshConfiguration() {
        onConfigurationChanged(mActivity.getResources().getConfiguration());
    }
}
