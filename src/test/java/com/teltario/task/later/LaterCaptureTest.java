/*
 * Drives the capture paths end to end under Robolectric, then reads the resulting rows back from
 * the task provider by title. A later broadcast and two shares each leave started-service
 * requests, which runLaterService replays into LaterTaskSaveService by hand. A flick broadcast to
 * ShakeReceiver must start ShakeService, and a screenshot-saved broadcast after it starts
 * LaterTaskHandleActivity, whose save request stores the image and a packed callback. setUp makes
 * AsyncTask work run inline, so each helper's looper idling is enough for queued work to finish
 * before the assertions read the database.
 */
package com.teltario.task.later;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.teltario.provider.TaskInfo;
import com.teltario.sensorapi.item.AsusSnsFlickItem;
import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.utility.TaskItemEntry;
import com.teltario.task.utility.TaskUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** "Do it later" tasks captured from other apps' broadcasts, shares and screenshots. */
@RunWith(RobolectricTestRunner.class)
public class LaterCaptureTest {
    private Application app;

    @Before
    public void setUp() {
        // Runs every paused AsyncTask on the calling thread, so database work finishes during
        // looper idling instead of on an executor the test never waits for.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void broadcastAndSharesAddCardsAndCallbackGivesIntentBack() throws Exception {
        // The callback is a complete intent with action, data, an explicit component and a long
        // extra; the assertions further down check that the action, data and extra survive storage
        // and come back from getLaterIntent.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("content://mail/7"));
        callback.setClassName("com.teltario.email", "com.teltario.email.Reader");
        callback.putExtra("message_id", 7L); // read without loading the mail app's code
        Intent later = new Intent("com.teltario.task.intent.ACTION_LATER")
                .putExtra("extra_later_title", "Read mail")
                .putExtra("extra_later_subtitle", "From Ann")
                .putExtra("extra_later_importance", 2)
                .putExtra("extra_later_package_name", "com.teltario.email")
                .putExtra("extra_later_data1", "msg-7")
                .putExtra("extra_later_task_type", 2)
                .putExtra("extra_later_callback", callback);
        app.sendBroadcast(later);
        // The broadcast only leads to a started service request; nothing is written until
        // runLaterService replays it into the save service.
        runLaterService();

        // For a text share the subject becomes the title, and the URL inside EXTRA_TEXT is what
        // getLaterIntent later returns as the intent's data.
        share(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, "Pie recipe")
                .putExtra(Intent.EXTRA_TEXT, "Try this https://example.com/pie"));
        // The stream points at a real PNG in the cache directory, so the stored row can get a
        // non-null image blob.
        share(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_SUBJECT, "Shared photo")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(png("photo.png"))));

        TaskItemEntry mail = entry("Read mail");
        assertEquals(2, mail.getTaskType());
        assertEquals(2, mail.getImportance());
        assertEquals("From Ann", mail.getSubtitle());
        // Shares are stored with task type 5, while the broadcast kept the type 2 it asked for.
        assertEquals(5, entry("Pie recipe").getTaskType());
        assertNotNull(image("Shared photo"));

        // The packed callback comes back as the intent the app handed over
        Intent back = TaskUtils.getLaterIntent(app, mail);
        assertEquals(Intent.ACTION_VIEW, back.getAction());
        assertEquals(Uri.parse("content://mail/7"), back.getData());
        assertEquals(7L, back.getLongExtra("message_id", -1));
        Intent link = TaskUtils.getLaterIntent(app, entry("Pie recipe"));
        assertEquals(Uri.parse("https://example.com/pie"), link.getData());

        // Opening the task screen and reading the laid-out cards checks that all three rows reach
        // the grid, not only the database.
        List<String> cards = cardTitles();
        assertTrue(cards.toString(), cards.contains("Read mail") && cards.contains("Pie recipe")
                && cards.contains("Shared photo"));
    }

    @Test
    public void flickThenScreenshotSavesTheScreenshot() throws Exception {
        // A type-3 flick from an ordinary package is the case that starts ShakeService; the rules
        // that block other flicks are tested separately.
        app.sendBroadcast(flick(3, "com.example.reader"));
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ShakeService.class.getName(), start.getComponent().getClassName());
        // Robolectric only records service starts, so the service is built with the recorded
        // intent and given one start command by hand.
        Robolectric.buildService(ShakeService.class, start).create().startCommand(0, 1);

        File shot = png("Screenshot_1.png");
        // The screenshot broadcast carries only the file path, so the capture has to tie it to the
        // package of the earlier flick, which the query below checks through later_package_name.
        app.sendBroadcast(new Intent("com.android.systemui.screenshot.action.SCREENSHOT_SAVED")
                .putExtra("filePath", shot.getPath()));
        ShadowLooper.idleMainLooper();
        Intent handle = shadowOf(app).getNextStartedActivity();
        assertEquals(LaterTaskHandleActivity.class.getName(), handle.getComponent().getClassName());
        // setup takes the activity through create, start and resume, which is where it issues the
        // save request that runLaterService then handles.
        Robolectric.buildActivity(LaterTaskHandleActivity.class, handle).setup();
        runLaterService();

        // The row is matched by the flicked package and task type 5, and it must have both an
        // image blob and a non-empty callback string.
        try (Cursor c = app.getContentResolver().query(TaskInfo.CONTENT_URI,
                new String[] {"image", "later_callback"}, "later_package_name=? AND task_type=5",
                new String[] {"com.example.reader"}, null)) {
            assertTrue(c.moveToFirst());
            assertNotNull(c.getBlob(0));
            assertTrue(c.getString(1).length() > 0);
        }
    }

    @Test
    public void flickRulesAndSaveServiceSlips() throws Exception {
        // Wrong direction, a blacklisted app, then a second flick within 3 s: no capture
        app.sendBroadcast(flick(1, "com.example.reader"));
        app.sendBroadcast(flick(3, "com.android.systemui"));
        app.sendBroadcast(flick(3, "com.example.reader"));
        app.sendBroadcast(flick(3, "com.example.reader"));
        // Of the four flicks only the first type-3 one from com.example.reader starts a service,
        // so exactly one start is recorded and the queue is then empty.
        ShadowLooper.idleMainLooper();
        assertNotNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedService());

        // A later request without a package name is still saved, and an intent with another
        // action after it saves nothing more.
        LaterTaskSaveService service = Robolectric.buildService(LaterTaskSaveService.class).create().get();
        service.onHandleIntent(new Intent("com.teltario.task.intent.ACTION_LATER")
                .putExtra("extra_later_title", "No source"));
        service.onHandleIntent(new Intent("other"));
        ShadowLooper.idleMainLooper();
        // One row with that title shows the intent with another action added nothing.
        assertEquals(1, count("No source"));
    }

    // ---- helpers

    private Intent flick(int flickType, String packageName) {
        // Builds the idle intent that a sensor broadcast carries: the foreground package name,
        // which the flick rules are checked against, and a launch intent for that package.
        Bundle activity = new Bundle();
        activity.putString("packageName", packageName);
        activity.putParcelable("intent", new Intent().setClassName(packageName, packageName + ".Main"));
        Intent idle = new Intent().putExtras(activity);
        // The explicit component delivers the broadcast straight to ShakeReceiver; its extras are
        // sensor type 3, the flick item with the given direction, and the idle intent.
        return new Intent(app, ShakeReceiver.class)
                .putExtra("com.teltario.action.sensor.type", 3)
                .putExtra("com.teltario.action.sensor.item", new AsusSnsFlickItem(flickType))
                .putExtra("com.teltario.action.sensor.idleintent", idle);
    }

    /** The share goes to the component the manifest names for it. */
    private void share(Intent share) {
        // Resolving the implicit share first checks the manifest's intent filter; the activity is
        // then launched explicitly, because resolving alone starts nothing.
        ResolveInfo target = app.getPackageManager().resolveActivity(share, 0);
        assertEquals(LaterTaskHandleActivity.class.getName(), target.activityInfo.name);
        Robolectric.buildActivity(LaterTaskHandleActivity.class,
                share.setComponent(new ComponentName(app, LaterTaskHandleActivity.class))).setup();
        runLaterService();
    }

    private File png(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 60x40 ARGB bitmap compressed to PNG is enough for a decodable image file.
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Idles the main looper so receivers and activities post their work, then feeds every recorded
     * service start into LaterTaskSaveService and checks that each one targets it; the last idle
     * lets anything posted during handling finish.
     */
    private void runLaterService() {
        ShadowLooper.idleMainLooper();
        Intent request;
        // Loops because one step may queue several starts, and getNextStartedService consumes each
        // one, so no request is handled twice.
        while ((request = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(LaterTaskSaveService.class.getName(), request.getComponent().getClassName());
            Robolectric.buildService(LaterTaskSaveService.class, request).create().get().onHandleIntent(request);
        }
        ShadowLooper.idleMainLooper();
    }

    private TaskItemEntry entry(String title) {
        try (Cursor c = app.getContentResolver().query(TaskInfo.CONTENT_URI, TaskItemEntry.PROJECTION,
                "title=?", new String[] {title}, null)) {
            // The title is the failure message, so a missing capture is named in the report.
            assertTrue(title, c.moveToFirst());
            return TaskItemEntry.fromCursor(c);
        }
    }

    private byte[] image(String title) {
        try (Cursor c = app.getContentResolver().query(TaskInfo.CONTENT_URI, new String[] {"image"},
                "title=?", new String[] {title}, null)) {
            // Returns null instead of failing, so the caller's assertNotNull reports a missing row
            // and a missing image the same way.
            return c.moveToFirst() ? c.getBlob(0) : null;
        }
    }

    private int count(String title) {
        try (Cursor c = app.getContentResolver().query(TaskInfo.CONTENT_URI, new String[] {"_id"},
                "title=?", new String[] {title}, null)) {
            return c.getCount();
        }
    }

    private List<String> cardTitles() {
        TaskActivity activity = Robolectric.buildActivity(TaskActivity.class).setup().get();
        ((TabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Advances the main looper by 600 ms in three steps, so delayed posts from loading and
        // layout run before the grid is read.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        }
        ViewGroup grid = activity.findViewById(R.id.task_staggered_grid_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.title);
            // Children without a title view are skipped rather than failing.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
