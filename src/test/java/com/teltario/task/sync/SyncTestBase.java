/*
 * Sets up a Robolectric run in which the app's sync adapter does a full sync against a local
 * TasksServer. setUp registers the account, marks it syncable, installs a package under the Play
 * services name and sends the app's Tasks root URL to the server. sync() then binds SyncService
 * and calls startSync through a binder stub, as the system sync manager would. Subclasses steer a
 * run through contentService, which answers every call ContentResolver makes to the system content
 * service, and through signedIn. tearDown waits for the sync threads and background work before it
 * stops the server.
 */
package com.teltario.task.sync;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.IContentService;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.SyncResult;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.tasks.Tasks;
import com.google.api.services.tasks.TasksScopes;
import com.teltario.task.TestSupport;
import com.teltario.task.syncadapter.SyncAdapter;
import com.teltario.task.syncadapter.SyncService;
import com.teltario.task.utility.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tasksserver.TasksServer;

/** What the sync tests share: a Google account on a phone with Play services, and the Tasks stand-in server. */
abstract class SyncTestBase {
    /**
     * Used both for setIsSyncable and for startSync, so the sync started in sync() is for the same
     * authority the account was made syncable on.
     */
    static final String AUTHORITY = "com.teltario.task";
    final Account account = new Account("user@gmail.com", "com.google");
    Application app;
    ContentResolver cr;
    TasksServer server;
    /**
     * Built in setUp with its own fixed Authorization header and no link to the account's token,
     * so tests can seed or read server data directly.
     */
    Tasks api;

    /** The system's content service's answer to a call; by default it only takes the adapter's status listener. */
    Object contentService(Method m, Object[] a) {
        // Every IContentService method goes through here via the proxy installed in setUp. A
        // subclass matches on m to answer the calls it cares about.
        return null;
    }

    /** Whether the account holds its Tasks token before the server starts. */
    boolean signedIn() {
        return false;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        cr = app.getContentResolver();
        ShadowBuild.setBrand("asus");
        // SyncService keeps one adapter; each test has its own application.
        ReflectionHelpers.setStaticField(SyncService.class, "syncAdapter", null);
        // The static field replaces ContentResolver's cached content service, so every call
        // ContentResolver sends there reaches contentService.
        ReflectionHelpers.setStaticField(ContentResolver.class, "sContentService", Proxy.newProxyInstance(
                IContentService.class.getClassLoader(), new Class<?>[] {IContentService.class},
                (p, m, a) -> contentService(m, a)));
        // Only the package names are filled in, which is enough for the package manager to report
        // the package as installed.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        gms.applicationInfo = new ApplicationInfo();
        gms.applicationInfo.packageName = gms.packageName;
        shadowOf(app.getPackageManager()).installPackage(gms);
        shadowOf(AccountManager.get(app)).addAccount(account);
        // Done before any sync is requested, so the account already counts as syncable when sync()
        // asks for one.
        ContentResolver.setIsSyncable(account, AUTHORITY, 1);
        if (signedIn()) {
            // The token type is "oauth2: " followed by the Tasks scope, so a lookup under that
            // type finds token-1 already stored.
            AccountManager.get(app).setAuthToken(account, "oauth2: " + TasksScopes.TASKS, "token-1");
        }
        // Port 0 lets the server choose a free port. That is why the URL is built from getPort
        // only after start.
        server = new TasksServer("127.0.0.1", 0);
        server.start();
        String root = "http://127.0.0.1:" + server.getPort() + "/";
        // The same root goes into the app's preferences and into api, so the adapter and the test
        // both talk to this server.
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
        // Each thread named SyncAdapterThread-… is joined for up to 60 seconds. A thread still
        // running after that is left alone and teardown goes on.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("SyncAdapterThread-")) {
                t.join(60_000);
            }
        }
        TestSupport.awaitBackgroundWork();
        server.stop();
    }

    /** "Sync now", then the sync manager binds SyncService and runs the sync. */
    SyncResult sync() throws Exception {
        return sync(60);
    }

    SyncResult sync(long seconds) throws Exception {
        // The sync is requested first; the binding and startSync below then play the part of the
        // sync manager carrying the request out.
        SyncAdapter.requestSync(account);
        ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                Robolectric.buildService(SyncService.class).create().get().onBind(new Intent()));
        CountDownLatch done = new CountDownLatch(1);
        // The one-slot array lets the anonymous callback hand its SyncResult back out. The latch
        // makes this thread wait until onFinished has run.
        SyncResult[] result = new SyncResult[1];
        // Set before startSync, so the binder call appears to come from that uid.
        ShadowBinder.setCallingUid(1000); // the system's sync manager
        adapter.startSync(new ISyncContext.Stub() {
            @Override public void sendHeartbeat() {}
            @Override public void onFinished(SyncResult r) { result[0] = r; done.countDown(); }
        }, AUTHORITY, account, new Bundle());
        // Fails the test if onFinished does not arrive in time. result[0] is written before
        // countDown, so the read after await sees it.
        assertTrue(done.await(seconds, TimeUnit.SECONDS));
        return result[0];
    }
}
