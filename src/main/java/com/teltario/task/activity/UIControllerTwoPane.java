/*
 * Two-pane version of the task screen's UI controller, with no drawer. The action bar always shows
 * home and the custom view, and it adds the up caret only in search mode. Tapping the title
 * container opens the task-type dropdown. Picking a folder or filter sets the action bar title
 * from the side menu fragment's current selection.
 */
package com.teltario.task.activity;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.View;

public class UIControllerTwoPane extends UIControllerBase {

    public UIControllerTwoPane(TaskActivity ta) {
        super(ta);
    }

    @Override
    void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initActionBar();
    }

    @Override
    protected int getDisplayOption() {
        int displayOption = ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM;
        if (mIsSearchMode) {
            // Outside search no up caret is shown.
            displayOption |= ActionBar.DISPLAY_HOME_AS_UP;
        }
        return displayOption;
    }

    private void initActionBar() {
        final TaskTypeAdapter mTaskTypeAdapter = new TaskTypeAdapter(
                mActivity,
                mTaskTypeData.toArray(new String[mTaskTypeData.size()])
        );

        mTaskTypeDropdownPopup.setAdapter(mTaskTypeAdapter);

        mActionBarTitleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty task-type list leaves the tap with no effect.
                if (mTaskTypeAdapter.getCount() > 0) {
                    mTaskTypeDropdownPopup.show();
                }
            }
        });
    }


    @Override
    protected void setSearchMode(boolean enable) {
        super.setSearchMode(enable);
    }

    @Override
    public void onFolderSelected(long accountId, long folderId, Boolean isNeedCloseDrawer) {
        super.onFolderSelected(accountId, folderId, isNeedCloseDrawer);
        // The title is read after the base handling, so it reflects the item just selected.
        setActionbarTitle(
                mSideMenuFragment.getSelectedItemName(),
                mSideMenuFragment.getSelectedItemNameStringID()
        );
    }

    @Override
    public void onFilterSelected(long filterId, Boolean isNeedCloseDrawer) {
        super.onFilterSelected(filterId, isNeedCloseDrawer);
        setActionbarTitle(mSideMenuFragment.getSelectedItemName(),
                mSideMenuFragment.getSelectedItemNameStringID());
    }
}
