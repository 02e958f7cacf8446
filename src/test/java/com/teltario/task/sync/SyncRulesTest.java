package com.teltario.task.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.IContentService;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.ISyncStatusObserver;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.TasksScopes;
import com.google.api.services.tasks.model.Task;
import com.teltario.provider.Mailbox;
import com.teltario.provider.SyncState;
import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.syncadapter.SyncAdapter;
import com.teltario.task.syncadapter.SyncService;
import com.teltario.task.utility.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tasksserver.TasksServer;

/** When a sync stops early: a status change or a 403 cancels it, more than 500 tasks refuse it. */
@RunWith(RobolectricTestRunner.class)
public class SyncRulesTest {
    private static final String AUTHORITY = "com.teltario.task";
    private final Account account = new Account("user@gmail.com", "com.google");
    /** The status listeners the system's content service holds. */
    private final List<ISyncStatusObserver> listeners = new CopyOnWriteArrayList<>();
    private Application app;
    private ContentResolver cr;
    private TasksServer server;
    private Tasks api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        ShadowBuild.setBrand("asus");
        ReflectionHelpers.setStaticField(SyncService.class, "syncAdapter", null);
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", Proxy.newProxyInstance(
                IContentService.class.getClassLoader(), new Class<?>[] {IContentService.class}, (p, m, a) -> {
                    if (m.getName().equals("addStatusChangeListener")) listeners.add((ISyncStatusObserver) a[1]);
                    if (m.getName().equals("removeStatusChangeListener")) listeners.remove(a[0]);
                    return m.getReturnType() == boolean.class ? false : null;
                }));
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(AccountManager.get(app)).addAccount(account);
        ContentResolver.setIsSyncable(account, AUTHORITY, 1);
        AccountManager.get(app).setAuthToken(account, "oauth2: " + TasksScopes.TASKS, "token-1");
        server = new TasksServer("127.0.0.1", 0);
        server.start();
        String root = "http://127.0.0.1:" + server.getPort() + "/";
        PreferenceHelper.putString(app, "google_tasks_root_url", root);
        api = new Tasks.Builder(new NetHttpTransport(), new GsonFactory(),
                r -> r.getHeaders().setAuthorization("Bearer server-side")).setRootUrl(root).build();
    }

    /**
     * Nothing of this test may reach the next one's provider: the sync and provider threads end, and the
     * AsyncTasks the provider's change broadcasts queued (badge counts) run out, before the server stops.
     */
    @After
    public void tearDown() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("SyncAdapterThread-") || t.getClass().getName().startsWith("com.teltario.providers.")) {
                t.join(60_000);
            }
        }
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        assertTrue(queued.await(60, TimeUnit.SECONDS));
        server.stop();
    }

    /** "Sync now", then the sync manager binds SyncService and runs the sync. */
    private SyncResult sync() throws Exception {
        SyncAdapter.requestSync(account);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()));
        CountDownLatch done = new CountDownLatch(1);
        SyncResult[] result = new SyncResult[1];
        ShadowBinder.setCallingUid(1000);
        adapter.startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() {}
            @Override public void onFinished(SyncResult r) { result[0] = r; done.countDown(); }
        }, AUTHORITY, account, new Bundle());
        assertTrue(done.await(120, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    private int count(Uri uri, String where) {
        try (Cursor c = cr.query(uri, null, where, null, null)) {
            return c.getCount();
        }
    }

    private void addLocalTask(String title) {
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
        assertEquals(1, count(Mailbox.CONTENT_URI, "sync_id IS NOT NULL"));
        assertEquals(0, count(TaskInfo.CONTENT_URI, null));
        assertEquals(0, count(SyncState.CONTENT_URI, "data IS NOT NULL"));
        assertTrue(listeners.isEmpty());
    }

    @Test
    public void forbiddenUploadCancelsTheSync() throws Exception {
        server.grantReadOnly("token-1");
        sync();
        assertTrue(ContentResolver.isSyncActive(account, AUTHORITY));
        addLocalTask("Pay rent");
        sync();
        assertFalse(ContentResolver.isSyncActive(account, AUTHORITY));
        assertEquals(1, count(TaskInfo.CONTENT_URI, "sync_id IS NULL"));
        assertEquals(0, server.getWriteCount());
    }

    @Test
    public void moreThan500TasksOnEitherSideRefuseTheSync() throws Exception {
        String list = myTasks();
        Task last = null;
        for (int i = 0; i <= 500; i++) {
            last = api.tasks().insert(list, new Task().setTitle("T" + i)).execute();
        }
        String refused = app.getString(R.string.sync_tasks_exceed_max_count);
        sync();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(TaskInfo.CONTENT_URI, null));

        api.tasks().delete(list, last.getId()).execute();
        sync();
        assertEquals(500, count(TaskInfo.CONTENT_URI, null));

        addLocalTask("One more");
        int writes = server.getWriteCount();
        sync();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(writes, server.getWriteCount());
    }
}
