/*
 * Shows the accounts that tasks can sync with as a list built from two sources: syncable device
 * accounts from AccountManager and the non-deleted rows of the app's Accounts provider.
 * onLoadFinished merges both into a sorted map and hands it to SyncAccountAdapter. A CursorLoader
 * reloads the provider rows, while sync-status changes and account updates refresh the list; both
 * observers are registered in onCreate and removed in onDestroy. Google-type device accounts
 * appear only when Google task sync is enabled in preferences. For that case the GET_ACCOUNTS
 * permission is requested, and a grant forces the loader to reload.
 */
package com.teltario.task.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.app.ActionBar;
import android.app.ListActivity;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.CursorLoader;
import android.content.Loader;
import android.content.SyncStatusObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.colorpicker.TaskColorPickerDialog;
import com.teltario.provider.Accounts;
import com.teltario.task.R;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.StatusBarLayoutHelper;
import com.teltario.task.utility.SyncStatusUtils;
import com.teltario.task.utility.TaskUtils;

import java.util.Map;
import java.util.TreeMap;

public class SelectSyncedMultiAccountActivity extends ListActivity implements LoaderManager.LoaderCallbacks, SyncStatusObserver {
    /**
     * Column order matters: onLoadFinished reads _id at 0, name at 1, type at 2 and colour at 3.
     */
    private static final String[] ACCOUNT_PROJECTION = {
        "_id",
        "account_name",
        "account_type",
        "account_color"
    };

    Loader<Cursor> cursorLoader;
    SyncAccountAdapter accountAdapter;
    /**
     * Set once in onCreate: 1 column on large screens, 2 otherwise.
     */
    int columnCount;
    /**
     * Token from addStatusChangeListener, needed to remove the observer in onDestroy.
     */
    private Object syncStatusHandle;
    private OnAccountsUpdateListener accountsUpdateListener = new AccountsUpdateListener(this);
    // The colour picked for an account's swatch is saved through TaskSaveService; the loader then
    // reloads the rows with the new colour.
    final TaskColorPickerDialog.OnColorSelectedListener colorSelectedListener =
            new TaskColorPickerDialog.OnColorSelectedListener() {
        @Override
        public void onColorSelected(long accountId, int color) {
            startService(TaskSaveService.createUpdateAccountColorIntent(
                    SelectSyncedMultiAccountActivity.this, accountId, color));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the window and views pick it up.
        setTheme(TaskUtils.getThemeStyle(this));

        super.onCreate(savedInstanceState);
        setContentView(StatusBarLayoutHelper.wrapInflatedLayout(this, R.layout.select_synced_multi_account_activity));
        columnCount = (TaskUtils.isLargeScreen(getResources())) ? 1 : 2;

        // Loader id 0; the cursor arrives in onLoadFinished, and again each time the loader
        // reloads.
        getLoaderManager().initLoader(0, null, this);
        // Active, pending and settings changes all call onStatusChanged.
        syncStatusHandle = ContentResolver.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE |
                ContentResolver.SYNC_OBSERVER_TYPE_PENDING | ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS, this);
        // The Handler created here delivers account changes on the main thread, and true asks for
        // one call right away with the current accounts.
        AccountManager.get(this).addOnAccountsUpdatedListener(accountsUpdateListener, new Handler(), true);

        // Request code 103 is matched in onRequestPermissionsResult.
        if (PreferenceHelper.getBoolean(this, "preferences_google_task_sync_enabled", false) &&
                TaskUtils.lacksPermission(this, Manifest.permission.GET_ACCOUNTS)) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.GET_ACCOUNTS }, 103);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContentResolver.removeStatusChangeListener(syncStatusHandle);
        AccountManager.get(this).removeOnAccountsUpdatedListener(accountsUpdateListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.account_title_bar, menu);
        // Adding an account is offered only when TaskUtils reports a sync account.
        menu.findItem(R.id.action_add_account).setVisible(TaskUtils.hasSyncAccount(this));

        ActionBar ab = getActionBar();
        if (ab != null) {
            ab.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        case R.id.action_add_account:
            TaskUtils.showAddAccountSettings(this);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Rows whose deleted column is 1 are left out.
        cursorLoader = new CursorLoader(this, Accounts.CONTENT_URI, ACCOUNT_PROJECTION, "deleted != 1", null, null);
        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public void onStatusChanged(int which) {
        // Sync status callbacks may come off the main thread, so the adapter refresh is posted to
        // the UI thread.
        runOnUiThread(new NotifyAdapterRunnable(this));
    }

    @Override
    public void onLoadFinished(Loader loader, Object cursor) {
        Cursor c = (Cursor) cursor;
        // TaskAccount is both key and value, and the TreeMap orders entries by TaskAccount's
        // ordering. An entry that compares equal to one already present replaces that entry's
        // value, while the first key stays.
        Map<TaskAccount, TaskAccount> accounts = new TreeMap<TaskAccount, TaskAccount>();
        for (Account androidAccount : AccountManager.get(this).getAccounts()) {
            // Google-type accounts count only when Google task sync is enabled; other types pass
            // whenever they are syncable.
            if (PreferenceHelper.getBoolean(this, "preferences_google_task_sync_enabled", false)
                    || !TaskUtils.isGooglePackage(androidAccount.type)) {
                if (SyncStatusUtils.isSyncable(androidAccount)) {
                    TaskAccount newTaskAccount = new TaskAccount(this, androidAccount);
                    accounts.put(newTaskAccount, newTaskAccount);
                }
            }
        }

        // The loader can hand back a cursor that was already read, so it is rewound before the
        // loop.
        c.moveToPosition(-1);
        while (c.moveToNext()) {
            String name = c.getString(1);
            String type = c.getString(2);
            long id = c.getLong(0);
            int color = c.getInt(3);
            Account account = new Account(name, type);
            TaskAccount newTaskAccount = new TaskAccount(this, account, id, color);
            accounts.put(newTaskAccount, newTaskAccount);
        }

        // Every load builds a new adapter that replaces the old one.
        accountAdapter = new SyncAccountAdapter(this, accounts);
        setListAdapter(accountAdapter);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 103:
            if (TaskUtils.isAllGranted(grantResults)) {
                if (cursorLoader != null) {
                    // onContentChanged forces a reload, so onLoadFinished runs again and can now
                    // read the device's accounts.
                    cursorLoader.onContentChanged();
                }
            } else {
                Toast.makeText(this, R.string.get_accounts_deny_toast, Toast.LENGTH_LONG).show();
            }
            break;
        }
    }
}
