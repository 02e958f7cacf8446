/*
 * Before each test three tasks are inserted into folder 1 (two open, with importance 1 and 2, and
 * one completed), the main activity is started with sync-status calls shadowed, and posted work is
 * settled. The tests drive the screen through the side menu, action-bar menus, intents and
 * dialogs, and read results from the action-bar title, the list adapter, preferences and the
 * provider. The helpers reach the activity's private pageController and the overflow popup's
 * adapter by reflection, and wait for work sent to AsyncTask.execute by queueing a marker behind
 * it. tearDown destroys whichever controller is current, since appFamilyBadge replaces it.
 */
package com.teltario.task.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.teltario.task.TestSupport.insertTask;
import static com.teltario.task.TestSupport.settle;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceActivity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.teltario.provider.Mailbox;
import com.teltario.provider.TaskInfo;
import com.teltario.provider.TaskInstances;
import com.teltario.task.R;
import com.teltario.task.TestSupport;
import com.teltario.task.settings.GeneralPreference;
import com.teltario.task.settings.SettingActivity;
import com.teltario.task.sidemenu.SideMenuAdapter;
import com.teltario.task.sidemenu.SideMenuFolderItem;
import com.teltario.task.sidemenu.SideMenuFragment;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskItemEntry;
import com.teltario.updatesdk.activity.ZenFamilyActivity;

import cdnserver.CdnServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;

/** The main screen driven from its start: side menu filters and folders, search, sort, refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.SyncStatusShadow.class)
public class MainScreenTest {
    /**
     * The current screen; appFamilyBadge swaps in a new one.
     */
    private ActivityController<TaskActivity> controller;

    @Before
    public void setUp() {
        // Runs AsyncTask instances inline; the static AsyncTask.execute(Runnable) is not covered,
        // which overflow works around.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        insertTask("Buy milk", 1, 0, 1);
        insertTask("Pay rent", 1, 0, 2);
        // The completed task must stay out of the To do list and be the only row under Completed.
        insertTask("Old report", 1, 1, 1);
        controller = Robolectric.buildActivity(TaskActivity.class).setup();
        settle();
    }

    /** Quits the screen's search thread, a background looper, before the next test. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startShowsSeededFoldersAndOpenTasks() {
        assertTrue(sideMenuList().getAdapter().getCount() > 0);
        assertEquals("To do", title());
        // Compared after sorting, so this check does not depend on the default sort mode.
        assertEquals(list("Buy milk", "Pay rent"), sortedTitles());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletStartsTwoPaneWithoutDrawerOrTutorial() {
        assertTrue(page() instanceof TwoPaneDelegate);
        assertEquals(null, controller.get().findViewById(R.id.drawer_layout));
        assertTrue(sideMenuList().getAdapter().getCount() > 0);
        assertEquals(list("Buy milk", "Pay rent"), sortedTitles());
        assertFalse(page().overflowMenuItems.contains(OverflowMenu.TUTORIAL));
        Intent started;
        // Drains every activity started during setup; none of them may be the tutorial.
        while ((started = shadowOf(controller.get()).getNextStartedActivity()) != null) {
            assertFalse(started.getComponent().getClassName().endsWith("TutorialActivity"));
        }
    }

    @Test
    public void filterAndFolderChoice() {
        // The filter row is found by its localized label, which clickSideMenu matches through
        // titleResId.
        clickSideMenu(controller.get().getString(R.string.filter_complete));
        assertEquals("Completed", title());
        assertEquals(list("Old report"), titles());

        long work = insertFolder("Work");
        insertTask("Plan trip", work, 0, 1);
        // Settles so the side menu has reloaded and shows the new folder before it is clicked.
        settle();
        clickSideMenu("Work");
        assertEquals("Work", title());
        assertEquals(list("Plan trip"), titles());
        // Choosing a folder stores its id under "key_folder".
        assertEquals(work, PreferenceHelper.getLong(controller.get(), "key_folder", 0L));
    }

    @Test
    public void searchRunsWhenTypingStops() {
        shadowOf(controller.get()).clickMenuItem(R.id.menu_search);
        SearchView search = controller.get().getActionBar().getCustomView().findViewById(R.id.task_searchview);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Traced timing: "mil", then "milk" 100 ms later; 150 ms after "milk" both tasks still
        // show, and after 60 ms more (210 ms) only "Buy milk" shows, so the search starts between
        // 150 and 210 ms after the last change.
        search.setQuery("mil", false);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        search.setQuery("milk", false);
        ShadowLooper.idleMainLooper(150, TimeUnit.MILLISECONDS);
        // idleAll also idles the search thread's looper, where the query runs.
        idleAll();
        assertEquals(2, titles().size());
        ShadowLooper.idleMainLooper(60, TimeUnit.MILLISECONDS);
        idleAll();
        assertEquals(list("Buy milk"), titles());

        // Back closes search: the view becomes GONE and the full two-row list returns.
        controller.get().onBackPressed();
        settle();
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(2, titles().size());
    }

    @Test
    public void sortChangeIsStoredAndResortsTheList() {
        // The initial order puts importance 2 before importance 1.
        assertEquals(list("Pay rent", "Buy milk"), titles());
        overflow(OverflowMenu.SORTING);
        DialogFragment dialog = (DialogFragment) controller.get().getFragmentManager()
                .findFragmentByTag(TaskActivityController.SORT_DIALOG_FRAGMENT_TAG);
        ((AlertDialog) dialog.getDialog()).getListView().performItemClick(null, 3, 3);
        settle();
        assertEquals(3, SortDialogFragment.getSortMode(controller.get()));
        assertEquals(list("Buy milk", "Pay rent"), titles());
    }

    @Test
    public void refreshRequestsSyncOfSyncableAccountsAndShowsStatus() {
        Account google = new Account("me@example.com", "com.google");
        Account other = new Account("x@example.com", "com.example");
        shadowOf(AccountManager.get(controller.get())).addAccount(google);
        shadowOf(AccountManager.get(controller.get())).addAccount(other);
        // Only the google account is marked syncable for the authority; the other account must get
        // no sync request.
        ContentResolver.setIsSyncable(google, "com.teltario.task", 1);
        overflow(OverflowMenu.REFRESH);
        settle();
        assertTrue(ShadowContentResolver.getStatus(google, "com.teltario.task").syncRequests > 0);
        assertEquals(0, ShadowContentResolver.getStatus(other, "com.teltario.task").syncRequests);
        assertTrue(controller.get().findViewById(R.id.sync_status) != null);
    }

    @Test
    public void newFolderCallbackSelectsItAndDeletingItFallsBackToTodo() {
        long work = insertFolder("Work");
        settle();
        // The same folder URI is used first with "selectFolder" and then with "deleteFolder";
        // after the deletion the title falls back to "To do".
        Uri folder = ContentUris.withAppendedId(Mailbox.CONTENT_URI, work);
        controller.get().handleIntent(new Intent("selectFolder", folder));
        settle();
        assertEquals("Work", title());
        controller.get().handleIntent(new Intent("deleteFolder", folder));
        settle();
        assertEquals("To do", title());
    }

    @Test
    public void notificationTapShowsItsTaskAndDismissesTheAlert() {
        // Starts from Completed so the test can see the notification intent switch the filter back
        // to To do.
        clickSideMenu(controller.get().getString(R.string.filter_complete));
        ContentResolver resolver = controller.get().getContentResolver();
        long task = insertTask("Call mum", 1, 0, 1);
        ContentValues instance = new ContentValues();
        instance.put("task_id", task);
        // The alert row is inserted with status 3; after the intent the test expects status 2.
        instance.put("alerts_status", 3);
        long alert = ContentUris.parseId(resolver.insert(TaskInstances.CONTENT_URI, instance));
        controller.get().handleIntent(new Intent("viewTaskFromNotification",
                ContentUris.withAppendedId(TaskInfo.CONTENT_URI, task)).putExtra("alertId", alert));
        settle();
        assertEquals("To do", title());
        assertTrue(titles().contains("Call mum"));
        try (Cursor c = resolver.query(ContentUris.withAppendedId(TaskInstances.CONTENT_URI, alert),
                new String[] {"alerts_status"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
        }
    }

    @Test
    public void overflowOpensAccountsSettingsAndAppFamily() {
        overflow(OverflowMenu.ACCOUNT);
        // nextStarted skips the tutorial, which the first start may have launched.
        assertEquals(SelectSyncedMultiAccountActivity.class.getName(), nextStarted());
        overflow(OverflowMenu.SETTINGS);
        Intent settings = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Settings opens on the GeneralPreference fragment, passed in EXTRA_SHOW_FRAGMENT.
        assertEquals(GeneralPreference.class.getName(),
                settings.getStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT));
        overflow(OverflowMenu.ZENFAMILY);
        assertEquals(ZenFamilyActivity.class.getName(), nextStarted());
    }

    @Test
    public void appFamilyShowsTheUpdateIconOnlyWhenTheListNamesANewerVersion() throws Exception {
        Path json = Files.createTempFile("notification_promote", ".json");
        HttpServer server = CdnServer.start(json, 0);
        // The stored cdn_url points at the local server, using the port the server reports.
        PreferenceHelper.putString(controller.get(), "cdn_url", "http://localhost:"
                + server.getAddress().getPort() + CdnServer.PATH);
        try {
            serve(json, "com.teltario.task", "2"); // installed: versionCode 1
            assertEquals(View.VISIBLE, appFamilyBadge());
            // The list then names only another package, so there is nothing newer for this app and
            // the icon is GONE.
            serve(json, "com.teltario.launcher", "300");
            assertEquals(View.GONE, appFamilyBadge());
        } finally {
            // Runs even when an assert fails, so the server and temp file never outlive the test.
            server.stop(0);
            Files.deleteIfExists(json);
        }
    }

    private static void serve(Path json, String pkg, String versionCode) throws Exception {
        // Overwrites the whole file with a one-entry app list; the next request serves the new
        // content.
        Files.write(json, ("{\"cdn_version\":\"1\",\"zenui_apps\":[{\"package_name\":\"" + pkg
                + "\",\"version_code\":\"" + versionCode + "\"}]}").getBytes(StandardCharsets.UTF_8));
    }

    /** A new main screen runs the update check; then the visibility of App family's icon in its overflow menu. */
    private int appFamilyBadge() throws Exception {
        // The old screen is destroyed first so only one is alive, and tearDown later destroys the
        // new one.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(TaskActivity.class).setup();
        settle();
        awaitAsyncTaskExecute(); // the update check
        shadowOf(controller.get()).clickMenuItem(R.id.menu_more_option);
        settle();
        // The popup's private adapter builds the App family row directly at its index in
        // overflowMenuItems, so the icon can be read without laying out the popup.
        Field adapter = MenuPopupHelper.class.getDeclaredField("adapter");
        adapter.setAccessible(true);
        View row = ((OverflowMenuAdapter) adapter.get(page().overflowPopup))
                .getView(page().overflowMenuItems.indexOf(OverflowMenu.ZENFAMILY), null, null);
        return row.findViewById(R.id.new_badge).getVisibility();
    }

    @Test
    public void firstRunSyncPromptStoresTheAnswer() {
        // setup showed the first-run prompt, so it is the latest dialog.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(prompt.isShowing());
        assertTrue(PreferenceHelper.getBoolean(controller.get(), "first_use_do_it_later", false));
        assertFalse(PreferenceHelper.getBoolean(controller.get(), "preferences_google_task_sync_enabled", true));
        // Pausing and resuming must not show a new prompt: the latest dialog is still the same
        // object.
        controller.pause().resume();
        assertTrue(ShadowAlertDialog.getLatestDialog() == prompt);
    }

    /** Class name of the next activity started, skipping the first-run tutorial. */
    private String nextStarted() {
        Intent started;
        // Every started tutorial is skipped; the first other start is returned.
        do {
            started = shadowOf(controller.get()).getNextStartedActivity();
        } while (started.getComponent().getClassName().endsWith("TutorialActivity"));
        return started.getComponent().getClassName();
    }

    private void overflow(OverflowMenu item) {
        shadowOf(controller.get()).clickMenuItem(R.id.menu_more_option);
        settle();
        TaskActivityController page = page();
        // The item listener is called directly with the item's index in overflowMenuItems.
        page.overflowItemListener.onItemClick(null, null, page.overflowMenuItems.indexOf(item), 0);
        // Settings, feedback and tutorial open from AsyncTask.execute, on its real serial background executor
        // (ShadowPausedAsyncTask.overrideExecutor does not reach it): a marker queued behind them waits for them.
        // Else getNextStartedActivity, which takes the latest start, could still find the first-run tutorial.
        awaitAsyncTaskExecute();
        settle();
    }

    /** Waits for what AsyncTask.execute queued so far: a marker queued behind it. */
    private static void awaitAsyncTaskExecute() {
        // AsyncTask.execute queues on the serial executor, so this marker runs after earlier
        // queued work; the test fails if it has not run within 20 s.
        CountDownLatch done = new CountDownLatch(1);
        AsyncTask.execute(done::countDown);
        try {
            assertTrue(done.await(20, TimeUnit.SECONDS));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private TaskActivityController page() {
        try {
            // pageController is private in TaskActivity.
            Field f = TaskActivity.class.getDeclaredField("pageController");
            f.setAccessible(true);
            return (TaskActivityController) f.get(controller.get());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private ListView sideMenuList() {
        return sideMenu().getView().findViewById(R.id.sidemenu_list);
    }

    /**
     * Header rows are skipped; a row matches by folder name or by its localized title resource,
     * and the first match is clicked and settled.
     */
    private void clickSideMenu(String name) {
        SideMenuAdapter adapter = (SideMenuAdapter) sideMenuList().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            SideMenuFolderItem item = adapter.getItemAt(i);
            if (!item.isHeader && (name.equals(item.folderName)
                    || (item.titleResId > 0 && name.equals(controller.get().getString(item.titleResId))))) {
                sideMenuList().performItemClick(null, i, i);
                settle();
                return;
            }
        }
        // No matching row fails the test and names the missing label.
        throw new AssertionError("no side menu row " + name);
    }

    private static long insertFolder(String name) {
        ContentValues values = new ContentValues();
        values.put("mailbox_displayname", name);
        // New folders belong to account 1.
        values.put("account_id", 1);
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Mailbox.CONTENT_URI, values));
    }

    private static void idleAll() {
        // Idles every looper, background ones included, then settles the main looper for the
        // callbacks they posted.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        settle();
    }

    private SideMenuFragment sideMenu() {
        return (SideMenuFragment) controller.get().getFragmentManager().findFragmentById(R.id.sidemenu_container);
    }

    private String title() {
        return ((TextView) controller.get().getActionBar().getCustomView().findViewById(R.id.action_bar_title))
                .getText().toString();
    }

    /** Titles of the task rows in the list tab, in shown order. */
    private List<String> titles() {
        ListView listView = controller.get().findViewById(R.id.task_list_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            // Null items and entries with task type -2 are left out, so only task rows are
            // counted.
            if (item != null && ((TaskItemEntry) item).getTaskType() != -2) {
                out.add(((TaskItemEntry) item).getTitle());
            }
        }
        return out;
    }

    /**
     * Sorts the fresh list that titles returns, for checks that ignore the display order.
     */
    private List<String> sortedTitles() {
        List<String> t = titles();
        java.util.Collections.sort(t);
        return t;
    }

    private static List<String> list(String... s) {
        // List equality compares element by element, so this matches the ArrayList from titles.
        return java.util.Arrays.asList(s);
    }
}
