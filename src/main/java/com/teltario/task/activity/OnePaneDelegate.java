/*
 * Runs the task screen in single-pane form, where folders and accounts are chosen from a side
 * drawer. onActivityCreated wires the drawer and its OnePaneDrawerToggle and sets up the status
 * and action bar coloring. From then on, search mode locks the drawer, disables its indicator and
 * detaches its listener, and folder or account picks can close it. The toggle invalidates the
 * options menu on open and close, and onPrepareOptionsMenu hides every menu item while the drawer
 * is open.
 */
package com.teltario.task.activity;

import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.teltario.commonui.colorful.ColorfulLinearLayout;
import com.teltario.commonui.drawerlayout.DrawerLayout;
import com.teltario.commonui.drawerlayout.DrawerToggle;
import com.teltario.task.R;
import com.teltario.task.utility.AsusDeviceUtils;
import com.teltario.task.utility.StatusBarLayoutHelper;

public final class OnePaneDelegate extends TaskActivityController {
    private DrawerLayout drawerLayout;
    private DrawerToggle drawerToggle;
    
    public OnePaneDelegate(TaskActivity activity) {
        super(activity);
    }

    @Override
    final void onActivityCreated(Bundle savedInstanceState) {
        // Both fields must be set before any override here runs, since getDisplayOptions,
        // onPrepareOptionsMenu, onSetupComplete and the drawer calls use them without null checks.
        this.drawerLayout = ((DrawerLayout)this.activity.findViewById(R.id.drawer_layout));
        this.drawerToggle = new OnePaneDrawerToggle(this, this.activity, this.drawerLayout,  R.drawable.asus_ic_drawer, R.string.drawer_open, R.string.drawer_close);
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        super.onActivityCreated(savedInstanceState);
        this.actionBar.setHomeButtonEnabled(true);
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setDisplayShowTitleEnabled(false);
        ColorfulLinearLayout layout = (ColorfulLinearLayout)this.activity.findViewById(R.id.colorful_layout);
        // Three cases: with a translucent status bar the colorful layout shows the theme color;
        // otherwise, when the device check passes, the same coloring is applied and the
        // translucent flag is set here; all other devices get a plain action bar color with the
        // colorful backgrounds hidden.
        if(StatusBarLayoutHelper.isTranslucentStatusBar(this.activity)) {
            layout.setStatusBarBackgroundColor(this.mThemeColor);
            this.drawerLayout.setupColorfulLayout(this.activity, layout, this.mThemeColor);
        } else {
           if(AsusDeviceUtils.checkAsusDevice()) {
             layout.setStatusBarBackgroundColor(this.mThemeColor);
             this.drawerLayout.setupColorfulLayout(this.activity, layout, this.mThemeColor);
             // translucent status bar
             this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
           } else {
              this.actionBar.setBackgroundDrawable(new ColorDrawable(ActivityCompat.getColor(this.activity, R.color.actionbar_background_color)));
              layout.setActionBarBackgroundVisibility(View.GONE);
              layout.setStatusBarBackgroundVisibility(View.GONE);
              this.drawerLayout.setupDefaultLayout(this.activity);
           }
        }
    }

    @Override
    protected final void setSearchMode(boolean value) {
        super.setSearchMode(value);
        DrawerLayout drawerLayout = this.drawerLayout;
        // The drawer is locked closed while searching and unlocked otherwise.
        int lockMode = DrawerLayout.LOCK_MODE_UNLOCKED;
        if(value) {
        	lockMode = DrawerLayout.LOCK_MODE_LOCKED_CLOSED;
        }
        drawerLayout.setDrawerLockMode(lockMode);
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        boolean result;
        // While searching, the drawer listener is removed so that opening or closing cannot
        // invalidate the menu, and the base class prepares the menu.
        if(this.searchMode) {
            this.drawerLayout.setDrawerListener(null);
            result = super.onPrepareOptionsMenu(menu);
        } else {
            this.drawerLayout.setDrawerListener(this.drawerToggle);
            boolean opened = this.drawerLayout.isDrawerOpen(Gravity.START);
            // Outside search, every item is hidden while the start drawer is open and shown while
            // it is closed; for example, an open drawer with three items leaves all three
            // invisible, and true is returned either way.
            for(int i = 0; i < menu.size(); i++) {
                boolean visible = false;
                if(!opened) {
                  visible = true;
                }
                menu.getItem(i).setVisible(visible);
            }
            result = true;
        }
        return result;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {	
    	// Runs on every item selection, before the toggle or the base class sees the item.
    	this.scrollListToTop();
        boolean result;
        // The toggle gets the item only outside search, which matches its indicator being disabled
        // during search.
        if(!this.searchMode && this.drawerToggle.onOptionsItemSelected(item)) {
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    protected final void onSetupComplete() {
        // Brings the drawer indicator in line with the drawer's current open or closed state.
        this.drawerToggle.syncState();
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        this.drawerToggle.refreshConfiguration();
    }

    @Override
    public final void onFolderSelected(long accountId, long mailboxId, boolean close) {
        super.onFolderSelected(accountId, mailboxId, close);
        // The drawer closes only when the caller asks for it; the base class handles the selection
        // itself first.
        if(close) {
          this.closeDrawer();
        }
    }

    @Override
    public final void onAccountSelected(long filterType, boolean close) {
        super.onAccountSelected(filterType, close);
        if(close) {
          this.closeDrawer();
        }
    }

    @Override
    public final int getLayoutId() {
        return R.layout.task_activity_one_pane;
    }

    @Override
    protected final int getDisplayOptions() {
    	// This also enables the home button and shows the drawer indicator only outside search. It
    	// returns the same options in both modes, unlike TwoPaneDelegate.
    	this.actionBar.setHomeButtonEnabled(true);
        this.drawerToggle.setDrawerIndicatorEnabled(!this.searchMode);
        return ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME;
    }

    private void closeDrawer() {
        this.drawerLayout.closeDrawer(Gravity.START);
    }
}
