/*
 * Static helpers shared by the Robolectric screen tests. They insert task rows, drain the main
 * looper, run queued TaskSaveService intents by calling onHandleIntent directly, and wait for
 * provider threads and the serial AsyncTask queue. The shadow is installed through @Config and
 * answers sync-status calls with fixed values.
 */
package com.teltario.task;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SyncStatusObserver;

import com.teltario.provider.TaskInfo;
import com.teltario.task.activity.TaskSaveService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import android.os.AsyncTask;

import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** What the screen tests share: the sync-status shadow, the save-service runner, task rows. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Robolectric's resolver has no isSyncPending or status listeners; nothing is pending here. */
    @Implements(ContentResolver.class)
    public static class SyncStatusShadow extends ShadowContentResolver {
        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            return false;
        }

        @Implementation
        protected static Object addStatusChangeListener(int mask, SyncStatusObserver callback) {
            // The callback itself is returned as the handle; removal ignores it, and observers are
            // never called.
            return callback;
        }

        @Implementation
        protected static void removeStatusChangeListener(Object handle) {
        }
    }

    /** Runs the TaskSaveService requests started so far, as its worker would, then settles. */
    public static void runSaveService() {
        // Settles first so that services started by pending callbacks are already queued.
        settle();
        try {
            // onHandleIntent is protected, so it is called by reflection on the test thread.
            Method handle = TaskSaveService.class.getDeclaredMethod("onHandleIntent", Intent.class);
            handle.setAccessible(true);
            Intent request;
            // getNextStartedService removes each intent it returns, so the loop ends when the
            // queue is empty; intents for other services are dropped.
            while ((request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (TaskSaveService.class.getName().equals(request.getComponent().getClassName())) {
                    // Each request gets its own newly created service instance.
                    handle.invoke(Robolectric.buildService(TaskSaveService.class, request).create().get(), request);
                }
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure fails the calling test.
            throw new AssertionError(e);
        }
        settle();
    }

    /** Lets posted callbacks and the loaders they start finish. */
    public static void settle() {
        // Each pass runs what is due now; work posted during one pass runs in the next, so chains
        // up to three posts deep finish.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    public static long insertTask(String title, long mailboxId, int completed, int importance) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("mailbox_id", mailboxId);
        values.put("completed", completed);
        values.put("importance", importance);
        // The new row id is parsed from the URI the insert returns.
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver()
                .insert(TaskInfo.CONTENT_URI, values));
    }

    /**
     * Lets the provider's own threads end and the AsyncTasks queued so far (badge counts after each change)
     * run out, so that nothing of one test reaches the next one's provider.
     */
    public static void awaitBackgroundWork() throws InterruptedException {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matches threads by class name prefix and waits up to 60 s for each.
            if (t.getClass().getName().startsWith("com.teltario.providers.")) {
                t.join(60_000);
            }
        }
        // SERIAL_EXECUTOR runs its tasks one after another in order, so this marker counts down
        // only after everything queued before it; a 60 s timeout fails the test.
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        if (!queued.await(60, TimeUnit.SECONDS)) {
            throw new AssertionError("AsyncTasks still queued");
        }
    }
}
