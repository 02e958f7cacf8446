/*
 * Exercises folder management in the main screen's side menu from end to end: adding through the
 * last "Add a list" row and SideMenuAddFolderActivity, renaming through the long-press context
 * menu and EditFolderActivity, and deleting through a confirmation dialog. Each change is checked
 * both in the Mailbox provider and in the menu adapter's rows. Saves reach the provider through
 * TaskSaveService, which runSaveService drains after each screen finishes. setUp makes AsyncTasks
 * run inline and settles the screen, so the menu is populated before any lookup. The helpers fetch
 * the fragment and list on every call, so they always see the current views after a reload.
 */
package com.teltario.task.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.teltario.task.TestSupport.runSaveService;
import static com.teltario.task.TestSupport.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.teltario.provider.Mailbox;
import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.folderlist.EditFolderActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPausedAsyncTask;


/** Folders added, renamed and deleted from the side menu of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SideMenuFolderTest {
    private ActivityController<TaskActivity> controller;

    @Before
    public void setUp() {
        // Runnable::run executes each AsyncTask on the calling thread, so a menu reload has
        // finished by the time the triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        controller = Robolectric.buildActivity(TaskActivity.class).setup();
        settle();
    }

    /** Quits the screen's search thread, a background looper, before the next test. */
    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void addRenameAndDeleteFolders() throws Exception {
        addFolder("Groceries", false);
        // A newly added folder becomes the highlighted entry, whether it was saved by Back or by
        // Done.
        assertEquals("Groceries", menu().getHighlightedName());
        addFolder("Work", true);
        assertEquals("Work", menu().getHighlightedName());
        assertTrue(providerHas("Groceries") && providerHas("Work"));

        // Rename: long-press, Edit, type, IME done.
        int pos = position("Groceries");
        // The long-press returns false, so the context menu proceeds; the test then calls
        // onContextItemSelected itself with a menu info that carries the row's position.
        assertFalse(menu().onItemLongClick(list(), null, pos, pos));
        menu().onContextItemSelected(contextItem(R.id.edit, pos));
        Intent edit = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(EditFolderActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is built from the exact intent the menu started, so it opens on the folder's
        // current name.
        Activity editor = Robolectric.buildActivity(EditFolderActivity.class, edit).setup().get();
        EditText field = editor.findViewById(R.id.input_field);
        assertEquals("Groceries", field.getText().toString());
        field.setText("Food");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertTrue(editor.isFinishing());
        // The rename is written only when the queued save-service work is run, so the provider
        // check has to come after this call.
        runSaveService();
        assertTrue(providerHas("Food") && !providerHas("Groceries"));
        assertTrue(position("Food") >= 0 && position("Groceries") < 0);

        // Delete the shown folder: long-press, Delete, OK; the selection falls back to To do.
        pos = position("Work");
        assertFalse(menu().onItemLongClick(list(), null, pos, pos));
        menu().onContextItemSelected(contextItem(R.id.delete, pos));
        // The delete dialog is a DialogFragment added by a transaction, so pending transactions
        // are flushed before it is looked up by the "deletedialog" tag.
        controller.get().getFragmentManager().executePendingTransactions();
        DialogFragment dialog = (DialogFragment)
                controller.get().getFragmentManager().findFragmentByTag("deletedialog");
        ((AlertDialog) dialog.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        runSaveService();
        assertFalse(providerHas("Work"));
        assertTrue(position("Work") < 0 && position("Food") >= 0);
        // Deleting the folder that was shown moves the highlight to the To do filter, compared by
        // its string resource id.
        assertEquals(R.string.filter_todo, menu().getHighlightedId());
    }

    @Test
    public void undeletableFolderOffersNoDeleteAndProviderRefuses() throws Exception {
        String name = controller.get().getString(R.string.default_folder_name);
        int pos = position(name);
        assertFalse(menu().onItemLongClick(list(), null, pos, pos));
        ContextMenu contextMenu = new ContextMenuBuilder(controller.get());
        // A real ContextMenuBuilder lets the fragment's own menu code run; the long-press comes
        // first and the menu info is passed as null.
        menu().onCreateContextMenu(contextMenu, list(), null);
        assertFalse(contextMenu.findItem(R.id.delete).isEnabled());

        // The delete request goes straight to TaskSaveService, bypassing the menu, so the refusal
        // is checked on the save path as well; the folder must still be listed afterwards.
        long id = ((SideMenuAdapter) list().getAdapter()).getItemAt(pos).folderId;
        controller.get().startService(TaskSaveService.createDeleteFolderIntent(controller.get(),
                ContentUris.withAppendedId(Mailbox.CONTENT_URI, id), TaskActivity.class, "deleteFolder"));
        runSaveService();
        assertTrue(position(name) >= 0);
    }

    /** "Add a list" row, title typed, saved by Done or Back. */
    private void addFolder(String title, boolean byDone) {
        SideMenuAdapter adapter = (SideMenuAdapter) list().getAdapter();
        // The "Add a list" entry is the adapter's last row, so it is clicked at count minus one.
        list().performItemClick(null, adapter.getCount() - 1, 0);
        Intent add = shadowOf(controller.get()).getNextStartedActivity();
        ActivityController<SideMenuAddFolderActivity> screen =
                Robolectric.buildActivity(SideMenuAddFolderActivity.class, add).setup();
        ((EditText) screen.get().findViewById(R.id.title)).setText(title);
        // byDone chooses between the Done menu item and the Back key; both are expected to finish
        // the screen and save the title.
        if (byDone) {
            shadowOf(screen.get()).clickMenuItem(R.id.edit_done);
        } else {
            screen.get().onBackPressed();
        }
        assertTrue(screen.get().isFinishing());
        runSaveService();
        assertTrue(position(title) >= 0);
    }

    private SideMenuFragment menu() {
        return (SideMenuFragment) controller.get().getFragmentManager()
                .findFragmentById(R.id.sidemenu_container);
    }

    private ListView list() {
        return menu().getView().findViewById(R.id.sidemenu_list);
    }

    private int position(String folder) {
        SideMenuAdapter adapter = (SideMenuAdapter) list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            SideMenuFolderItem item = adapter.getItemAt(i);
            // Only rows whose mType is 2 and that are not headers are compared by folderName, so a
            // header with the same text is never returned; -1 means the folder is absent.
            if (item.mType == 2 && !item.isHeader && folder.equals(item.folderName)) {
                return i;
            }
        }
        return -1;
    }

    private static boolean providerHas(String folder) {
        // Matches the exact display name; try-with-resources closes the cursor even when the
        // assertion that follows fails.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                Mailbox.CONTENT_URI, null, "mailbox_displayname=?", new String[] {folder}, null)) {
            return c.getCount() > 0;
        }
    }

    private static MenuItem contextItem(int id, int position) {
        // RoboMenuItem carries no menu info, so this subclass supplies an AdapterContextMenuInfo
        // that uses position as both the position and the id.
        return new RoboMenuItem(id) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return new AdapterView.AdapterContextMenuInfo(null, position, position);
            }
        };
    }
}
