/*
 * Checks the accounts screen, which lists a built-in account plus device accounts that also have
 * provider rows, each with a colour and a sync toggle. Each test starts the screen, lets pending
 * work settle and builds row views straight from the list adapter. AsyncTasks run inline and sync
 * status is shadowed, so provider writes and sync flags are visible right after the call that
 * makes them.
 */
package com.teltario.task.folderlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.colorpicker.ColorPickerSwatch;
import com.teltario.provider.Accounts;
import com.teltario.task.R;
import com.teltario.task.TestSupport;
import com.teltario.task.activity.SelectSyncedMultiAccountActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;


/** The accounts screen: provider rows merged with device accounts, colour and sync per row. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.SyncStatusShadow.class)
public class AccountsScreenTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run on the calling thread, so the screen's loads finish inside setup.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @Test
    public void colourPickedForAnAccountIsSavedAndAddAccountOpensSettings() throws Exception {
        SelectSyncedMultiAccountActivity screen = start();
        View row = row(screen, 0);
        row.findViewById(R.id.account_color).performClick();
        // Runs the pending transaction so the colour picker fragment can be found by its tag.
        screen.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment)
                screen.getFragmentManager().findFragmentByTag("color_picker_fragment_tag");
        // The third colour of the configured list is the one picked.
        int color = app.getResources().getIntArray(R.array.account_color_list)[2];
        // The swatch is found by its background colour, so the choice does not depend on the
        // grid's layout.
        swatch(picker.getDialog().getWindow().getDecorView(), color).performClick();

        TestSupport.runSaveService();

        // The id of row 0 is the Accounts row whose colour was written.
        long id = screen.getListAdapter().getItemId(0);
        try (Cursor c = app.getContentResolver().query(ContentUris.withAppendedId(Accounts.CONTENT_URI, id),
                new String[] {"account_color"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(color, c.getInt(0));
        }
        // A freshly built row view shows the new colour, so the adapter's data was refreshed too.
        assertEquals(color, ((ColorDrawable) row(screen, 0).findViewById(R.id.account_color)
                .getBackground()).getColor());

        shadowOf(screen).clickMenuItem(R.id.action_add_account);
        assertEquals(Settings.ACTION_ADD_ACCOUNT, shadowOf(screen).getNextStartedActivity().getAction());
    }

    @Test
    public void builtInAccountFirstEachAccountOnceAndRowTapTogglesSync() {
        // Two device accounts; only the second is marked syncable for the app's authority.
        Account unsynced = new Account("a@example.com", "com.acme");
        Account synced = new Account("o@example.com", "com.example");
        shadowOf(AccountManager.get(app)).addAccount(unsynced);
        shadowOf(AccountManager.get(app)).addAccount(synced);
        ContentResolver.setIsSyncable(synced, "com.teltario.task", 1);
        for (Account a : new Account[] {unsynced, synced}) {
            ContentValues v = new ContentValues();
            v.put("account_name", a.name);
            v.put("account_type", a.type);
            v.put("account_color", 0xFF3F51B5);
            app.getContentResolver().insert(Accounts.CONTENT_URI, v);
        }

        SelectSyncedMultiAccountActivity screen = start();
        ListAdapter adapter = screen.getListAdapter();
        // Three rows: the built-in account plus each device account once, though each also has a
        // provider row.
        assertEquals(3, adapter.getCount());
        assertEquals(app.getString(R.string.default_account_name),
                ((TextView) row(screen, 0).findViewById(R.id.account_name)).getText().toString());
        assertEquals("o@example.com",
                ((TextView) row(screen, 2).findViewById(R.id.account_name)).getText().toString());
        // Row 2 is backed by a provider row, so its item id is not -1.
        assertNotEquals(-1L, adapter.getItemId(2));

        // Master sync is on and the prior state is read first, so the check holds whichever way
        // the flag started.
        ContentResolver.setMasterSyncAutomatically(true);
        boolean before = ContentResolver.getSyncAutomatically(synced, "com.teltario.task");
        row(screen, 2).performClick();
        assertEquals(!before, ContentResolver.getSyncAutomatically(synced, "com.teltario.task"));
    }

    /**
     * Builds and sets up the screen, then settles pending work so the list is filled before rows
     * are read.
     */
    private SelectSyncedMultiAccountActivity start() {
        SelectSyncedMultiAccountActivity screen =
                Robolectric.buildActivity(SelectSyncedMultiAccountActivity.class).setup().get();
        TestSupport.settle();
        return screen;
    }

    /**
     * Asks the adapter for a new view with no recycled one, so it reflects the adapter's current
     * data.
     */
    private static View row(SelectSyncedMultiAccountActivity screen, int position) {
        return screen.getListAdapter().getView(position, null, screen.getListView());
    }

    /**
     * Depth-first search of the view tree for the first ColorPickerSwatch whose background colour
     * equals the given one; null when none matches.
     */
    private static View swatch(View view, int color) {
        if (view instanceof ColorPickerSwatch
                && ((GradientDrawable) view.getBackground()).getColor().getDefaultColor() == color) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = swatch(((ViewGroup) view).getChildAt(i), color);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
