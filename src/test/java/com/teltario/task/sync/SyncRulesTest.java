/*
 * Covers the conditions that stop a Google Tasks sync part way or refuse it, with SyncTestBase
 * always reporting a signed-in user. contentService intercepts calls to the system content service
 * and keeps the status listeners that a running sync registers, so a test can fire a settings
 * change at them. sync() here runs the base sync with 120 and then idles the main looper, so
 * toasts the sync posted can be counted.
 */
package com.teltario.task.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.ISyncStatusObserver;
import android.content.SyncResult;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.RemoteException;

import com.google.api.services.tasks.model.Task;
import com.teltario.provider.Mailbox;
import com.teltario.provider.SyncState;
import com.teltario.provider.TaskInfo;
import com.teltario.task.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * When a sync stops early: a status change or a 403 cancels it, more than 500 tasks refuse it (an
 * account without lists counts none).
 */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest extends SyncTestBase {
    /** The status listeners the system's content service holds. */
    private final List<ISyncStatusObserver> listeners = new CopyOnWriteArrayList<>();

    @Override
    boolean signedIn() {
        return true;
    }

    @Override
    Object contentService(Method m, Object[] a) {
        // Listeners are added from the second argument and removed by the first; the copy-on-write
        // list lets one be removed while the loop in a test is notifying them.
        if (m.getName().equals("addStatusChangeListener")) listeners.add((ISyncStatusObserver) a[1]);
        if (m.getName().equals("removeStatusChangeListener")) listeners.remove(a[0]);
        // Boolean calls return false because a primitive result cannot be null; every other
        // intercepted call returns null.
        return m.getReturnType() == boolean.class ? false : null;
    }

    /** Then the main thread shows what the sync posted. */
    @Override
    SyncResult sync() throws Exception {
        SyncResult result = sync(120);
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private int count(Uri uri, String where) {
        try (Cursor c = cr.query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    private void addLocalTask(String title) {
        // Relies on an earlier sync having created a list with a sync_id; with none, the cursor is
        // empty and reading from it fails.
        try (Cursor c = cr.query(Mailbox.CONTENT_URI, new String[] {"_id"}, "sync_id IS NOT NULL", null, null)) {
            c.moveToFirst();
            ContentValues v = new ContentValues();
            v.put("title", title);
            v.put("mailbox_id", c.getLong(0));
            cr.insert(TaskInfo.CONTENT_URI, v);
        }
    }

    private String myTasks() throws Exception {
        return api.tasklists().list().execute().getItems().get(0).getId();
    }

    @Test
    public void turningAutoSyncOffStopsTheRunningSync() throws Exception {
        api.tasks().insert(myTasks(), new Task().setTitle("Buy milk")).execute();
        // While the list is written locally, the user turns the account's auto-sync off.
        cr.registerContentObserver(Mailbox.CONTENT_URI, true, new ContentObserver(null) {
            @Override public void onChange(boolean self) {
                ContentResolver.setSyncAutomatically(account, AUTHORITY, false);
                for (ISyncStatusObserver l : listeners) {
                    try {
                        l.onStatusChanged(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS);
                    } catch (RemoteException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        });
        sync();
        // The list row written before the cancellation stays, but no tasks and no sync-state data
        // are written, and the sync removes its listener.
        assertEquals(1, count(Mailbox.CONTENT_URI, "sync_id IS NOT NULL"));
        assertEquals(0, count(TaskInfo.CONTENT_URI, null));
        assertEquals(0, count(SyncState.CONTENT_URI, "data IS NOT NULL"));
        assertTrue(listeners.isEmpty());
    }

    @Test
    public void forbiddenUploadCancelsTheSync() throws Exception {
        // A read-only token lets reads through, while writes are refused with 403.
        server.grantReadOnly("token-1");
        sync();
        // The first sync only downloads, so it is not cancelled and the account still reports an
        // active sync.
        assertTrue(ContentResolver.isSyncActive(account, AUTHORITY));
        addLocalTask("Pay rent");
        sync();
        // The upload of the new task is refused, which cancels the sync; the task stays unsynced
        // and the server records no writes.
        assertFalse(ContentResolver.isSyncActive(account, AUTHORITY));
        assertEquals(1, count(TaskInfo.CONTENT_URI, "sync_id IS NULL"));
        assertEquals(0, server.getWriteCount());
    }

    @Test
    public void accountWithoutListsSyncsWithoutError() throws Exception {
        api.tasklists().delete(myTasks()).execute();
        assertEquals(0, sync().stats.numIoExceptions);
    }

    @Test
    public void moreThan500TasksOnEitherSideRefuseTheSync() throws Exception {
        String list = myTasks();
        Task last = null;
        // The loop bound includes 500, so 501 tasks are created, one above the limit.
        for (int i = 0; i <= 500; i++) {
            last = api.tasks().insert(list, new Task().setTitle("T" + i)).execute();
        }
        String refused = app.getString(R.string.sync_tasks_exceed_max_count);
        sync();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // The refused sync shows one toast and downloads nothing.
        assertEquals(0, count(TaskInfo.CONTENT_URI, null));

        api.tasks().delete(list, last.getId()).execute();
        sync();
        // Once the server is back to exactly 500 tasks, all of them are accepted.
        assertEquals(500, count(TaskInfo.CONTENT_URI, null));

        // One more local task puts the device side at 501, so the next sync shows a second toast
        // and writes nothing to the server.
        addLocalTask("One more");
        int writes = server.getWriteCount();
        sync();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(writes, server.getWriteCount());
    }
}
