/*
 * Inserts tasks through TestSupport and the content resolver, then calls
 * TaskItemLoader.queryTaskItems and TaskCardLoader directly. The checks cover comparator order,
 * the exclusion of rows marked deleted even when the caller's selection uses OR, a single content
 * observer across a stop and restart, and an account colour that survives a Parcel round trip.
 */
package com.teltario.task.utility;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.os.Parcel;

import com.teltario.provider.TaskInfo;
import com.teltario.task.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Collections;
import java.util.List;

/** Rules of the list and card loaders and comparators that no screen reaches, on rows of the provider. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void ascendingComparatorsPutLowImportanceAndOldIdsFirst() {
        // The two rows differ in the last insertTask argument: 0 for Low and 2 for High. Low is
        // also inserted first, so it has the smaller _id that IdComparator(true) puts first.
        long first = TestSupport.insertTask("Low", 1, 0, 0);
        TestSupport.insertTask("High", 1, 0, 2);
        List<TaskItemEntry> items = new TaskItemLoader(app, "title=? OR title=?", new String[] {"Low", "High"}, null)
                .queryTaskItems();
        Collections.sort(items, new SortOrderComparator(true));
        assertEquals("Low", items.get(0).getTitle());
        Collections.sort(items, new IdComparator(true));
        assertEquals(first, items.get(0).getId());
    }

    @Test
    public void itemLoaderKeepsDeletedRowsOutOfACallersOr() {
        TestSupport.insertTask("Kept", 1, 0, 1);
        ContentValues gone = new ContentValues();
        gone.put("title", "Gone");
        gone.put("mailbox_id", 1L);
        // Gone matches the second half of the caller's OR selection. Because it is stored with
        // deleted=1, the loader still has to leave it out, so only Kept comes back.
        gone.put("deleted", 1);
        app.getContentResolver().insert(TaskInfo.CONTENT_URI, gone);
        List<TaskItemEntry> items = new TaskItemLoader(app, "title=? OR title=?", new String[] {"Kept", "Gone"}, null)
                .queryTaskItems();
        assertEquals(1, items.size());
        assertEquals("Kept", items.get(0).getTitle());
    }

    @Test
    public void cardLoaderObservesOnceAndItsEntriesParcelWithTheAccountColour() {
        // AsyncTasks now run on the calling thread, so any load that startLoading starts has
        // finished before the counts below.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestSupport.insertTask("Card", 1, 0, 1);
        // The baseline is taken first because other observers may already be registered on this
        // URI.
        int observers = shadowOf(app.getContentResolver()).getContentObservers(TaskInfo.CONTENT_URI).size();
        TaskCardLoader loader = new TaskCardLoader(app, "title=?", new String[] {"Card"}, null);
        loader.startLoading();
        loader.stopLoading();
        // After a stop and a second start the count may grow by one only, so a restart must not
        // register a second observer.
        loader.startLoading();
        assertEquals(observers + 1, shadowOf(app.getContentResolver()).getContentObservers(TaskInfo.CONTENT_URI).size());
        loader.reset();

        // loadInBackground is called directly on this thread after reset, and the Card row
        // inserted above is its first entry.
        TaskCardEntry entry = loader.loadInBackground().get(0);
        Parcel parcel = Parcel.obtain();
        entry.writeToParcel(parcel, 0);
        // Rewinding to 0 makes createFromParcel read from where writeToParcel began.
        parcel.setDataPosition(0);
        assertEquals(entry.getAccountColor(), TaskCardEntry.CREATOR.createFromParcel(parcel).getAccountColor());
        parcel.recycle();
    }
}
