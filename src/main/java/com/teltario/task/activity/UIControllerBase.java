/*
 * Runs the task screen's custom action bar, side menu, card list, search box and sync overlay on
 * behalf of a TaskActivity, which forwards its lifecycle and menu callbacks here.
 * onActivityCreated builds everything in a fixed order: task-type labels, action bar, fragments,
 * search view, then sync overlay. It then restores the saved title, selection, task type, sync
 * overlay and search mode, or applies defaults. Side-menu, dropdown and search events are turned
 * into calls on CardViewFragment, and folder, filter, task-type and account changes are ignored
 * while search mode is on. Search text is debounced on a background HandlerThread and applied back
 * on the UI thread. Subclasses supply the action bar display options.
 */
package com.teltario.task.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.teltario.pimcommon.AMAXReflector;
import com.teltario.task.R;
import com.teltario.task.SyncStatusView;
import com.teltario.task.cardview.CardSelectionInfo;
import com.teltario.task.cardview.CardViewFragment;
import com.teltario.task.edit.EditTaskActivity;
import com.teltario.task.settings.SettingActivity;
import com.teltario.task.sidemenu.SideMenuFragment;
import com.teltario.task.syncadapter.SyncAdapter;
import com.teltario.task.utility.GeneralUtils;

import java.util.ArrayList;

/**
 * A controller to handle UI elements.
 */
public abstract class UIControllerBase implements SearchView.OnCloseListener, SearchView.OnQueryTextListener,
        SideMenuFragment.SideMenuControllerListener {

    final TaskActivity mActivity;
    ActionBar mActionBar;
    FragmentManager mFragmentManager;
    CardViewFragment mCardViewFragment;
    SideMenuFragment mSideMenuFragment;

    protected TextView mActionBarTitle;
    protected View mActionBarTitleContainer;

    /**
     * Built in initActionBar after mActionBarTitleContainer is set, because the popup anchors to
     * that view.
     */
    protected TaskTypeDropdownPopup mTaskTypeDropdownPopup;
    protected TextView mTaskType;
    /**
     * Parallel lists: the dropdown's click handler uses the clicked position to index
     * mTaskTypeStringID, so both lists must keep the same order and length.
     */
    protected ArrayList<String> mTaskTypeData;
    protected ArrayList<Integer> mTaskTypeStringID;
    /**
     * Localized labels filled by getTaskTypeData; handleTaskTypeSelection matches the selected
     * text against them.
     */
    protected String ALL;
    protected String READ_LATER;
    protected String CALL_LATER;
    protected String REPLY_LATER;
    protected String COMPLETE_LATER;
    protected String CHECK_LATER;
    protected String PURE_TASK;
    /**
     * Resource id of the selected task-type label; -1 means not yet chosen, and getTaskTypeData
     * then sets it to the "all" label.
     */
    private int mCurrentTaskTypeStringID = -1;

    SearchView mSearchView;
    private SyncStatusView mSyncStatusView;

    /**
     * Posts debounced search jobs to the background thread created in initSearchView; its looper
     * is quit in onActivityDestroy.
     */
    private Handler mSearchHandler;
    private Looper mSearchLooper;
    /**
     * Title resource id; -1 means the title is a literal string rather than a resource.
     */
    private int mCurrentTitleStringID = -1;
    boolean mIsSearchMode = false;
    /**
     * True when the activity was recreated with saved state.
     */
    private boolean mIsRotation = false;

    /**
     * Only caches the activity, fragment manager and action bar; views and fragments stay null
     * until onActivityCreated runs initialization.
     */
    public UIControllerBase(final TaskActivity activity) {
        mActivity = activity;
        mFragmentManager = activity.getFragmentManager();
        mActionBar = mActivity.getActionBar();

        if (GeneralUtils.SYSTEM_FRAGMENT_DEBUG) {
            FragmentManager.enableDebugLogging(true);
        }

        if (GeneralUtils.FLOW_DEBUG) {
            Log.d("UIController", "Activity onCreate !!");
        }
    }

    /**
     * Reuses fragments the FragmentManager already restored after recreation and adds only the
     * missing ones, all in one transaction.
     */
    private void initFragments() {
        final FragmentTransaction t = mFragmentManager.beginTransaction();
        mSideMenuFragment = (SideMenuFragment) mFragmentManager.findFragmentById(R.id.sidemenu_container);
        if (mSideMenuFragment == null) {
            mSideMenuFragment = new SideMenuFragment();
            t.add(R.id.sidemenu_container, mSideMenuFragment);
        }

        mCardViewFragment = (CardViewFragment) mFragmentManager.findFragmentById(R.id.main_container);
        if (mCardViewFragment == null) {
            mCardViewFragment = new CardViewFragment();
            t.add(R.id.main_container, mCardViewFragment);
        }
        // commitAllowingStateLoss avoids an exception if the activity state has already been
        // saved.
        t.commitAllowingStateLoss();
        // Runs the transaction now, so both fragments are attached before initialize calls
        // setSelectionInfo on them.
        mFragmentManager.executePendingTransactions();

        configFragmentByIntent();
    }

    /**
     * Must run after initActionBar, because the search view is looked up inside the action bar's
     * custom view.
     */
    private void initSearchView() {
        final HandlerThread thread = new HandlerThread("SearchThread", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        mSearchLooper = thread.getLooper();
        mSearchHandler = new Handler(mSearchLooper);

        mSearchView = (SearchView) mActionBar.getCustomView().findViewById(R.id.task_searchview);
        // The search view stays hidden until setSearchMode(true) shows it in place of the title.
        mSearchView.setVisibility(View.GONE);
        mSearchView.setQueryHint(mActivity.getString(R.string.search_task_hint));
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (GeneralUtils.SEARCH_DEBUG) Log.d("UIController", "focus changed " + hasFocus);
                if (hasFocus) {
                    mSearchView.requestFocus();
                } else {
                    mSearchView.clearFocus();
                }
            }
        });
    }

    private void initActionBar() {
        // Inflating with the action bar's themed context makes the custom view pick up the action
        // bar's styling.
        final View actionBarView = View.inflate(mActionBar.getThemedContext(),
                R.layout.task_customized_action_bar, null);
        mActionBarTitleContainer = actionBarView.findViewById(R.id.action_bar_title_container);
        mActionBarTitle = (TextView) actionBarView.findViewById(R.id.action_bar_title);
        mTaskType = (TextView) actionBarView.findViewById(R.id.task_type);
        mTaskTypeDropdownPopup = new TaskTypeDropdownPopup(mActivity);

        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(actionBarView, new ActionBar.LayoutParams(Gravity.CENTER_VERTICAL));
    }

    private void initSyncView() {
        // The sync overlay is laid over the activity content at full size; isSyncing reads its
        // visibility.
        View syncLayout = mActivity.getLayoutInflater().inflate(R.layout.syncing_layout, null);
        mActivity.addContentView(syncLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSyncStatusView = new SyncStatusView(mActivity, syncLayout);
    }

    /**
     * The order matters: labels before the action bar and popup, the action bar before the search
     * view, and fragments before initialize uses them.
     */
    private void initialization() {
        getTaskTypeData();
        initActionBar();
        initFragments();
        initSearchView();
        initSyncView();
    }

    private void getTaskTypeData() {
        // Asks the phone service through a reflective feature call whether the device can make
        // calls; the call-later type is listed only when it can.
        final Boolean isVoiceCapable = (Boolean)AMAXReflector.callFeatureMethod("isVoiceCapable", mActivity.getSystemService("phone"));

        mTaskTypeData = new ArrayList<String>();
        mTaskTypeStringID = new ArrayList<Integer>();

        ALL = mActivity.getString(R.string.task_type_all);
        READ_LATER = mActivity.getString(R.string.task_type_read_later);
        CALL_LATER = mActivity.getString(R.string.task_type_call_later);
        REPLY_LATER = mActivity.getString(R.string.task_type_reply_later);
        COMPLETE_LATER = mActivity.getString(R.string.task_type_edit_later);
        CHECK_LATER = mActivity.getString(R.string.task_type_check_later);
        PURE_TASK = mActivity.getString(R.string.task_type_pure_task);

        mTaskTypeData.add(ALL);
        mTaskTypeData.add(READ_LATER);
        // Example: on a device that cannot make calls the list has six entries, so position 2 is
        // the reply-later label and maps to the reply-later id in the parallel list.
        if(isVoiceCapable)
            mTaskTypeData.add(CALL_LATER);
        mTaskTypeData.add(REPLY_LATER);
        mTaskTypeData.add(COMPLETE_LATER);
        mTaskTypeData.add(CHECK_LATER);
        mTaskTypeData.add(PURE_TASK);

        mTaskTypeStringID.add(Integer.valueOf(R.string.task_type_all));
        mTaskTypeStringID.add(Integer.valueOf(R.string.task_type_read_later));
        if(isVoiceCapable)
            mTaskTypeStringID.add(Integer.valueOf(R.string.task_type_call_later));
        mTaskTypeStringID.add(Integer.valueOf(R.string.task_type_reply_later));
        mTaskTypeStringID.add(Integer.valueOf(R.string.task_type_edit_later));
        mTaskTypeStringID.add(Integer.valueOf(R.string.task_type_check_later));
        mTaskTypeStringID.add(Integer.valueOf(R.string.task_type_pure_task));

        // Only sets the default when nothing was chosen yet.
        if (mCurrentTaskTypeStringID == -1)
            mCurrentTaskTypeStringID = Integer.valueOf(R.string.task_type_all);

    }

    /**
     * Dropdown listing task types under the action bar title; it is modal, so a touch outside
     * dismisses it.
     */
    protected class TaskTypeDropdownPopup extends ListPopupWindow {

        public TaskTypeDropdownPopup(Context context) {
            super(context);

            setWidth(mActivity.getResources().getDimensionPixelSize(R.dimen.action_bar_task_type_dropdown_width));
            setHorizontalOffset(mActivity.getResources().getDimensionPixelSize(R.dimen.action_bar_task_type_dropdown_offset));
            setAnchorView(mActionBarTitleContainer);
            setModal(true);
            setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);
            setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
                    // The chosen id is stored so onSaveInstanceState can save it, the label is
                    // shown, and the text is then mapped to a numeric type.
                    final String taskType = adapterView.getItemAtPosition(position).toString();

                    mCurrentTaskTypeStringID = Integer.valueOf(mTaskTypeStringID.get(position));
                    mTaskType.setText(taskType);
                    handleTaskTypeSelection(taskType);
                    dismiss();
                }
            });
        }

        @Override
        public void show() {
            // The input mode takes effect only when set before the popup is shown. The list view
            // exists only after the popup is shown, so its choice mode comes after super.show().
            setInputMethodMode(ListPopupWindow.INPUT_METHOD_NOT_NEEDED);
            super.show();
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }
    }


    /**
     * Maps a displayed label to a type code: all becomes -1, read later 2, call later 1, reply
     * later 3, complete later 4, check later 5, pure task 0. An unmatched non-empty label keeps
     * type 0, and null or empty text returns without any change.
     */
    protected void handleTaskTypeSelection(String curTaskType) {
        int type = 0;

        if (curTaskType == null || TextUtils.isEmpty(curTaskType))
            return;

        if (ALL.equals(curTaskType)) {
            type = -1;
        } else if (READ_LATER.equals(curTaskType)) {
            type = 2;
        } else if (CALL_LATER.equals(curTaskType)) {
            type = 1;
        } else if (REPLY_LATER.equals(curTaskType)) {
            type = 3;
        } else if (COMPLETE_LATER.equals(curTaskType)) {
            type = 4;
        } else if (CHECK_LATER.equals(curTaskType)) {
            type = 5;
        } else if (PURE_TASK.equals(curTaskType)) {
            type = 0;
        }

        onTaskTypeChanged(type);
    }

    /**
     * Returns ActionBar display-option bits; updateDisplayOption compares only home-as-up,
     * show-home, show-title and show-custom.
     */
    protected abstract int getDisplayOption();

    /**
     * The saved-state keys read here are the ones written by onSaveInstanceState.
     */
    private void initialize(Bundle savedInstanceState) {
        initialization();

        CardSelectionInfo csInfo;
        boolean isSearchOn = false;
        //handle the rotation. (UI state, screen orientation changed.)
        if (savedInstanceState != null) {
            //restore what were shown on app
            mCurrentTitleStringID = savedInstanceState.getInt("title_id");
            // If the saved title_id is -1, the saved literal title text is shown instead.
            setActionbarTitle(savedInstanceState.getString("title"), mCurrentTitleStringID);
            csInfo = savedInstanceState.getParcelable("card_selection");
            if (csInfo == null) {
                csInfo = getDefaultSelectionInfo();
            }
            isSearchOn = savedInstanceState.getBoolean("is_search_mode", false);

            mCurrentTaskTypeStringID = savedInstanceState.getInt("task_type");
            mTaskType.setText(mActivity.getString(mCurrentTaskTypeStringID));
            // Reshows the sync overlay for every account if it was visible when the state was
            // saved.
            if (savedInstanceState.getBoolean("is_syncing")) {
                Log.d("UIController", "initialize, show SyncStatusView");
                Account[] accounts = AccountManager.get(mActivity.getApplicationContext()).getAccounts();
                mSyncStatusView.showView(accounts);
            }
        } else {
            csInfo = getDefaultSelectionInfo();
            // If saved data are gone, use default data.
            mCurrentTitleStringID = R.string.filter_todo;
            setActionbarTitle(null, mCurrentTitleStringID);
        }
        // Because mIsSearchMode starts false, passing false only forwards to the card fragment and
        // returns before touching any view.
        setSearchMode(isSearchOn);

        // Both fragments get the same selection, so the side menu highlight matches the listed
        // cards.
        mSideMenuFragment.setSelectionInfo(csInfo);
        mCardViewFragment.setSelectionInfo(csInfo);
        if (isSearchOn) {
            mCardViewFragment.setQueryString(csInfo.getQueryString());
        }
    }

    /**
     * Builds the selection from the stored default account, folder and filter ids, with a null
     * fourth argument and -1 as the last.
     */
    private CardSelectionInfo getDefaultSelectionInfo() {
        final long accountId = GeneralUtils.getDefaultAccountId(mActivity);
        final long folderId = GeneralUtils.getDefaultFolderId(mActivity);
        final long filterId = GeneralUtils.getDefaultFilterId(mActivity);

        return new CardSelectionInfo(accountId, folderId, filterId, null, -1);
    }

    private void processIntent(Intent intent) {
    }

    private void configFragmentByIntent() {
    }

    /**
     * Folder and account come from the card fragment's current selection when it has one, and from
     * the stored defaults otherwise. dueJDay is added only when the selection's Julian day is not
     * -1.
     */
    private void createTask() {
        //use CardSelectionInfo to decide which kind of task, that should be created.
        //and set the default value.
        Intent intent = new Intent();
        intent.setClass(mActivity, EditTaskActivity.class);

        long defaultFolderId = GeneralUtils.getDefaultFolderId(mActivity);
        long defaultAccountId = GeneralUtils.getDefaultAccountId(mActivity);
        if (mCardViewFragment != null) {
            CardSelectionInfo info = mCardViewFragment.getSelectionInfo();
            if (info != null) {
                if (info.getJulianDay() != -1) {
                    intent.putExtra("dueJDay", info.getJulianDay());
                }
                defaultFolderId = info.getFolderId();
                defaultAccountId = info.getAccountId();
            }
        }
        intent.putExtra("folderId", defaultFolderId);
        intent.putExtra("accountId", defaultAccountId);
        mActivity.startActivity(intent);
    }

    /**
     * The card fragment is told the mode on every call, but views, the query and the menu change
     * only when the mode actually changes.
     */
    protected void setSearchMode(boolean isSearchModeEnabled) {
        mCardViewFragment.setSearchMode(isSearchModeEnabled);
        if (mIsSearchMode == isSearchModeEnabled) {
            return;
        }

        mIsSearchMode = isSearchModeEnabled;

        updateDisplayOption();

        if (mIsSearchMode) {
            mSearchView.setVisibility(View.VISIBLE);
            mActionBarTitleContainer.setVisibility(View.GONE);
            mSearchView.setIconified(false);
        } else {
            // Leaving search clears the typed text and the fragment's query, then refreshes so the
            // unfiltered list returns.
            mSearchView.setQuery(null, false);
            mSearchView.setVisibility(View.GONE);
            mSearchView.setIconified(true);
            mActionBarTitleContainer.setVisibility(View.VISIBLE);
            mCardViewFragment.setQueryString(null);
            mCardViewFragment.refresh();
        }

        // Rebuilds the menu, so onPrepareOptionsMenu hides or shows the add and search items for
        // the new mode.
        mActivity.invalidateOptionsMenu();
    }

    /**
     * Masks both values to the same four bits and sets only those bits. Example: current
     * show-home|show-custom against a wanted home-as-up|show-home|show-custom differ, so the
     * options are updated.
     */
    private void updateDisplayOption() {
        int currentOption = mActionBar.getDisplayOptions() & (ActionBar.DISPLAY_HOME_AS_UP
                | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE
                | ActionBar.DISPLAY_SHOW_CUSTOM);
        int newOption = getDisplayOption();
        if (currentOption != newOption) {
            mActionBar.setDisplayOptions(newOption, ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE
                    | ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    /**
     * A resource id wins over the text. The id is stored so onSaveInstanceState can save it
     * alongside the shown text.
     */
    protected void setActionbarTitle(String title, int resourceId) {
        mCurrentTitleStringID = resourceId;
        if (mCurrentTitleStringID != -1) {
            mActionBarTitle.setText(mActivity.getString(resourceId));
        } else {
            mActionBarTitle.setText(title);
        }
    }

    void onActivityCreated(Bundle savedInstanceState) {
        if (GeneralUtils.DDS_DEBUG) Log.d("UIController", "onCreate savedInstance " + savedInstanceState);

        if (savedInstanceState == null) {
            mIsRotation = false;
        } else {
            mIsRotation = true;
        }

        processIntent(mActivity.getIntent());
        initialize(savedInstanceState);
    }

    void onActivityResumed() {
    }

    void onActivityPaused() {
    }

    /**
     * mSearchHandler exists only after onActivityCreated, so this must not run earlier. Pending
     * searches are removed before quitSafely stops the thread's looper.
     */
    void onActivityDestroy() {
        if (mSyncStatusView != null) {
            Log.d("UIController", "cancel SyncStatusView");
            mSyncStatusView.cancelView();
        }
        mSearchHandler.removeCallbacksAndMessages(null);
        mSearchLooper.quitSafely();
    }

    void onNewIntent(Intent intent) {
        processIntent(intent);
    }

    /**
     * Each key here is read back by initialize when the activity is recreated.
     */
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("title", (String) mActionBarTitle.getText());
        outState.putInt("title_id", mCurrentTitleStringID);
        outState.putParcelable("card_selection", mCardViewFragment.getSelectionInfo());
        outState.putBoolean("is_search_mode", mIsSearchMode);
        outState.putInt("task_type", mCurrentTaskTypeStringID);
        outState.putBoolean("is_syncing", isSyncing());
    }

    /**
     * Registers this controller as the listener on every SideMenuFragment attached, including ones
     * the FragmentManager recreates.
     */
    public void onAttachFragment (Fragment fragment) {
        if (fragment instanceof SideMenuFragment) {
            ((SideMenuFragment) fragment).setSideMenuListener(this);
        }
    }

    /**
     * Back is consumed only to leave search mode; returning false lets the activity handle it
     * normally.
     */
    public boolean onBackPressed() {

        boolean handled = false;

        if (mIsSearchMode) {
            setSearchMode(false);
            handled = true;
        }

        return handled;
    }

    public boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.task_menu, menu);
        return true;
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuAdd = menu.findItem(R.id.menu_add);
        MenuItem menuSearch = menu.findItem(R.id.menu_search);

        // Add and search are hidden during search, since the search view is already showing.
        if (mIsSearchMode) {
            menuAdd.setVisible(false);
            menuSearch.setVisible(false);
        } else {
            menuAdd.setVisible(true);
            menuSearch.setVisible(true);
        }

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem selectedItem) {
        final int itemId = selectedItem.getItemId();
        boolean handled = true;
        switch (itemId) {
        case android.R.id.home:
            // Up behaves like back; the item counts as handled even if onBackPressed did nothing.
            onBackPressed();
            break;
        case R.id.menu_search:
            setSearchMode(true);
            break;
        case R.id.menu_add:
            createTask();
            break;
        case R.id.setting_action:
            final Intent intent = new Intent(mActivity, SettingActivity.class);
            // These flags bring an existing settings screen to the front instead of stacking a new
            // one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mActivity.startActivity(intent);
            break;
        case R.id.refresh_action:
            Log.d("UIController", "refresh.");
            // Any running sync for every account is cancelled before a new one is requested, and
            // the overlay is shown for those accounts.
            Account[] accounts = AccountManager.get(mActivity.getApplicationContext()).getAccounts();
            SyncAdapter.cancelSync(accounts);
            SyncAdapter.requestSync(accounts);
            if (mSyncStatusView != null) {
                Log.d("UIController", "show SyncStatusView");
                mSyncStatusView.showView(accounts);
            }
            break;
        default:
            handled = false;
            break;
        }
        return handled;
    }

    protected void onPostCreate(Bundle savedInstanceState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Clearing focus hides the keyboard. Returning true marks the submit as handled, since
        // results already update while typing.
        mSearchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing into the search view switches on search mode if it is not on already.
        if (!mIsSearchMode && !TextUtils.isEmpty(newText)) {
            setSearchMode(true);
        }

        if (!TextUtils.isEmpty(newText)) {
            setSearchQuery(newText);
        } else {
            //For search string is empty, we should display the original state.
            mSearchHandler.removeCallbacksAndMessages(null);
            mCardViewFragment.setQueryString(null);
            mCardViewFragment.refresh();
        }
        return false;
    }

    /**
     * Debounces typing: each change cancels the pending job and posts a new one 200 ms later.
     * Example: typing "a" then "b" 100 ms apart drops the "a" job, and only "ab" is applied, 200
     * ms after the last key.
     */
    private void setSearchQuery(final String queryString) {
        if (!TextUtils.isEmpty(queryString) && queryString.length() > 0) {
            // cancel the previous search job.
            mSearchHandler.removeCallbacksAndMessages(null);

            mSearchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The job runs on the background looper, so the fragment update is passed to
                    // the UI thread.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mCardViewFragment.setQueryString(queryString);
                        }
                    });
                }
            }, 200);
        }
    }

    @Override
    public boolean onClose() {
        setSearchMode(false);
        return true;
    }

    @Override
    public void onAccountVisibilityChanged(long accountId, long folderId) {
        // The list is refreshed only outside search mode, so search results are not replaced.
        if (!mIsSearchMode) {
            mCardViewFragment.refresh();
        }
    }

    @Override
    public void onFolderSelected(long accountId , long folderId,Boolean isNeedCloseDrawer) {
        //if we are in search mode, neglect the action.
        if (!mIsSearchMode) {
            //tell CardViewFragment to change the category.
            mCardViewFragment.setFolder(accountId, folderId,isNeedCloseDrawer);
            // The title uses the side menu's string id when it is not -1, and its item name
            // otherwise.
            setActionbarTitle(mSideMenuFragment.getSelectedItemName(), mSideMenuFragment.getSelectedItemNameStringID());
            mActivity.invalidateOptionsMenu();
        }
    }

    @Override
    public void onFilterSelected(long filterId,Boolean isNeedCloseDrawer) {
        if (!mIsSearchMode) {
            //tell CardFragment to change filter
            mCardViewFragment.setFilter(filterId,isNeedCloseDrawer);
            setActionbarTitle(mSideMenuFragment.getSelectedItemName(), mSideMenuFragment.getSelectedItemNameStringID());
            mActivity.invalidateOptionsMenu();
        }
    }

    /**
     * Ignored during search, although the dropdown has already updated the label and the stored id
     * by then.
     */
    public void onTaskTypeChanged(int type) {
        if (!mIsSearchMode) {
            mCardViewFragment.setTaskType(type);
        }
    }

    /**
     * Treats a visible sync overlay as syncing; false while the overlay has not been built.
     */
    private boolean isSyncing() {
        if (mSyncStatusView != null && mSyncStatusView.getView() != null) {
            return mSyncStatusView.getView().getVisibility() == View.VISIBLE ? true : false;
        } else {
            return false;
        }
    }
}
