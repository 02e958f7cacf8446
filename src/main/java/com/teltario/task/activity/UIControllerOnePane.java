/*
 * One-pane version of the task screen's UI controller, which keeps the side menu in a drawer that
 * slides out from the start edge. onActivityCreated builds the drawer toggle before the base setup
 * runs and sets up the action bar after it. When the drawer opens or closes, the toggle turns the
 * title container off or on and rebuilds the options menu. onPrepareOptionsMenu then hides every
 * item while the drawer is open. Search mode locks the drawer closed, detaches its listener and
 * swaps the drawer indicator for the plain up caret.
 */
package com.teltario.task.activity;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.teltario.commonui.colorful.ColorfulLinearLayout;
import com.teltario.commonui.drawerlayout.ActionBarDrawerToggle;
import com.teltario.commonui.drawerlayout.DrawerLayout;
import com.teltario.task.R;

public class UIControllerOnePane extends UIControllerBase {
    private ColorfulLinearLayout mColorfulLinearLayout;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    public UIControllerOnePane(TaskActivity ta) {
        super(ta);
    }

    @Override
    void onActivityCreated(Bundle savedInstanceState) {
        // This layout is only kept so it can be handed to the drawer in attachActivity.
        mColorfulLinearLayout = (ColorfulLinearLayout)
                mActivity.findViewById(R.id.colorful_layout);
        mDrawerLayout = (DrawerLayout) mActivity.findViewById(R.id.drawer_layout);
        mDrawerLayout.setDrawerShadow(
                R.drawable.drawer_shadow,
                Gravity.START);
        // The anonymous subclass keeps the toggle's own drawer handling and adds side effects on
        // the title container and the menu.
        mDrawerToggle = new ActionBarDrawerToggle(
                mActivity,                  /* host Activity */
                mDrawerLayout,                    /* DrawerLayout object */
                R.drawable.asus_ic_drawer,             /* nav drawer image to replace 'Up' caret */
                R.string.drawer_open,              /* "open drawer" description for accessibility */
                R.string.drawer_close             /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View view) {
                // The title container opens the task-type dropdown, so turning it off while the
                // drawer is open keeps the dropdown and the drawer from showing together.
                mActionBarTitleContainer.setEnabled(true);
                mActivity.invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                mActionBarTitleContainer.setEnabled(false);
                mActivity.invalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }


        };
        // onPrepareOptionsMenu registers this listener again or removes it on each menu rebuild,
        // depending on search mode.
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // getDisplayOption uses mDrawerToggle, so the toggle has to exist before the base setup or
        // any other caller reaches it.
        super.onActivityCreated(savedInstanceState);
        initActionBar();

        // The colour value is passed through unchanged to the drawer together with the layout.
        mDrawerLayout.attachActivity(mActivity,
                mColorfulLinearLayout, 0xff493c56);
    }

    @Override
    protected void setSearchMode(boolean enable) {
        super.setSearchMode(enable);
        if (enable) {
            // While searching, the drawer can't be swiped or toggled open.
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    private void initActionBar() {
        mActionBar.setHomeButtonEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        // The built-in title stays hidden because the clickable title container shows the title
        // instead.
        mActionBar.setDisplayShowTitleEnabled(false);

        // toArray copies the task-type list as it is now, so the adapter does not see later
        // changes to mTaskTypeData.
        TaskTypeAdapter mTaskTypeAdapter = new TaskTypeAdapter(
                mActivity,
                mTaskTypeData.toArray(new String[mTaskTypeData.size()])
        );

        mTaskTypeDropdownPopup.setAdapter(mTaskTypeAdapter);

        mActionBarTitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no task types the click does nothing.
                if (mTaskTypeAdapter.getCount() > 0) {
                    // The drawer is closed first so the dropdown never opens on top of it.
                    if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                        closeDrawer();
                    }
                    mTaskTypeDropdownPopup.show();
                }
            }
        });
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!mIsSearchMode) {
            // Outside search the listener is attached again here, which undoes the null set in the
            // search branch once search ends.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            boolean drawerOpen = mDrawerLayout.isDrawerOpen(Gravity.START);
            final int size = menu.size();
            for (int i = 0; i < size; ++i) {
                // Every item is hidden while the drawer is open and shown again when it closes,
                // since the drawer callbacks call invalidateOptionsMenu.
                menu.getItem(i).setVisible(!drawerOpen);
            }
            return true;
        } else {
            // Removing the listener keeps drawer events from turning the title container off or
            // rebuilding the menu during search.
            mDrawerLayout.setDrawerListener(null);
            return super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!mIsSearchMode) {
            // The toggle consumes the home button to open or close the drawer; in search mode the
            // home click goes to the base controller instead.
            if (mDrawerToggle.onOptionsItemSelected(item)) return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Pass any configuration change to the drawer toggles
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onAccountVisibilityChanged(long accountId, long folderId) {
        super.onAccountVisibilityChanged(accountId, folderId);
    }

    @Override
    public void onFolderSelected(long accountId, long folderId, Boolean isNeedCloseDrawer) {
        super.onFolderSelected(accountId, folderId, isNeedCloseDrawer);
        // isNeedCloseDrawer is unboxed here, so callers must not pass null.
        if (isNeedCloseDrawer) {
            closeDrawer();
        }
    }

    @Override
    public void onFilterSelected(long filterId, Boolean isNeedCloseDrawer) {
        super.onFilterSelected(filterId, isNeedCloseDrawer);
        if (isNeedCloseDrawer) {
            closeDrawer();
        }
    }

    @Override
    protected int getDisplayOption() {
        int displayOption = ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_CUSTOM;
        mActionBar.setHomeButtonEnabled(true);
        // Home-as-up is always set, so this decides what the home area shows: the drawer indicator
        // normally, the up caret in search mode.
        mDrawerToggle.setDrawerIndicatorEnabled(!mIsSearchMode);
        return displayOption;
    }

    private void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.START);
    }
}
