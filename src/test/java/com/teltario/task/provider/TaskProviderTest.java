/*
 * Tests the task provider through the ContentResolver: tasks, reminder instances, alarms, folders,
 * side-menu counts, sync state and accounts. Helpers insert tasks with a due date one day ahead
 * and read single columns back as lists of longs, and instances keeps only rows with alerts_status
 * 1, ordered by reminder time. The provider runs account syncs on its own threads when it is
 * created and on each account change, so tests that add or remove accounts or inspect broadcasts
 * first join those threads through awaitAccountSyncs.
 */
package com.teltario.task.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.teltario.provider.Accounts;
import com.teltario.provider.Mailbox;
import com.teltario.provider.SyncState;
import com.teltario.provider.TaskAuthorities;
import com.teltario.provider.TaskInfo;
import com.teltario.provider.TaskInstances;
import com.teltario.providers.task.TaskProvider2;
import com.teltario.task.utility.TaskUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The provider as the app registers it (authority com.teltario.task). */
@RunWith(RobolectricTestRunner.class)
public class TaskProviderTest {
    private static final long HOUR = 3600000L;
    private Application app;
    private ContentResolver cr;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
    }

    private long folder(String name) {
        // Looks up a seeded folder by display name; get(0) throws when no folder has that name.
        return longs(Mailbox.CONTENT_URI, "_id", "mailbox_displayname=?", name).get(0);
    }

    private List<Long> longs(Uri uri, String column, String selection, String... args) {
        List<Long> ret = new ArrayList<>();
        // Ordered by the column itself, so lists such as reminder times come back ascending and
        // can be compared with List.of.
        try (Cursor c = cr.query(uri, new String[] {column}, selection, args, column)) {
            while (c.moveToNext()) {
                // Null values are kept as null entries, which lets tests check date_completed with
                // contains(null).
                ret.add(c.isNull(0) ? null : c.getLong(0));
            }
        }
        return ret;
    }

    private long task(Uri uri, String title, long mailboxId, Long reminder, String syncId) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("mailbox_id", mailboxId);
        // Times are passed as strings, and the provider still derives due_jday from due_date, as
        // the insert test checks.
        v.put("due_date", String.valueOf(System.currentTimeMillis() + 24 * HOUR));
        // A null reminder leaves the column unset, so such a task gets no reminder instance.
        if (reminder != null) {
            v.put("info_reminder_time_millis", String.valueOf(reminder));
        }
        // A non-null sync_id marks the task as synced, which makes a user delete soft.
        v.put("sync_id", syncId);
        return ContentUris.parseId(cr.insert(uri, v));
    }

    private List<Long> instances(long taskId) {
        return longs(TaskInstances.CONTENT_URI, "instance_reminder_time_millis",
                "task_id=? AND alerts_status=1", String.valueOf(taskId));
    }

    /** Waits for the account syncs the provider runs on its own threads (onCreate, each account change). */
    private static void awaitAccountSyncs() throws InterruptedException {
        // Finds the provider's threads by their class being nested in TaskProvider2 and joins each
        // of them; threads started after this scan are not waited for.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith(TaskProvider2.class.getName() + "$")) {
                t.join();
            }
        }
    }

    private static Uri asSyncAdapter(Uri uri) {
        // With caller_is_syncadapter set, the provider treats the write as coming from sync: the
        // insert is not marked dirty and the delete is hard.
        return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
    }

    @Test
    public void firstRunSeedsLocalAccountAndFoldersOnce() {
        // The provider created again (next start of the process) over the same data
        new TaskProvider2().attachInfo(app, null);
        assertEquals(1, longs(Accounts.CONTENT_URI, "_id", "account_type='com.teltario'").size());
        assertEquals(List.of(0L), longs(Mailbox.CONTENT_URI, "mailbox_deletable",
                "mailbox_displayname='My Reminder'"));
        assertEquals(List.of(0L), longs(Mailbox.CONTENT_URI, "mailbox_deletable",
                "mailbox_displayname='Do It Later'"));
        assertEquals(2, longs(Mailbox.CONTENT_URI, "_id", null).size());
    }

    @Test
    public void tasksAreInsertedCompletedAndRemindedThroughTheProvider() {
        long reminder = System.currentTimeMillis() + HOUR;
        long t1 = task(TaskInfo.CONTENT_URI, "one", folder("My Reminder"), reminder, null);
        long t2 = task(TaskInfo.CONTENT_URI, "two", folder("Do It Later"), null, null);
        // Inserted as the sync adapter, so dirty stays 0, unlike the two user inserts.
        long t3 = task(asSyncAdapter(TaskInfo.CONTENT_URI), "three", folder("Do It Later"), null, "s3");
        Uri uri1 = ContentUris.withAppendedId(TaskInfo.CONTENT_URI, t1);
        try (Cursor c = cr.query(uri1, new String[] {"dirty", "has_reminder", "due_jday",
                "due_date", "info_reminder_time_jday", "account_name"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            // A user insert sets dirty and has_reminder to 1, fills the day columns with
            // toEpochDay of the due date and reminder, and reports the folder's account name as
            // Local.
            assertEquals(1, c.getInt(0));
            assertEquals(1, c.getInt(1));
            assertEquals(TaskUtils.toEpochDay(c.getLong(3)), c.getInt(2));
            assertEquals(TaskUtils.toEpochDay(reminder), c.getInt(4));
            assertEquals("Local", c.getString(5));
        }
        assertEquals(List.of(0L), longs(TaskInfo.CONTENT_URI, "dirty", "_id=" + t3));
        // The reminder yields one instance at its exact time, a taskalarm row for its task, and an
        // alarm scheduled for that same time.
        assertEquals(List.of(reminder), instances(t1));
        assertEquals(List.of(t1), longs(Uri.withAppendedPath(TaskAuthorities.AUTHORITY_URI,
                "taskalarm"), "task_id", "alerts_status=1"));
        assertEquals(reminder, shadowOf(app.getSystemService(AlarmManager.class))
                .peekNextScheduledAlarm().triggerAtTime);
        // The last path segment is the query text; among the titles one, two and three only one
        // contains ON, so the single suggestion is t1.
        try (Cursor c = cr.query(Uri.withAppendedPath(TaskAuthorities.AUTHORITY_URI,
                "search_suggest_query/ON"), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            assertEquals(t1, c.getLong(c.getColumnIndex("suggest_intent_data_id")));
        }

        ContentValues done = new ContentValues();
        done.put("completed", 1);
        // Completing both rows at once sets date_completed and removes t1's pending instance.
        assertEquals(2, cr.update(TaskInfo.CONTENT_URI, done, "_id IN (?,?)",
                new String[] {String.valueOf(t1), String.valueOf(t2)}));
        assertFalse(longs(TaskInfo.CONTENT_URI, "date_completed", "_id=" + t2).contains(null));
        assertTrue(instances(t1).isEmpty());

        done.put("completed", 0);
        // Reopening the task clears date_completed and recreates its instance at the same reminder
        // time.
        cr.update(ContentUris.withAppendedId(TaskInfo.CONTENT_URI, t1), done, null, null);
        assertTrue(longs(TaskInfo.CONTENT_URI, "date_completed", "_id=" + t1).contains(null));
        assertEquals(List.of(reminder), instances(t1));

        done.clear();
        done.put("alerts_status", 2);
        // With no selection the update touches every instance, here only t1's; alerts_status 2
        // takes it out of the alerts_status=1 filter used by instances.
        assertEquals(1, cr.update(TaskInstances.CONTENT_URI, done, null, null));
        assertTrue(instances(t1).isEmpty());
    }

    @Test
    public void deleteIsSoftOnlyForSyncedTasksOfTheUser() {
        long mine = folder("My Reminder");
        long local = task(TaskInfo.CONTENT_URI, "local", mine, null, null);
        long synced = task(TaskInfo.CONTENT_URI, "synced", mine,
                System.currentTimeMillis() + HOUR, "remote-1");
        // Both delete forms, an id in the URI and a where clause, report one row each.
        assertEquals(1, cr.delete(ContentUris.withAppendedId(TaskInfo.CONTENT_URI, local), null, null));
        assertEquals(1, cr.delete(TaskInfo.CONTENT_URI, "_id=" + synced, null));
        // The task without a sync_id is removed outright, while the synced one stays with deleted
        // and dirty set and its instances dropped.
        assertTrue(longs(TaskInfo.CONTENT_URI, "_id", "_id=" + local).isEmpty());
        assertEquals(List.of(1L), longs(TaskInfo.CONTENT_URI, "deleted", "_id=" + synced));
        assertEquals(List.of(1L), longs(TaskInfo.CONTENT_URI, "dirty", "_id=" + synced));
        assertTrue(instances(synced).isEmpty());

        // The sync adapter's delete then removes the row that the user delete only marked.
        cr.delete(asSyncAdapter(TaskInfo.CONTENT_URI), "_id=" + synced, null);
        assertTrue(longs(TaskInfo.CONTENT_URI, "_id", "_id=" + synced).isEmpty());
    }

    @Test
    public void foldersAreAddedRenamedAndOnlyDeletableOnesDeleted() throws Exception {
        awaitAccountSyncs(); // their ACCOUNTS_CHANGED broadcasts must not land after the delete's
        ContentValues v = new ContentValues();
        v.put("mailbox_displayname", "Work");
        v.put("account_id", 1);
        // A folder the user creates under account 1 comes back deletable and dirty.
        Uri work = cr.insert(Mailbox.CONTENT_URI, v);
        assertEquals(List.of(1L), longs(work, "mailbox_deletable", null));
        assertEquals(List.of(1L), longs(work, "dirty", null));
        v.clear();
        v.put("mailbox_displayname", "Office");
        assertEquals(1, cr.update(work, v, null, null));
        assertEquals(1, longs(Mailbox.CONTENT_URI, "_id", "mailbox_displayname='Office'").size());

        Uri mine = ContentUris.withAppendedId(Mailbox.CONTENT_URI, folder("My Reminder"));
        // The seeded folder is not deletable, so delete reports 0 rows and the folder remains.
        assertEquals(0, cr.delete(mine, null, null));
        assertEquals(1, longs(mine, "_id", null).size());
        assertEquals(1, cr.delete(work, null, null));
        assertTrue(longs(work, "_id", null).isEmpty());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The folder delete must be the last broadcast sent, which is why the account syncs are
        // joined at the start of the test.
        assertEquals("com.teltario.task.ACTION_DELETE_MAILBOX", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void sideMenuCountsFiltersAccountsAndFolders() {
        long mine = folder("My Reminder");
        long later = folder("Do It Later");
        task(TaskInfo.CONTENT_URI, "open", mine, null, null);
        task(TaskInfo.CONTENT_URI, "open later", later, null, null);
        long done = task(TaskInfo.CONTENT_URI, "done", mine, null, null);
        // gone has a sync_id, so its delete is soft and the row stays with deleted set.
        long gone = task(TaskInfo.CONTENT_URI, "gone", later, null, "remote-2");
        ContentValues v = new ContentValues();
        v.put("completed", 1);
        cr.update(ContentUris.withAppendedId(TaskInfo.CONTENT_URI, done), v, null, null);
        cr.delete(ContentUris.withAppendedId(TaskInfo.CONTENT_URI, gone), null, null);

        // SideMenuFragment.PROJECTION, sorted by account_id as its loader asks
        String[] projection = {"DYNAMIC_ITEM_TYPE", "_id", "mailbox_displayname", "account_id",
                "mailbox_deletable", "account_type", "account_name", "account_color", "is_visible",
                "DYNAMIC_FILTER_TYPE", "DYNAMIC_TASK_COUNT"};
        List<String> rows = new ArrayList<>();
        Uri withCount = Uri.withAppendedPath(TaskAuthorities.AUTHORITY_URI, "mailbox_withcount");
        // Six rows in all: three of type 0, one of type 1 and two of type 2.
        try (Cursor c = cr.query(withCount, new String[] {"DYNAMIC_ITEM_TYPE", "DYNAMIC_TASK_COUNT"},
                null, null, null)) {
            assertEquals(6, c.getCount());
        }
        try (Cursor c = cr.query(withCount, projection, null, null, "account_id")) {
            while (c.moveToNext()) {
                int type = c.getInt(0);
                // Each row gets a label by its type: column 9, DYNAMIC_FILTER_TYPE, for type 0,
                // account_name for type 1 and the folder name for type 2, followed by the task
                // count.
                rows.add(type + ":" + c.getString(type == 0 ? 9 : type == 1 ? 6 : 2) + "="
                        + c.getInt(10));
            }
        }
        // Sorting the labels makes the check independent of the order the cursor returns rows in
        // within one account.
        Collections.sort(rows);
        // My Reminder counts open and done and Do It Later counts only open later, so completed
        // tasks are counted and the soft-deleted one is not; Local sums the same 3.
        assertEquals(List.of("0:0=2", "0:1=1", "0:2=3", "1:Local=3", "2:Do It Later=1",
                "2:My Reminder=2"), rows);
    }

    @Test
    public void repeatingTaskGetsOneInstancePerOccurrenceOfItsRule() {
        // The start is tomorrow at 09:00, so every occurrence lies in the future.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 9);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        ContentValues v = new ContentValues();
        v.put("title", "daily");
        v.put("mailbox_id", folder("My Reminder"));
        v.put("start_date", String.valueOf(start.getTimeInMillis()));
        v.put("info_reminder_time_millis", String.valueOf(start.getTimeInMillis() - HOUR / 4));
        v.put("rrule", "FREQ=DAILY;INTERVAL=2;COUNT=3");
        long daily = ContentUris.parseId(cr.insert(TaskInfo.CONTENT_URI, v));
        // The reminder is 15 minutes before the start, and INTERVAL=2 with COUNT=3 gives three
        // instances 48 hours apart, for example 08:45 tomorrow, then two and four days later.
        long first = start.getTimeInMillis() - HOUR / 4;
        assertEquals(List.of(first, first + 48 * HOUR, first + 96 * HOUR), instances(daily));

        // The new rule has no end, and the test accepts 2 or 3 instances, so only a bounded span
        // of occurrences is expanded.
        v.put("rrule", "FREQ=MONTHLY;BYDAY=-1FR");
        v.put("info_reminder_time_millis", String.valueOf(start.getTimeInMillis()));
        long lastFriday = ContentUris.parseId(cr.insert(TaskInfo.CONTENT_URI, v));
        List<Long> times = instances(lastFriday);
        assertTrue(times.size() >= 2 && times.size() <= 3);
        for (long t : times) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(t);
            assertEquals(Calendar.FRIDAY, c.get(Calendar.DAY_OF_WEEK));
            // A Friday within 7 days of the month's last day is its last Friday; for example the
            // 25th of a 31-day month passes, since 25 + 7 > 31.
            assertTrue(c.get(Calendar.DAY_OF_MONTH) + 7 > c.getActualMaximum(Calendar.DAY_OF_MONTH));
            assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
        }
    }

    @Test
    public void syncStateAndAccountsFollowTheDevice() throws Exception {
        AccountManager am = AccountManager.get(app);
        awaitAccountSyncs(); // the provider's start-up sync, which registers its account listener
        ContentValues v = new ContentValues();
        long[] ids = new long[2];
        Uri[] rows = new Uri[2];
        for (int i = 0; i < 2; i++) {
            // Each account added on the device starts a provider sync, which is joined before rows
            // are inserted for that account.
            shadowOf(am).addAccount(new Account("a" + i, "com.google"));
            awaitAccountSyncs();
            v.put("account_name", "a" + i);
            v.put("account_type", "com.google");
            // The same name and type go into both the sync state table and the accounts table.
            ids[i] = ContentUris.parseId(cr.insert(SyncState.CONTENT_URI, v));
            rows[i] = cr.insert(Accounts.CONTENT_URI, v);
        }
        // Inserting an account broadcasts ACTION_ACCOUNT_INSERT carrying the new row's id.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
                "com.teltario.task.ACTION_ACCOUNT_INSERT".equals(i.getAction())
                && i.getLongExtra("account_id", 0) == ContentUris.parseId(rows[1])));
        shadowOf(android.os.Looper.getMainLooper()).idle(); // AccountReceiver makes the new account the default
        assertEquals(ContentUris.parseId(rows[1]), TaskUtils.getDefaultAccountId(app));
        // Deleting one sync state row by id leaves only the other.
        assertEquals(1, cr.delete(ContentUris.withAppendedId(SyncState.CONTENT_URI, ids[0]), null, null));
        assertEquals(List.of(ids[1]), longs(SyncState.CONTENT_URI, "_id", null));

        // After a0 is removed from the device, the sync deletes its account row, while a1, the
        // local account and the remaining sync state row stay.
        am.removeAccountExplicitly(new Account("a0", "com.google"));
        awaitAccountSyncs();
        assertTrue(longs(rows[0], "_id", null).isEmpty());
        assertEquals(1, longs(rows[1], "_id", null).size());
        assertEquals(1, longs(Accounts.CONTENT_URI, "_id", "account_type='com.teltario'").size());
        assertEquals(List.of(ids[1]), longs(SyncState.CONTENT_URI, "_id", null));
    }
}
