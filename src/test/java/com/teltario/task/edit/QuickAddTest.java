package com.teltario.task.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.TestSupport;
import com.teltario.task.activity.FloatingActionMenu;
import com.teltario.task.activity.QuickAddController;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.later.LaterActionCallback;
import com.teltario.task.utility.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.time.Duration;

/** The add button of the main screen: call-later from a picked phone contact. */
@RunWith(RobolectricTestRunner.class)
public class QuickAddTest {

    /** The contact the picker hands back: data row 7 only. */
    public static class Contacts extends ContentProvider {
        /**
         * Answers a query with a cursor built on the caller's projection; only a URI ending in 7
         * yields a row, whose four values fill the projection in order, so any other id returns an
         * empty cursor.
         */
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(projection);
            if ("7".equals(uri.getLastPathSegment())) {
                c.addRow(new Object[] {"5550100", "Ann Lee", "Lee, Ann", 7L});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void callLaterFromPickedContact() throws Exception {
        // Turns the quick-add tips preference off before the screen is created.
        PreferenceHelper.putBoolean(RuntimeEnvironment.getApplication(), "show_quick_add_tips", false);
        // Registers the provider under the contacts authority, plus a picker activity filtered on
        // ACTION_PICK with the phone_v2 type, so the pick intent resolves to something.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
        ComponentName picker = new ComponentName("com.android.contacts", "com.android.contacts.Picker");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter filter = new IntentFilter(Intent.ACTION_PICK);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("vnd.android.cursor.dir/phone_v2");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(picker, filter);

        ActivityController<TaskActivity> screen = Robolectric.buildActivity(TaskActivity.class).setup();
        TaskActivity activity = screen.get();
        activity.findViewById(R.id.floating_add_task_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the activity's pageController field by reflection, then that object's
        // floatingAddPopup field.
        QuickAddController quickAdd = (QuickAddController) field(field(activity, "pageController"), "floatingAddPopup");
        assertTrue(quickAdd.isFloatingMenuShowing());
        // Menu items stand above the main button in the order call later, SMS later, plain task.
        ViewGroup menu = (ViewGroup) field(quickAdd, "floatingActionMenu");
        menu.getChildAt(0).performClick();
        // Idles a full second of looper time so the menu has closed before the assert.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(quickAdd.isFloatingMenuShowing());

        // Skips what the main screen starts on its own (e.g. the first-run tutorial).
        ShadowActivity.IntentForResult pick;
        do {
            pick = shadowOf(activity).getNextStartedActivityForResult();
        } while (!Intent.ACTION_PICK.equals(pick.intent.getAction()));
        // The test pins the request code of the contact pick to 200.
        assertEquals(200, pick.requestCode);
        // A picked row that is gone saves nothing (and must not crash the screen).
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/8")));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.contacts/data/7")));
        // Waits up to 500 × 10 ms for a service to be started by the second result before the save
        // service is run.
        for (int i = 0; i < 500 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() == null; i++) {
            Thread.sleep(10);
        }
        TestSupport.runSaveService();

        // The plain-task item opens the editor on the current folder, with no due day preset.
        activity.findViewById(R.id.floating_add_task_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The third item is the plain task; it starts the editor rather than a pick.
        menu.getChildAt(2).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTaskActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.hasExtra("folderId"));
        assertFalse(edit.hasExtra("dueJDay"));
        screen.pause().stop().destroy();

        // The saved task takes the contact name as title and the number as subtitle, with
        // task_type 1 in mailbox 2, a later callback whose back data is a tel: URI for the number,
        // and a description built from the name.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(TaskInfo.CONTENT_URI,
                new String[] {"title", "subtitle", "task_type", "mailbox_id", "later_callback", "description"},
                "title=?", new String[] {"Ann Lee"}, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("5550100", c.getString(1));
            assertEquals(1, c.getInt(2));
            assertEquals(2, c.getInt(3));
            assertEquals("tel:5550100", new LaterActionCallback(c.getString(4), RuntimeEnvironment.getApplication())
                    .toMap().get("later_back_data"));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.quick_add_call_description, "Ann Lee"), c.getString(5));
        }
    }

    @Test
    public void menuBuiltInCodeLaysOutItsItemsAboveTheMainButton() {
        // The menu is made from code, not from a layout, to check that its own layout places
        // items.
        FloatingActionMenu menu = new FloatingActionMenu(RuntimeEnvironment.getApplication());
        View item = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.floating_button_secondary, menu, false);
        menu.addMenuItem(item);
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
        assertTrue(item.getHeight() > 0);
        // After layout the added item has height and ends above the top of the main button.
        assertTrue(item.getBottom() < menu.getMainButton().getTop());
    }

    /**
     * Looks for the field in the object's class, then in each superclass, and returns the first
     * match; NoSuchFieldException only once the whole chain has been searched.
     */
    private static Object field(Object owner, String name) throws Exception {
        for (Class<?> k = owner.getClass(); k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
