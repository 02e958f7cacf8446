/*
 * Coordinates the task screen of a TaskActivity: the action bar title and search view, two tabs
 * kept in step with a non-swipeable ViewPager, the side menu, the overflow popup and the quick-add
 * controller. The activity forwards lifecycle and menu calls here, and onActivityCreated must run
 * first because it creates the views, fragments and search thread that most other methods use. One
 * TaskSelectionInfo holds filter, account, folder and search text; side-menu callbacks, intents
 * and search edit it, and reloadList hands it to the current tab's fragment. Typing is debounced
 * on a background thread; tab and selection persist in preferences, other UI state in the saved
 * Bundle.
 */
package com.teltario.task.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltario.provider.TaskInstances;
import com.teltario.task.R;
import com.teltario.task.SyncStatusView;
import com.teltario.task.TaskApplication;
import com.teltario.task.cardview.CardViewFragment;
import com.teltario.task.listview.ListViewFragment;
import com.teltario.task.sidemenu.SideMenuFragment;
import com.teltario.task.sidemenu.SideMenuListener;
import com.teltario.task.utility.AsusDeviceUtils;
import com.teltario.task.utility.ContentQueryHelper;
import com.teltario.task.utility.FeatureHighlightManager;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskLog;
import com.teltario.task.utility.TaskUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;

public abstract class TaskActivityController implements ViewPager.OnPageChangeListener, SearchView.OnCloseListener,
        SearchView.OnQueryTextListener, TabHost.OnTabChangeListener, ScrollDirectionListener, SideMenuListener {
    public static final String TAG = "UIController";
    // fragment tag
    public static final String CARD_VIEW_FRAGMENT_TAG  = "card_view_fragment_tag";
    public static final String LIST_VIEW_FRAGMENT_TAG  = "list_view_fragment_tag";
    /**
     * Package-visible so OverflowItemClickListener can show the sort dialog under this tag and
     * onActivityCreated can find it again after recreation.
     */
    static final String SORT_DIALOG_FRAGMENT_TAG = "sort_dialog_fragment_tag";

    // saved instance state
    private static final String STATE_TITLE = "title";
    private static final String STATE_TITLE_ID = "title_id";
    private static final String STATE_TASK_SELECTION_INFO = "task_selection_info";
    private static final String STATE_IS_SEARCH_MODE = "is_search_mode";
    private static final String STATE_IS_SYNCING = "is_syncing";
    private static final String STATE_IS_SHOWING_OVERFLOW_POPUP = "is_showing_overflow_popup";
    private static final String STATE_IS_SHOWING_FLOATING_ADD_POPUP = "is_showing_floating_add_popup";

    /**
     * Preference key, not a Bundle key: the last user-chosen tab outlives the process and is read
     * at every onActivityCreated.
     */
    private static final String KEY_TAB = "key_tab";

    // data member
    TaskListFragment currentFragment;
    /**
     * Shared selection state; null until onActivityCreated restores it from the Bundle or rebuilds
     * it from preferences.
     */
    private TaskSelectionInfo taskSelectionInfo;

    SideMenuFragment sideMenuFragment;
    CardViewFragment cardViewFragment;
    ListViewFragment listViewFragment;

    FragmentManager fragmentManager;
    ActionBar actionBar;
    TabHost tabHost;

    MenuPopupHelper overflowPopup;
    /**
     * Rebuilt and sorted in onCreateOptionsMenu; OverflowItemClickListener reads a clicked item by
     * its position in this list.
     */
    protected ArrayList<OverflowMenu> overflowMenuItems = new ArrayList<OverflowMenu>();

    private TaskPagerAdapter pagerAdapter;
    private SwipeControllableViewPager viewPager;

    QuickAddController floatingAddPopup;

    SearchView mSearchView;
    boolean searchMode = false;

    final TaskActivity activity;
    SyncStatusView syncStatusView;
    /**
     * Written by ZenUpdateChecker on a background thread; read when the overflow icon and popup
     * badge are drawn.
     */
    boolean zenUpdateAvailable = false;

    private TextView titleView;
    /**
     * -1 means the title comes from a plain string; any other value is a string resource that wins
     * over it.
     */
    private int titleId = -1;

    private ColorStateList tabTextColors;
    public int mThemeColor;
    /**
     * Both belong to the search HandlerThread created in onActivityCreated and stopped in
     * onActivityDestroy.
     */
    private Handler searchHandler;
    private Looper searchLooper;

    final Resources mResources;

    /**
     * Last tab index chosen while the tab widget was visible; it is kept while tabs are hidden and
     * the current tab is forced to 0.
     */
    private int savedTabIndex = 0;
    private boolean overflowPopupShowing = false;

    final OnSortModeChangedListener sortListener = new SortSelectionListener(this);
    AdapterView.OnItemClickListener overflowItemListener = new OverflowItemClickListener(this);

    /* ====== lifecycle functions ====== */
    public TaskActivityController(TaskActivity self) {
        activity = self;
        mResources = self.getResources();
        fragmentManager = self.getFragmentManager();
        actionBar = self.getActionBar();
        mThemeColor = TaskUtils.getThemeColor(activity);

        // State list for tab label text: the selected state comes first, then not-selected
        // (negative attribute), so a selected tab takes the theme color.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected },
                new int[] {-android.R.attr.state_selected }
           };

        int[] colors = new int[] {
                mThemeColor,
                ActivityCompat.getColor(activity, R.color.tab_unselected_text_color)
           };

        tabTextColors = new ColorStateList(states, colors);

        // At this point overflowMenuItems is empty and zenUpdateAvailable is still false, so the
        // update check always starts, off the UI thread.
        if ((!FeatureHighlightManager.isMenuHighlighted(activity, "menu_more_option")) ||
                overflowMenuItems.contains(OverflowMenu.ZENFAMILY) ||
                !zenUpdateAvailable) {
            AsyncTask.execute(new ZenUpdateChecker(this));
        }

        if (TaskApplication.debugMode) {
            FragmentManager.enableDebugLogging (true);
        }

        TaskLog.debug(TAG, "Activity onCreate !!");
    }

    /**
     * Each tab's indicator is a custom view whose label and underline follow the selected state;
     * tab content comes from EmptyTabContentFactory, while the visible list lives in the ViewPager
     * that onTabChanged switches.
     */
    private void addTab(String tag, int labelId) {
        final LayoutInflater inflater = activity.getLayoutInflater();
        View customLayout = inflater.inflate(R.layout.custom_tab, null);
        TextView tv = (TextView) customLayout.findViewById(R.id.tab_textview);
        tv.setText(labelId);
        tv.setTextColor(tabTextColors);

        View indicator = customLayout.findViewById(R.id.tab_indicator);

        StateListDrawable indicatingDrawable = new StateListDrawable();
        indicatingDrawable.addState(new int [] { android.R.attr.state_selected },
                new ColorDrawable(mThemeColor));
        indicatingDrawable.addState(new int [] { -android.R.attr.state_selected },
                new ColorDrawable(0));

        indicator.setBackground(indicatingDrawable);

        tabHost.addTab(tabHost.newTabSpec(tag)
                              .setIndicator(customLayout)
                              .setContent(new EmptyTabContentFactory(this)));
    }

    /**
     * Acts on a "viewTask" intent that carries a data URI and insertResult true, or on a
     * "viewTaskFromNotification" one; "selectFolder" and "deleteFolder" go to handleFolderIntent.
     * The task's mailbox is looked up, with -1 when no row is found, and the matching tab is selected.
     */
    private void handleViewTaskIntent(Intent intent) {
        if (intent != null && ("selectFolder".equals(intent.getAction())
                || "deleteFolder".equals(intent.getAction()))) {
            handleFolderIntent(intent);
            return;
        }
        // A notification tap shows its task the same way, and dismisses the alert it came from.
        final boolean fromNotification = intent != null
                && "viewTaskFromNotification".equals(intent.getAction());
        if (fromNotification) {
            dismissAlert(intent.getLongExtra("alertId", -1L));
        }
        if (intent == null || !("viewTask".equals(intent.getAction()) || fromNotification)) {
            return;
        }

        Uri uri = intent.getData();
        // A plain viewTask intent needs insertResult true; a notification intent needs only a data
        // URI.
        if (uri == null || !(fromNotification || intent.getBooleanExtra("insertResult", false))) {
            return;
        }

        // Reads mailbox_id of the task row behind the URI, or -1 when the query finds no row.
        long mailboxId = ContentQueryHelper.queryLongOr(activity, uri, new String[] { "mailbox_id" },
                null, null, null, 0, Long.valueOf(-1L));

        // Resets to the To do filter when the task's mailbox differs from the selection and the
        // selection is a folder or a filter whose mCompleted is not 0 or 2. Example: folder 5
        // selected and task in mailbox 7 gives a reset; filter 0 with no folder never resets.
        if (taskSelectionInfo != null && taskSelectionInfo.mMailboxId != mailboxId &&
                (taskSelectionInfo.mMailboxId != -1L ||
                (taskSelectionInfo.mCompleted != 0L && taskSelectionInfo.mCompleted != 2L))) {
            taskSelectionInfo.mCompleted = 0L;
            taskSelectionInfo.mAccountId = -1L;
            taskSelectionInfo.mMailboxId = -1L;
            sideMenuFragment.setSelectionInfo(taskSelectionInfo);
        }

        // Second-account mailboxes open the later tab (index 1), others the normal tab; TabHost
        // calls onTabChanged, which reloads the list, only when the index actually changes.
        int currentTab = TaskUtils.isSecondAccountType(mailboxId) ? 1 : 0;
        tabHost.setCurrentTab(currentTab);
    }

    /**
     * "selectFolder" (data: the new folder) selects that folder. "deleteFolder" (data: the deleted
     * folder) falls back to the To do filter when the deleted folder was the selected one.
     */
    private void handleFolderIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || taskSelectionInfo == null) {
            return;
        }
        long mailboxId = ContentUris.parseId(uri);
        if ("selectFolder".equals(intent.getAction())) {
            taskSelectionInfo.mAccountId = ContentQueryHelper.queryLongOr(activity, uri,
                    new String[] { "account_id" }, null, null, null, 0, Long.valueOf(-1L));
            taskSelectionInfo.mMailboxId = mailboxId;
            taskSelectionInfo.mCompleted = 2L;
        } else if (taskSelectionInfo.mMailboxId == mailboxId) {
            taskSelectionInfo.mCompleted = 0L;
            taskSelectionInfo.mAccountId = -1L;
            taskSelectionInfo.mMailboxId = -1L;
        } else {
            // Deleting a folder that is not the selected one leaves the selection and side menu
            // untouched.
            return;
        }
        sideMenuFragment.setSelectionInfo(taskSelectionInfo);
    }

    /** Moves the notified reminder instance (status 3) to dismissed (status 2). */
    private void dismissAlert(long alertId) {
        if (alertId == -1L) {
            return;
        }
        ContentValues values = new ContentValues(1);
        values.put("alerts_status", Integer.valueOf(2));
        // The where clause limits the change to an instance still in status 3, so an instance
        // already moved on is left as is.
        activity.getContentResolver().update(ContentUris.withAppendedId(TaskInstances.CONTENT_URI, alertId),
                values, "alerts_status=3", null);
    }

    /**
     * Called by updateDisplayOptions after searchMode has been set, so implementations see the new
     * mode; compared against the home, title, custom and show-home flags.
     */
    abstract protected int getDisplayOptions();
    abstract public int getLayoutId();

    /**
     * No-op when the mode is unchanged. Needs the search and title views from onActivityCreated;
     * invalidateOptionsMenu makes onPrepareOptionsMenu hide or show the search item.
     */
    protected void setSearchMode(boolean mode) {
        if (searchMode != mode) {
            searchMode = mode;
            updateDisplayOptions();
            if (searchMode) {
                mSearchView.setVisibility(View.VISIBLE);
                mSearchView.setIconified(false);
                titleView.setVisibility(View.GONE);
            } else {
                mSearchView.setVisibility(View.GONE);
                mSearchView.setIconified(true);
                mSearchView.clearFocus();
                titleView.setVisibility(View.VISIBLE);
            }
            activity.invalidateOptionsMenu();
        }
    }

    private void updateDisplayOptions() {
        // Masks the current options to the four managed flags so unrelated bits never cause an
        // update; the same mask is passed to setDisplayOptions.
        int flags = actionBar.getDisplayOptions()
                & (ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE
                        | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME);

        final int displayOptions = getDisplayOptions();
        if (flags != displayOptions) {
            actionBar.setDisplayOptions(displayOptions,
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE
                            | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    protected final void resetTitle(int mailboxId) {
        setTitle(null, R.string.app_name);
    }

    private void setTitle(String title, int id) {
        titleId = id;
        // Example: (null, app_name) shows the app name string; ("Work", -1) shows Work unchanged.
        title = titleId != -1 ? activity.getString(titleId) : title;
        titleView.setText(title);
    }

    private void refreshTitle() {
        setTitle(sideMenuFragment.getHighlightedName(), sideMenuFragment.getHighlightedId());
    }

    void onActivityCreated(Bundle savedInstanceState) {
        // Local copy shadows the field; setSearchMode at the end compares it with the field, which
        // is still false.
        boolean searchMode = false;
        boolean showingFloatingAddPopup = false;

        savedTabIndex = PreferenceHelper.getInt(activity, KEY_TAB, 0);

        int titleId = -1;
        String title = null;
        if (savedInstanceState != null) {
            title = savedInstanceState.getString(STATE_TITLE);
            titleId = savedInstanceState.getInt(STATE_TITLE_ID);
            searchMode = savedInstanceState.getBoolean(STATE_IS_SEARCH_MODE, false);
            showingFloatingAddPopup =
                    savedInstanceState.getBoolean(STATE_IS_SHOWING_FLOATING_ADD_POPUP);
            taskSelectionInfo = (TaskSelectionInfo) savedInstanceState.
                    getParcelable(STATE_TASK_SELECTION_INFO);

            boolean isSyncing = savedInstanceState.getBoolean(STATE_IS_SYNCING);
            // A sync running at save time is restarted: this new instance has no SyncStatusView
            // yet, so onRefresh's isSyncing check passes.
            if (isSyncing) {
                TaskLog.debug(TAG, "initialize, show SyncStatusView");
                onRefresh();
            }

            overflowPopupShowing = savedInstanceState.getBoolean(STATE_IS_SHOWING_OVERFLOW_POPUP);
        }

        // No Bundle or no saved selection: rebuild from the values onFolderSelected and
        // onAccountSelected store, defaulting to filter 0 and no folder (-1).
        if (taskSelectionInfo == null) {
            taskSelectionInfo = new TaskSelectionInfo();
            taskSelectionInfo.mCompleted = PreferenceHelper.getLong(activity,
                    "key_filter",
                    0L);
            taskSelectionInfo.mMailboxId = PreferenceHelper.getLong(activity,
                    "key_folder", -1L);

            // TODO should we store the filter name into preference?
            titleId = R.string.filter_todo;
        }

        // The custom view must exist before setTitle below and before mSearchView is looked up
        // inside it.
        final View actionBarCustomView = View.inflate(actionBar.getThemedContext(),
                R.layout.task_customized_action_bar, null);
        titleView = (TextView) actionBarCustomView.findViewById(R.id.action_bar_title);
        titleView.setTextColor(mThemeColor);
        actionBar.setDisplayShowCustomEnabled(true);
        updateDisplayOptions();
        actionBar.setCustomView(actionBarCustomView, new ActionBar.LayoutParams(
                Gravity.CENTER_VERTICAL));

        setTitle(title, titleId);

        floatingAddPopup = new QuickAddController(activity,
                taskSelectionInfo,
                new ScrollRequestHandler(this));
        if (showingFloatingAddPopup) {
            final View popupAnchor = activity.findViewById(R.id.colorful_layout);
            // layout width may empty, so addMenu when it's not empty
            popupAnchor.getViewTreeObserver().addOnGlobalLayoutListener(
                    new LayoutWidthListener(this, popupAnchor)
                );
        }

        pagerAdapter = new TaskPagerAdapter(this);
        viewPager = (SwipeControllableViewPager) activity.findViewById(R.id.main_container);
        // Swiping is off, so pages change only through the tabs; onPageSelected still mirrors any
        // page change back to the tab.
        viewPager.setSwipeable(false);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);

        tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        // setup() is required before addTab on a TabHost found by id. Tab order fixes the indexes,
        // 0 normal and 1 later, which also serve as pager page indexes.
        tabHost.setup();
        addTab("normal_tab", R.string.normal_tab_button_text);
        addTab("later_tab", R.string.later_tab_button_text);
        // Registered after the tabs exist: adding the first tab makes tab 0 current, and no
        // listener fires then, before currentFragment is set.
        tabHost.setOnTabChangedListener(this);

        // Fragments restored by the FragmentManager after recreation are reused; only missing ones
        // are created, all in one transaction.
        final FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // prepare all necessary fragments
        sideMenuFragment = (SideMenuFragment)
                fragmentManager.findFragmentById(R.id.sidemenu_container);
        if (sideMenuFragment == null) {
            sideMenuFragment = new SideMenuFragment();
            fragmentTransaction.add(R.id.sidemenu_container, sideMenuFragment);
        }

        cardViewFragment = (CardViewFragment)
                fragmentManager.findFragmentByTag(CARD_VIEW_FRAGMENT_TAG);
        if (cardViewFragment == null) {
            cardViewFragment = new CardViewFragment();
            Bundle args = new Bundle();
            // The card fragment gets loader id 1 and task type -2; the list fragment below gets 0
            // and 0.
            args.putInt("loader_id", 1);
            args.putInt("task_type", -2);
            cardViewFragment.setArguments(args);

            fragmentTransaction.add(R.id.main_container, cardViewFragment, CARD_VIEW_FRAGMENT_TAG);
        }

        listViewFragment = (ListViewFragment)
                fragmentManager.findFragmentByTag(LIST_VIEW_FRAGMENT_TAG);
        if (listViewFragment == null) {
            listViewFragment = new ListViewFragment();
            Bundle args = new Bundle();
            args.putInt("loader_id", 0);
            args.putInt("task_type", 0);
            listViewFragment.setArguments(args);

            fragmentTransaction.add(R.id.main_container, listViewFragment, LIST_VIEW_FRAGMENT_TAG);
        }

        // Executing at once attaches the fragments before getPage and setCallback use them below;
        // state loss is accepted if this runs after state was saved.
        fragmentTransaction.commitAllowingStateLoss();
        fragmentManager.executePendingTransactions();

        currentFragment = pagerAdapter.getPage(savedTabIndex);
        currentFragment.setCallback(this);
        // Example: with savedTabIndex 1, tab 0 is current from addTab, so this fires onTabChanged,
        // which switches currentFragment and reloads; with 0 nothing fires and no reload happens
        // here.
        tabHost.setCurrentTab(savedTabIndex);

        sideMenuFragment.setSelectionInfo(taskSelectionInfo);

        // setup listener for dialog fragments
        final SortDialogFragment sortDialog = (SortDialogFragment)
                fragmentManager.findFragmentByTag(SORT_DIALOG_FRAGMENT_TAG);
        // A sort dialog restored after recreation is found by tag and given this instance's
        // listener.
        if (sortDialog != null) {
            sortDialog.setListener(sortListener);
        }

        // Background-priority thread whose handler debounces search text; it lives until
        // onActivityDestroy quits its looper.
        final HandlerThread searchThread = new HandlerThread("SearchThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        searchThread.start();
        searchLooper = searchThread.getLooper();
        searchHandler = new Handler(searchLooper);

        mSearchView = (SearchView) actionBar.getCustomView().findViewById(R.id.task_searchview);
        mSearchView.setVisibility(View.GONE);
        mSearchView.setQueryHint(activity.getString(R.string.search_task_hint));
        mSearchView.setOnQueryTextListener(this);
        mSearchView.setOnCloseListener(this);
        mSearchView.setOnQueryTextFocusChangeListener(new SearchFocusListener(this));
        // The field is still false, so restoring false does nothing and restoring true shows the
        // search view.
        setSearchMode(searchMode);

        // Handled last, when tabs, fragments and selection all exist.
        handleViewTaskIntent(activity.getIntent());
    }

    final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            floatingAddPopup.onContactPicked(requestCode, data);
        }
    }

    final void showOverflowPopupIfNeeded() {
        // One-shot: the flag is cleared first, and CleanupRunnable is posted to the calling
        // thread's looper so it runs after the current message.
        if (overflowPopupShowing) {
            overflowPopupShowing = false;
            final Handler handler = new Handler();
            handler.post(new CleanupRunnable(this, handler));
        }
    }

    final void onActivityDestroy() {
        if (syncStatusView != null) {
            TaskLog.debug(TAG, "cancel SyncStatusView");
            syncStatusView.hide();
        }

        // Pending searches are dropped before the looper stops; quitSafely (API 18 and up) lets
        // already-due messages finish, while quit drops them.
        searchHandler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= 18) {
            searchLooper.quitSafely();
        } else {
            searchLooper.quit();
        }

        if (overflowPopup != null) {
            overflowPopup.dismiss();
        }

        if (floatingAddPopup != null) {
            floatingAddPopup.dismissPopups();
        }
    }

    // react to single top/new intent
    final void onNewIntent(Intent intent) {
        handleViewTaskIntent(intent);
    }

    public final void onSaveInstanceState(Bundle outState) {
        // Text and id are both saved so a plain-string title (id -1) survives recreation.
        outState.putString(STATE_TITLE, titleView.getText().toString());
        outState.putInt(STATE_TITLE_ID, titleId);
        outState.putParcelable(STATE_TASK_SELECTION_INFO, taskSelectionInfo);
        outState.putBoolean(STATE_IS_SEARCH_MODE, searchMode);

        outState.putBoolean(STATE_IS_SYNCING, isSyncing());
        // Popup flags are written only when the popups were created; absent keys read as false on
        // restore.
        if (overflowPopup != null) {
            outState.putBoolean(STATE_IS_SHOWING_OVERFLOW_POPUP, overflowPopup.isShowing());
        }
        if (floatingAddPopup != null) {
            outState.putBoolean(STATE_IS_SHOWING_FLOATING_ADD_POPUP,
                    floatingAddPopup.isFloatingMenuShowing());
        }
    }

    public final boolean onBackPressed() {
        boolean isSuccess = true;
        scrollListToTop();

        // Back first closes an open floating menu, then leaves search mode; false means nothing
        // was consumed and the activity handles back.
        if (!floatingAddPopup.closeFloatingMenuIfOpen()) {
            if (searchMode) {
                setSearchMode(false);
            } else {
                isSuccess = false;
            }
        }

        return isSuccess;
    }

    protected final void scrollListToTop() {
        // Commits pending list deletes when the normal tab is in use: tabs hidden (tab 0 forced)
        // or saved tab 0.
        if (!isTabWidgetVisible() || savedTabIndex == 0) {
            listViewFragment.commitPendingDelete();
        }
    }

    public final void showOverflowMenu() {
        // No overflow popup while the quick-add menu or its tips are showing.
        if (floatingAddPopup.isFloatingMenuShowing() ||
                floatingAddPopup.isTipsShowing()) {
            return;
        }

        FeatureHighlightManager.setMenuHighlight(activity, "menu_more_option", false);
        // Clearing the highlight and invalidating the menu makes onCreateOptionsMenu redraw the
        // icon without the new-item badge.
        activity.invalidateOptionsMenu();

        final View popupAnchor = activity.findViewById(R.id.menu_more_option);

        // Created once; later calls reuse it, returning if it is already showing and otherwise
        // re-anchoring to the current button view.
        if (overflowPopup == null) {
            // TODO if button's location change, ex: rotate screen, we need re-calculate it...
            overflowPopup = new MenuPopupHelper(activity, popupAnchor, overflowMenuItems);
            overflowPopup.setGravity(Gravity.END);
            overflowPopup.setOnItemClickListener(overflowItemListener);
        } else {
            if (overflowPopup.isShowing()) {
                return;
            }
            overflowPopup.setAnchorView(popupAnchor);
        }

        overflowPopup.setNewBadgeVisible(zenUpdateAvailable);
        overflowPopup.show();
    }

    final void onRefresh() {
        // Starts a sync only when no SyncStatusView is attached, so repeated taps do not stack
        // tasks.
        if (!isSyncing()) {
            new AccountSyncTask(this).execute();
        }
    }

    public final boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.task_menu, menu);

        // The list is rebuilt on every menu creation, so positions follow the current device
        // checks.
        buildOverflowMenuItems();
        if (overflowMenuItems.isEmpty()) {
            menu.removeItem(R.id.menu_more_option);
        } else {
            // Enum constants sort by declaration order, which fixes the positions
            // OverflowItemClickListener looks up.
            Collections.sort(overflowMenuItems);
            final MenuItem item = menu.findItem(R.id.menu_more_option);
            // Icon precedence: a pending highlight gives the new badge, else an available update
            // gives the update badge, else the plain icon.
            item.setIcon(FeatureHighlightManager.isMenuHighlighted(activity, "menu_more_option")
                    ? R.drawable.asus_ic_menu_with_new_badge
                    : zenUpdateAvailable ?
                            R.drawable.asus_ic_menu_with_update_badge : R.drawable.asus_ic_menu);
        }

        return true;
    }

    protected void buildOverflowMenuItems() {
        // Starts from every OverflowMenu constant and removes items per device check; removing an
        // absent item, such as ZENFAMILY twice, changes nothing.
        overflowMenuItems.clear();
        overflowMenuItems.addAll(EnumSet.allOf(OverflowMenu.class));

        if (AsusDeviceUtils.checkATTSku()) {
            overflowMenuItems.remove(OverflowMenu.TUTORIAL);
        }

        if (AsusDeviceUtils.checkCnSku()) {
            overflowMenuItems.remove(OverflowMenu.ZENFAMILY);
        }

        if (AsusDeviceUtils.checkVzwSku()) {
            overflowMenuItems.remove(OverflowMenu.USERVOICE);
            overflowMenuItems.remove(OverflowMenu.ZENFAMILY);
        }
    }

    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.menu_search);
        menuItem.setVisible(!searchMode);

        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSuccess = true;
        scrollListToTop();

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_search:
                setSearchMode(true);
                break;
            case R.id.menu_more_option:
                showOverflowMenu();
                break;
            default:
                isSuccess = false;
        }

        return isSuccess;
    }

    protected void onSetupComplete() {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }
    /* ====== lifecycle functions ====== */

    /* ====== callback functions ====== */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // The query is already applied by onQueryTextChange, so submit only drops the focus.
        mSearchView.clearFocus();
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Empty text cancels any pending search and clears the filter immediately on the UI
        // thread.
        if (TextUtils.isEmpty(newText)) {
            searchHandler.removeCallbacksAndMessages(null);
            applySearchQuery(null);
        } else {
            if (!searchMode) {
                setSearchMode(true);
            }
            if (!TextUtils.isEmpty(newText)) {
                // Each change cancels the previous pending search and schedules a new one 200 ms
                // later. Example: a then b typed 100 ms apart cancels the search for a, so only ab
                // is applied.
                searchHandler.removeCallbacksAndMessages(null);
                searchHandler.postDelayed(new SearchQueryRunnable(this, newText), 200 /* delay */);
            }
        }

        return false;
    }

    @Override
    public boolean onClose() {
        // true tells SearchView the close is handled, so it skips its own clearing and iconifying.
        setSearchMode(false);
        return true;
    }

    @Override
    public final void onSaveRequested() {
        currentFragment.refresh();
    }

    @Override
    public void onFolderSelected(long accountId, long mailboxId, boolean forceRefresh) {
        // Tabs are shown only for local or second-account folders; hiding them forces tab 0.
        setTabsVisible(TaskUtils.isLocalOrSecondAccountType(mailboxId));
        // Negative ids become 1. Example: accountId -1 and mailboxId 4 give account 1, mailbox 4;
        // mCompleted 2 marks a folder.
        taskSelectionInfo.mAccountId = accountId < 0 ? 1 : accountId;
        taskSelectionInfo.mMailboxId = mailboxId < 0 ? 1 : mailboxId;
        taskSelectionInfo.mCompleted = 2;
        reloadList(forceRefresh);

        refreshTitle();
        // Preferences keep the raw mailboxId and filter -1; onActivityCreated reads them back into
        // mMailboxId and mCompleted.
        PreferenceHelper.editor(activity)
            .putLong("key_folder", mailboxId)
            .putLong("key_filter", -1L)
            .apply();
    }

    @Override
    public void onAccountSelected(long filterType, boolean forceRefresh) {
        setTabsVisible(true);
        // An account filter clears any folder; the filter type goes into mCompleted and is stored
        // under key_filter.
        taskSelectionInfo.mAccountId = -1;
        taskSelectionInfo.mMailboxId = -1;
        taskSelectionInfo.mCompleted = filterType;
        reloadList(forceRefresh);

        refreshTitle();
        PreferenceHelper.editor(activity)
            .putLong("key_filter", filterType)
            .putLong("key_folder", -1L)
            .apply();
    }

    final void applySearchQuery(String searchField) {
        taskSelectionInfo.mSearchText = searchField;
        reloadList(true);
    }

    private void reloadList(boolean forceRefresh) {
        // The add button is shown again on each reload, before the fragment gets the selection.
        floatingAddPopup.setFabVisible(true);
        currentFragment.updateSelection(taskSelectionInfo, forceRefresh);
    }

    private boolean isSyncing() {
        return syncStatusView != null && syncStatusView.isAttached();
    }

    final boolean isTabWidgetVisible() {
        return tabHost.getTabWidget().getVisibility() == View.VISIBLE;
    }

    private void setTabsVisible(boolean visible) {
        // Visibility is set before setCurrentTab so onTabChanged sees it: hidden tabs do not
        // overwrite savedTabIndex with the forced 0, and showing them restores it.
        if (visible) {
            tabHost.getTabWidget().setVisibility(View.VISIBLE);
            tabHost.setCurrentTab(savedTabIndex);
        } else {
            tabHost.getTabWidget().setVisibility(View.GONE);
            tabHost.setCurrentTab(0);
        }
    }

    @Override // by tab
    public void onTabChanged(String tabId) {
        scrollListToTop();

        int tabIndex = tabHost.getCurrentTab();

        // Only a visible tab widget records the index, in memory and in preferences.
        if (isTabWidgetVisible()) {
            savedTabIndex = tabIndex;
            PreferenceHelper.putInt(activity, KEY_TAB, tabIndex);
        }

        // unregister scrollDirectionListener on current tab
        currentFragment.setCallback(null);
        // get new current list fragment
        currentFragment = pagerAdapter.getPage(tabIndex);
        // The old fragment was detached from scroll callbacks above, so only the current tab
        // reports scroll direction; it also picks up the stored sort mode.
        currentFragment.setCallback(this);
        currentFragment.setSortMode(SortDialogFragment.getSortMode(activity));
        reloadList(false /* do not force refresh */);
        // Keeps the pager on the same index; any resulting onPageSelected calls setCurrentTab with
        // the current index, which TabHost ignores, so no loop.
        viewPager.setCurrentItem(tabIndex);
    }

    @Override // by SwipeControl
    public void onPageScrollStateChanged(int state) {
    }

    @Override // by SwipeControl
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override // by SwipeControl
    public void onPageSelected(int position) {
        tabHost.setCurrentTab(position);
    }

    @Override
    public final void onScrollDirectionChanged(boolean visible) {
        // The current fragment reports scroll direction through setCallback; the add button
        // follows it.
        floatingAddPopup.setFabVisible(visible);
    }
    /* ====== callback functions ====== */
}
