/*
 * Exercises the task editor end to end: create, edit with a weekly repeat, move to another folder
 * and delete, then leaving an unchanged low task and presetting the due date from a dueJDay extra.
 * Every change ends through leave, which presses a menu item, tears the activity down and runs the
 * save service; only then are rows read back from TaskInfo.CONTENT_URI. Dialogs are reached
 * through ShadowDialog.getLatestDialog after idling the main looper, so each click that opens one
 * is followed by idle. The open helper waits for an existing task's title to appear before the
 * test touches the views.
 */
package com.teltario.task.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.teltario.task.TestSupport.runSaveService;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;

import com.android.calendarcommon2.EventRecurrence;
import com.teltario.provider.Mailbox;
import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.recurrencepicker.RecurrenceFormatter;
import com.teltario.task.utility.TaskUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

/** The editor as the app starts it, saving through TaskSaveService into the registered provider. */
@RunWith(RobolectricTestRunner.class)
public class EditTaskTest {
    private Application app;

    @Before
    public void setUp() {
        // Fetched fresh before each test.
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void createChangeMoveAndDeleteTask() throws Exception {
        // A second folder named Work under account 1; its row id is the target of the move later
        // on.
        ContentValues folder = new ContentValues();
        folder.put("mailbox_displayname", "Work");
        folder.put("account_id", 1L);
        long work = ContentUris.parseId(app.getContentResolver().insert(Mailbox.CONTENT_URI, folder));

        // New task: title, note, due date, reminder date and time.
        ActivityController<EditTaskActivity> c = Robolectric.buildActivity(EditTaskActivity.class,
                new Intent(app, EditTaskActivity.class).putExtra("folderId", 1L).putExtra("accountId", 1L)).setup();
        EditTaskActivity a = c.get();
        ((EditText) a.findViewById(R.id.title)).setText("Buy milk");
        ((EditText) a.findViewById(R.id.note)).setText("2 litres");
        // Opens a DatePickerDialog for the due date, which pickDate finds and confirms.
        a.findViewById(R.id.due_date).performClick();
        pickDate(2030, Calendar.MAY, 20);
        // The no-reminder view opens a date picker too; the picked day becomes the reminder's
        // date.
        a.findViewById(R.id.no_reminder).performClick();
        pickDate(2030, Calendar.MAY, 19);
        // The reminder time view opens a TimePickerDialog; idle lets it show before it is fetched.
        a.findViewById(R.id.reminder_time).performClick();
        idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        leave(c, R.id.edit_done);
        // onlyTask fails unless exactly one undeleted row has this title in mailbox 1.
        long id = onlyTask("Buy milk", 1L);
        ContentValues row = row(id);
        assertEquals("2 litres", row.getAsString("description"));
        // The due date is stored as local midnight of the picked day, May 20.
        assertEquals(at(2030, Calendar.MAY, 20, 0, 0), (long) row.getAsLong("due_date"));
        // The reminder combines the picked date and time: 09:30 on May 19, local time.
        assertEquals(at(2030, Calendar.MAY, 19, 9, 30), (long) row.getAsLong("info_reminder_time_millis"));

        // Reopen, change the title and add a weekly repeat on Mondays.
        c = open(id);
        a = c.get();
        ((EditText) a.findViewById(R.id.title)).setText("Buy oat milk");
        // Opens the recurrence picker as a fragment; idle lets it attach before it is looked up by
        // tag.
        a.findViewById(R.id.no_rrule).performClick();
        idle();
        View picker = a.getFragmentManager().findFragmentByTag("recurrencePickerDialogFragment").getView();
        ((CompoundButton) picker.findViewById(R.id.repeat_switch)).setChecked(true);
        // Clears every other weekday so Monday alone stays checked, giving the rule
        // FREQ=WEEKLY;BYDAY=MO.
        for (int day : new int[] {R.id.week_sun, R.id.week_tue, R.id.week_wed, R.id.week_thu, R.id.week_fri, R.id.week_sat}) {
            ((CompoundButton) picker.findViewById(day)).setChecked(false);
        }
        ((CompoundButton) picker.findViewById(R.id.week_mon)).setChecked(true);
        picker.findViewById(R.id.done_button).performClick();
        leave(c, R.id.edit_done);
        row = row(id);
        assertEquals("Buy oat milk", row.getAsString("title"));
        assertEquals("FREQ=WEEKLY;BYDAY=MO", row.getAsString("rrule"));
        // Once the task repeats the row carries a start date and the due date is cleared.
        assertNotNull(row.getAsLong("start_date"));
        assertNull(row.get("due_date"));

        // Reopen and move it to the other folder: a copy is inserted there, the old row removed.
        c = open(id);
        Spinner folders = (Spinner) c.get().findViewById(R.id.account_folder_spinner);
        int position = 0;
        // Finds the spinner position whose item id is the Work folder's row id.
        while (folders.getItemIdAtPosition(position) != work) {
            position++;
        }
        // Calls the selection listener directly, so the folder change is applied at once without
        // waiting for layout.
        folders.getOnItemSelectedListener().onItemSelected(folders, null, position, work);
        leave(c, R.id.edit_done);
        // The moved copy sits in Work with the repeat rule carried over, and the old id no longer
        // counts as a live row.
        long moved = onlyTask("Buy oat milk", work);
        assertEquals("FREQ=WEEKLY;BYDAY=MO", row(moved).getAsString("rrule"));
        assertEquals(0, count("_id=" + id));

        // Reopen and delete it through the menu and its dialog.
        c = open(moved);
        // Delete asks for confirmation; the positive button of the dialog confirms it.
        shadowOf(c.get()).clickMenuItem(R.id.edit_delete);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        c.pause().stop().destroy();
        runSaveService();
        // count adds deleted=0, so a row that is only flagged deleted also counts as gone.
        assertEquals(0, count("title='Buy oat milk'"));
    }

    @Test
    public void leavingUnchangedLowTaskKeepsItLowAndRepeatTextIsNeverNull() throws Exception {
        ContentValues v = new ContentValues();
        v.put("title", "Low one");
        // Importance 0 is the low value the test expects to survive an unchanged leave.
        v.put("importance", 0);
        v.put("mailbox_id", 1L);
        long id = ContentUris.parseId(app.getContentResolver().insert(TaskInfo.CONTENT_URI, v));
        ActivityController<EditTaskActivity> c = open(id);
        // Leaves without touching any view.
        c.get().onBackPressed();
        c.pause().stop().destroy();
        runSaveService();
        assertEquals(0, (int) row(id).getAsInteger("importance"));

        // A weekly rule with no week day and no start date has no text (not "null...").
        EventRecurrence rule = new EventRecurrence();
        rule.parse("FREQ=WEEKLY;COUNT=3");
        // The formatter returns null for a rule it cannot describe, rather than text built from a
        // missing value.
        assertNull(RecurrenceFormatter.getRepeatString(app, rule, null));
    }

    @Test
    public void dueDayExtraPresetsTheDatePicker() {
        // The epoch day of 15 January 2031 is passed as the dueJDay extra to a new task.
        int jDay = TaskUtils.toEpochDay(at(2031, Calendar.JANUARY, 15, 12, 0));
        EditTaskActivity a = Robolectric.buildActivity(EditTaskActivity.class,
                new Intent(app, EditTaskActivity.class).putExtra("dueJDay", jDay)).setup().get();
        a.findViewById(R.id.due_date).performClick();
        idle();
        // The due-date dialog opens already on the preset day.
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        assertEquals(2031, picker.getYear());
        assertEquals(15, picker.getDayOfMonth());
    }

    /**
     * Opens an existing task by id, then waits up to 500 × 10 ms for the title view to be filled,
     * idling the main looper each round.
     */
    private ActivityController<EditTaskActivity> open(long id) throws InterruptedException {
        ActivityController<EditTaskActivity> c = Robolectric.buildActivity(EditTaskActivity.class,
                new Intent(app, EditTaskActivity.class).putExtra("task_id", id)).setup();
        EditText title = (EditText) c.get().findViewById(R.id.title);
        for (int i = 0; i < 500 && title.getText().length() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        return c;
    }

    /**
     * Idles so the dialog is showing, sets the date and confirms; Calendar months run from 0, so
     * MAY is 4.
     */
    private void pickDate(int year, int month, int day) {
        idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Clicks the given menu item, destroys the activity and runs the save service, so the row is
     * written before the caller reads it.
     */
    private void leave(ActivityController<EditTaskActivity> c, int menuId) throws Exception {
        shadowOf(c.get()).clickMenuItem(menuId);
        c.pause().stop().destroy();
        runSaveService();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * clear zeroes seconds and milliseconds, so the result is exactly that minute in the default
     * time zone; at(2030, MAY, 20, 0, 0) is local midnight.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month, day, hour, minute);
        return cal.getTimeInMillis();
    }

    /**
     * Fails unless exactly one undeleted row matches title and folder, then returns its id.
     */
    private long onlyTask(String title, long mailboxId) {
        try (Cursor cur = app.getContentResolver().query(TaskInfo.CONTENT_URI, new String[] {"_id"},
                "title=? AND mailbox_id=? AND deleted=0", new String[] {title, String.valueOf(mailboxId)}, null)) {
            assertEquals(1, cur.getCount());
            cur.moveToFirst();
            return cur.getLong(0);
        }
    }

    /**
     * The selection is raw SQL, joined with AND deleted=0.
     */
    private int count(String selection) {
        try (Cursor cur = app.getContentResolver().query(TaskInfo.CONTENT_URI, null, selection + " AND deleted=0", null, null)) {
            return cur.getCount();
        }
    }

    /**
     * Copies every column of the row with the given id into ContentValues; the assert fails if the
     * id has no row.
     */
    private ContentValues row(long id) {
        try (Cursor cur = app.getContentResolver().query(ContentUris.withAppendedId(TaskInfo.CONTENT_URI, id), null, null, null, null)) {
            assertTrue(cur.moveToFirst());
            ContentValues values = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cur, values);
            return values;
        }
    }
}
