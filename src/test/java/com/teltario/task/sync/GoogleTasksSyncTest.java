/*
 * Runs the Google Tasks sync adapter the way the sync manager does. Data is seeded on the server
 * through the api client and on the device through the content resolver, then sync() is called and
 * both sides are compared. rows flattens query results into pipe-terminated strings ordered by
 * _id, so whole tables can be compared before and after a sync. insert builds ContentValues from
 * alternating column and value arguments and returns the new row id. Other tests cover the consent
 * flow when no token exists, the package-update broadcast that turns sync on, and TaskListSync run
 * directly, including a client whose interceptor changes the server in the middle of paging.
 */
package com.teltario.task.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.TasksScopes;
import com.google.api.services.tasks.model.Task;
import com.google.api.services.tasks.model.TaskList;
import com.teltario.provider.Accounts;
import com.teltario.provider.Mailbox;
import com.teltario.provider.SyncState;
import com.teltario.provider.TaskInfo;
import com.teltario.task.google.CheckAuthActivity;
import com.teltario.task.google.platform.TaskListSync;
import com.teltario.task.syncadapter.EnableSyncService;
import com.teltario.task.syncadapter.SyncService;
import com.teltario.task.utility.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** SyncService's adapter against the Tasks stand-in server, as the sync manager would drive it. */
@RunWith(RobolectricTestRunner.class)
public class GoogleTasksSyncTest extends SyncTestBase {
    private List<String> rows(Uri uri, String column, String where) {
        List<String> out = new ArrayList<>();
        // Ordering by _id keeps the list order stable, so two snapshots of the same table compare
        // as equal lists.
        try (Cursor c = cr.query(uri, null, where, null, "_id")) {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                // With a null column every column is included; each value is followed by '|', so a
                // row whose title is Buy milk becomes "Buy milk|".
                for (String name : column == null ? c.getColumnNames() : new String[] {column}) {
                    row.append(c.getString(c.getColumnIndexOrThrow(name))).append('|');
                }
                out.add(row.toString());
            }
        }
        return out;
    }

    private long insert(Uri uri, Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            // Every value is stored as its String.valueOf text, so numeric ids go in as strings;
            // the arguments must alternate key and value, and an odd count throws
            // ArrayIndexOutOfBoundsException.
            v.put((String) pairs[i], String.valueOf(pairs[i + 1]));
        }
        // The provider returns the new row's URI, and parseId takes the id from its last segment.
        return ContentUris.parseId(cr.insert(uri, v));
    }

    @Test
    public void syncsListsAndTasksBothWays() throws Exception {
        // The token is cached under "oauth2: " plus the Tasks scope, the auth-token type this test
        // expects the sync to request.
        AccountManager.get(app).setAuthToken(account, "oauth2: " + TasksScopes.TASKS, "token-1");
        // The server's first list is the one the account starts with; tasks are seeded into it
        // before the first sync.
        TaskList home = api.tasklists().list().execute().getItems().get(0);
        Task milk = api.tasks().insert(home.getId(), new Task().setTitle("Buy milk")).execute();

        assertEquals(0, sync().stats.numIoExceptions);
        assertEquals("Buy milk|", rows(TaskInfo.CONTENT_URI, "title", null).get(0));
        // The Google account row's _id comes back as "n|", so the pipe is stripped before parsing.
        long accountId = Long.parseLong(rows(Accounts.CONTENT_URI, "_id", "account_type='com.google'").get(0).replace("|", ""));

        // Local: a new list with two tasks, and "Buy milk" completed. Server: list renamed, new task.
        long errands = insert(Mailbox.CONTENT_URI, "mailbox_displayname", "Errands", "account_id", accountId);
        insert(TaskInfo.CONTENT_URI, "title", "Pay rent", "mailbox_id", errands);
        insert(TaskInfo.CONTENT_URI, "title", "Book flights", "mailbox_id", errands);
        ContentValues done = new ContentValues();
        done.put("completed", 1);
        cr.update(TaskInfo.CONTENT_URI, done, "title='Buy milk'", null);
        api.tasklists().patch(home.getId(), new TaskList().setTitle("Home")).execute();
        api.tasks().insert(home.getId(), new Task().setTitle("Call Bob")).execute();

        assertEquals(0, sync().stats.numIoExceptions);
        // After this sync the new local list carries the server id it was given, which is then
        // used to read back its uploaded tasks.
        String errandsId = rows(Mailbox.CONTENT_URI, "sync_id", "_id=" + errands).get(0).replace("|", "");
        List<String> uploaded = new ArrayList<>();
        for (Task t : api.tasks().list(errandsId).execute().getItems()) {
            uploaded.add(t.getTitle());
        }
        assertTrue(uploaded.contains("Pay rent") && uploaded.contains("Book flights") && uploaded.size() == 2);
        assertEquals("completed", api.tasks().get(home.getId(), milk.getId()).execute().getStatus());
        assertTrue(rows(Mailbox.CONTENT_URI, "mailbox_displayname", null).contains("Home|"));
        assertTrue(rows(TaskInfo.CONTENT_URI, "title", "mailbox_id<>" + errands).contains("Call Bob|"));
        // No task may remain marked dirty or without a sync_id once both directions have been
        // merged.
        assertEquals(0, rows(TaskInfo.CONTENT_URI, null, "dirty=1 OR sync_id IS NULL").size());
        // SyncState's data column is expected to hold the current etag of the server's list
        // collection, taken from a fields-limited list call.
        assertEquals(api.tasklists().list().setFields("etag").execute().getEtag() + "|",
                rows(SyncState.CONTENT_URI, "data", null).get(0));

        // Nothing changed on either side: the next sync writes nothing anywhere.
        int writes = server.getWriteCount();
        List<String> before = rows(TaskInfo.CONTENT_URI, null, null);
        before.addAll(rows(Mailbox.CONTENT_URI, null, null));
        before.addAll(rows(SyncState.CONTENT_URI, null, null));
        assertEquals(0, sync().stats.numIoExceptions);
        List<String> after = rows(TaskInfo.CONTENT_URI, null, null);
        after.addAll(rows(Mailbox.CONTENT_URI, null, null));
        after.addAll(rows(SyncState.CONTENT_URI, null, null));
        assertEquals(writes, server.getWriteCount());
        assertEquals(before, after);
    }

    @Test
    public void consentIsAskedThenRefusalRemovesTheAccountRows() throws Exception {
        // No token yet: the account's authenticator answers with its consent screen.
        shadowOf(AccountManager.get(app)).addAuthenticator("com.google");
        // No token is cached, and the authenticator registered for "com.google" answers the
        // request by leading to CheckAuthActivity.
        sync();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(CheckAuthActivity.class.getName(), started.getComponent().getClassName());
        // The account's local row is still present while consent is pending.
        assertEquals(1, rows(Accounts.CONTENT_URI, "_id", "account_type='com.google'").size());

        // create() alone is enough for CheckAuthActivity to start the consent screen for a result.
        Activity check = Robolectric.buildActivity(CheckAuthActivity.class, started).create().get();
        Intent consent = shadowOf(check).getNextStartedActivityForResult().intent;
        // Cancelling the consent result removes the account's local rows.
        shadowOf(check).receiveResult(consent, Activity.RESULT_CANCELED, null);
        assertEquals(0, rows(Accounts.CONTENT_URI, "_id", "account_type='com.google'").size());
    }

    @Test
    public void deletionsGoBothWays() throws Exception {
        AccountManager.get(app).setAuthToken(account, "oauth2: " + TasksScopes.TASKS, "token-1");
        String list = api.tasklists().list().execute().getItems().get(0).getId();
        api.tasks().insert(list, new Task().setTitle("Old")).execute();
        Task gone = api.tasks().insert(list, new Task().setTitle("Gone")).execute();
        // The first sync brings both tasks down, so each deletion afterwards removes a task
        // already known to both sides.
        sync();
        cr.delete(TaskInfo.CONTENT_URI, "title='Old'", null);
        api.tasks().delete(list, gone.getId()).execute();
        assertEquals(0, sync().stats.numIoExceptions);
        // With both tasks gone, the server's list response carries no items field, so getItems
        // returns null rather than an empty list.
        assertNull(api.tasks().list(list).execute().getItems());
        assertEquals(0, rows(TaskInfo.CONTENT_URI, "title", null).size());
    }

    @Test
    public void packageUpdateTurnsSyncOnWhenGoogleRowsExist() {
        // The test starts with sync off for the account, the do-it-later flag set and a local
        // Google account row; the package-replaced broadcast must still lead to sync being turned
        // on.
        ContentResolver.setIsSyncable(account, AUTHORITY, 0);
        PreferenceHelper.putBoolean(app, "first_use_do_it_later", true);
        insert(Accounts.CONTENT_URI, "account_name", account.name, "account_type", account.type);
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // The broadcast is delivered on the main looper, which has to be idled before the receiver
        // starts its service.
        shadowOf(app.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(EnableSyncService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work synchronously, so its effects can be asserted
        // straight away.
        Robolectric.buildIntentService(EnableSyncService.class, started).handleIntent();
        assertEquals(1, ContentResolver.getIsSyncable(account, AUTHORITY));
        assertTrue(PreferenceHelper.getBoolean(app, "preferences_google_task_sync_enabled", false));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, SyncService.class)));
    }

    /** TaskListSync (google.platform): another device deletes the last list and task while it pages through them. */
    @Test
    public void platformSyncEndsPagingAtAPageWithoutItems() throws Exception {
        String home = api.tasklists().list().execute().getItems().get(0).getId();
        String[] last = new String[2];
        for (int i = 0; i < 20; i++) { // with "My Tasks", 21 lists; a page holds 20
            last[0] = api.tasklists().insert(new TaskList().setTitle("List " + i)).execute().getId();
        }
        for (int i = 0; i < 21; i++) {
            last[1] = api.tasks().insert(home, new Task().setTitle("Task " + i)).execute().getId();
        }
        Set<String> deleted = new HashSet<>();
        // This separate client's interceptor runs before each request; a request that carries a
        // pageToken fetches a later page, and the deleted set makes each path act only once.
        Tasks service = new Tasks.Builder(new NetHttpTransport(), new GsonFactory(), r -> {
            r.getHeaders().setAuthorization("Bearer server-side");
            r.setInterceptor(q -> {
                String path = q.getUrl().getRawPath();
                if (q.getUrl().get("pageToken") != null && deleted.add(path)) {
                    // The task path deletes the 21st task and the list path deletes the 21st list,
                    // so the second page of each arrives with no items.
                    if (path.endsWith("/tasks")) {
                        api.tasks().delete(home, last[1]).execute();
                    } else {
                        api.tasklists().delete(last[0]).execute();
                    }
                }
            });
        }).setRootUrl(api.getRootUrl()).build();
        long accountId = insert(Accounts.CONTENT_URI, "account_name", account.name, "account_type", account.type);
        TaskListSync sync = new TaskListSync(app, service, account);
        // The sync runs off the test thread with a 60-second limit, so a paging loop that never
        // ends fails the test instead of hanging it.
        Executors.newSingleThreadExecutor().submit(() -> { sync.execute(); return null; }).get(60, TimeUnit.SECONDS);
        // 21 lists less the one deleted leaves 20, and 21 tasks less one also leaves 20.
        assertEquals(20, rows(Mailbox.CONTENT_URI, "_id", "account_id=" + accountId).size());
        assertEquals(20, rows(TaskInfo.CONTENT_URI, "_id", null).size());
    }

    /** TaskListSync uploads a local task's due date; offline, the next run counts the failure and stops. */
    @Test
    public void platformSyncUploadsDueDateThenStopsCleanlyOffline() throws Exception {
        long accountId = insert(Accounts.CONTENT_URI, "account_name", account.name, "account_type", account.type);
        long errands = insert(Mailbox.CONTENT_URI, "mailbox_displayname", "Errands", "account_id", accountId);
        insert(TaskInfo.CONTENT_URI, "title", "Pay rent", "mailbox_id", errands, "due_date", 1740830400000L);
        TaskListSync sync = new TaskListSync(app, api, account);
        // The first run creates the list and its task on the server and stores the list's server
        // id in sync_id.
        sync.execute();
        String errandsId = rows(Mailbox.CONTENT_URI, "sync_id", "_id=" + errands).get(0).replace("|", "");
        // Only the first ten characters of the RFC 3339 form, the date part, are compared, which
        // avoids depending on the time zone offset.
        assertEquals("2025-03-01", api.tasks().list(errandsId).execute().getItems().get(0).getDue()
                .toStringRfc3339().substring(0, 10));

        server.stop();
        sync.execute();
        // getResult reports the latest run, which is expected to count exactly one I/O exception
        // after the server stops.
        assertEquals(1, sync.getResult().stats.numIoExceptions);
    }
}
