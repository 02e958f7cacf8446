/*
 * Checks the CDN app-notification flow against a local HttpServer from CdnServer, which serves a
 * temporary JSON file that each test writes through serve(). setUp points the cdn_url preference
 * at that server and installs one package at version 7. The flow runs from the CDN_CHECK broadcast
 * to CdnIntentService, from there to CdnRefreshTask, and then to CdnNotificationService, which
 * posts the notification. Each started service is taken from the recorded starts and run by hand.
 * A boot test collects the services that BootCompletedReceiver starts and checks the version
 * report and the Tag Manager refresh time they leave behind.
 */
package com.teltario.task.cdn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;
import com.teltario.task.BootCompletedReceiver;
import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.analytic.TrackerManagerTest;
import com.teltario.task.tagmanager.GTMIntentService;
import com.teltario.task.utility.PreferenceHelper;

import cdnserver.CdnServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

/** CDN app notifications against the stand-in server, and the app investigation from boot. */
@RunWith(RobolectricTestRunner.class)
public class CdnCheckTest {
    private Application app;
    private HttpServer server;
    private Path json;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The tracker is rebuilt in each test, so the boot test's setting is seen when it creates
        // the tracker.
        TrackerManagerTest.resetStatics();
        json = Files.createTempFile("notification_promote", ".json");
        // Port 0 lets the system pick a free port, which is read back from the server's address.
        server = CdnServer.start(json, 0);
        PreferenceHelper.putString(app, "cdn_url", "http://localhost:"
                + server.getAddress().getPort() + CdnServer.PATH);
        PackageInfo upToDate = new PackageInfo();
        upToDate.packageName = "com.example.uptodate";
        // Version 7 equals the version code served for this package, so it must not be notified.
        upToDate.versionCode = 7;
        shadowOf(app.getPackageManager()).installPackage(upToDate);
    }

    @After
    public void tearDown() throws Exception {
        server.stop(0);
        Files.deleteIfExists(json);
    }

    private static String app(String pkg, String versionCode) {
        // Builds one app entry with its version code as a string, an English title and text, and a
        // market URL for the package. The blacklist is the same for every entry.
        return "{\"package_name\":\"" + pkg + "\",\"blacklist\":\"ZX00 ZX01\",\"version_code\":\"" + versionCode
                + "\",\"play_url\":\"market://details?id=" + pkg + "\",\"title\":{\"en\":\"Get "
                + pkg + "\"},\"text\":{\"en\":\"New app\"}}";
    }

    private void serve(String... apps) throws Exception {
        // Wraps the entries in the top-level object, and overwrites the file on every call.
        Files.write(json, ("{\"cdn_version\":\"1\",\"zenui_apps\":[" + String.join(",", apps) + "]}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private Intent nextService(Class<?> cls) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull("no service started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void cdnCheckNotifiesMissingAppOnly() throws Exception {
        serve(app("com.example.missing", "3"), app("com.example.uptodate", "7"));

        app.sendBroadcast(new Intent("com.teltario.task.action.CDN_CHECK"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent check = nextService(CdnIntentService.class);
        // onHandleIntent runs the check synchronously on the test thread.
        Robolectric.buildIntentService(CdnIntentService.class, check).create().get()
                .onHandleIntent(check);
        shadowOf(Looper.getMainLooper()).idle(); // container result, then CdnRefreshTask

        Intent post = null;
        // CdnRefreshTask finishes off the main thread, so the test polls for the next service
        // start for up to 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && post == null; i++) {
            Thread.sleep(50);
            post = shadowOf(app).getNextStartedService();
        }
        assertNotNull(post);
        Robolectric.buildIntentService(CdnNotificationService.class, post).create().get()
                .onHandleIntent(post);
        Thread.sleep(200);
        // Waits 200 ms, then checks that no further service start was queued.
        assertNull(shadowOf(app).getNextStartedService());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the missing package is notified. The installed package at the same version is
        // skipped.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Get com.example.missing", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("market://details?id=com.example.missing",
                shadowOf(n.contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void nonNumericVersionCodeEndsTheRunWithoutCrashing() throws Exception {
        // The non-numeric entry comes first, and no notification service is started for the
        // missing package after it either, so the whole run ends there.
        serve(app("com.example.uptodate", "seven"), app("com.example.missing", "3"));
        CdnIntentService service = Robolectric.buildIntentService(CdnIntentService.class).create().get();
        // The task runs directly on the test thread.
        new CdnRefreshTask(new CdnResultCallback(service)).run();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void bootRunsAppInvestigationAndReportsVersions() throws Exception {
        Settings.System.putInt(app.getContentResolver(), TrackerManager.analyticsSettingKey, 1);
        // Creates the tracker while the setting is present, so the investigation's hits are sent.
        TrackerManager.getInstance(app);

        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent investigate = null;
        Intent gtm = null;
        // Drains every recorded service start and keeps the last one of each wanted class. A start
        // without a component is compared as an empty name.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null;
                i = shadowOf(app).getNextStartedService()) {
            String cls = i.getComponent() == null ? "" : i.getComponent().getClassName();
            investigate = AppInvestigationService.class.getName().equals(cls) ? i : investigate;
            gtm = GTMIntentService.class.getName().equals(cls) ? i : gtm;
        }
        assertNotNull(investigate);
        assertNotNull(gtm);
        Robolectric.buildIntentService(AppInvestigationService.class, investigate).create().get()
                .onHandleIntent(investigate);
        Robolectric.buildIntentService(GTMIntentService.class, gtm).create().startCommand(0, 1);
        // Polls for up to 5 s until the GTM service's worker thread stores a refresh time, idling
        // the main looper for its posted results.
        for (int i = 0; i < 100 && PreferenceHelper.getLong(app, "GTM_refresh_time", 0L) == 0L; i++) {
            Thread.sleep(50); // the service's worker thread loads the container
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(TrackerManagerTest.hits().toString(), TrackerManagerTest.hasHit(
                "&tid=UA-XXXXXXXX-20", "&ec=com.teltario.launcher", "&ea=versionName", "&el=not install"));
        // The investigation records that it has run.
        assertEquals(1, PreferenceHelper.getInt(app, "last_investigation_version", 0));
        // The Tag Manager container was loaded and its refresh scheduled.
        assertEquals(43200000L, PreferenceHelper.getLong(app, "GTM_refresh_time", 0L));
    }
}
