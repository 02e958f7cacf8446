/*
 * Screen for creating a new task or editing a stored one, with the task's fields held in a
 * TaskModel while the screen is open. An existing task is loaded by a loader into two models, and
 * one of them is kept as the baseline. refreshViews pushes the model into the views, the pickers
 * and toggles change the working calendars and flags, and onPause copies the view state back into
 * the model. Inserts and updates start only from onStop, after the user leaves by back, home or
 * done; empty or unchanged tasks are skipped. A recurrence rule excludes a due date and turns the
 * reminder into a minute offset, and handleIntent receives TaskSaveService results and resets the
 * baseline.
 */
package com.teltario.task.edit;

import android.app.ActionBar;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.calendarcommon2.EventRecurrence;
import com.teltario.commonui.datetimepicker.time.r;
import com.teltario.provider.Mailbox;
import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.activity.IntentHandler;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.analytic.TrackerManager.TrackerName;
import com.teltario.task.utility.RecurrenceUtils;
import com.teltario.task.utility.StatusBarLayoutHelper;
import com.teltario.task.utility.TaskLog;
import com.teltario.task.utility.TaskUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class EditTaskActivity extends Activity implements LoaderManager.LoaderCallbacks, View.OnClickListener,
        AdapterView.OnItemClickListener, IntentHandler {
    /**
     * Column order matters because refreshViews reads the copied rows by index. It uses 0 (_id) as
     * the mailbox id matched against the task, 2 for the colour of the local entry, 3 for the
     * display name and 5 for the account type that gates recurrence.
     */
    private static final String[] PROJECTION = {"_id", "account_id", "account_color", "mailbox_displayname", "account_name", "account_type"};
    /**
     * Id of the task being edited, where -1 marks a new task; onCreate maps any extra below 1 to
     * -1. handleIntent replaces it with the inserted id, so later stops update that row instead of
     * inserting again.
     */
    private long taskId;
    private ActionBar actionBar;
    EditText titleEdit;
    private Spinner accountFolderSpinner;
    private Spinner importanceSpinner;
    private EditText noteEdit;
    private ImageView disableDueDateButton;
    private ImageView disableReminderButton;
    private Spinner reminderSpinner;
    private View rruleContainer;
    private View dueDateContainer;
    private TextView reminderDateText;
    TextView reminderTimeText;
    private View noReminderView;
    private View reminderDateView;
    private View reminderTimeView;
    private View rruleDivider;
    private TextView rruleTimeText;
    private View noRruleView;
    private View rruleTimeView;
    private TextView dueDateText;
    private View dueDateDivider;
    private boolean hasSavedState;
    /**
     * Carried across recreation through the saved state under the key current_view.
     */
    int currentView;
    /**
     * Tint for the fixed local-folder display; refreshViews overwrites it with the account_color
     * of the local row when that row is listed.
     */
    private int defaultFolderColor = -6600550;
    /**
     * Parsed by setRruleEnabled each time a rule is shown, and onStop reads its freq for the
     * frequency label, so it reflects the last rule rendered.
     */
    private EventRecurrence eventRecurrence = new EventRecurrence();
    /**
     * Set by back, home and done and cleared by cancel. onStop saves only when it is true, so any
     * other way of leaving writes nothing.
     */
    private boolean leavingByUser = false;
    /**
     * These three flags mirror the toggles. The setters keep them in step with the views and with
     * taskModel, and onPause reads them to decide which calendars go into the model.
     */
    private boolean dueDateEnabled = false;
    private boolean reminderEnabled = false;
    boolean rruleEnabled = false;
    /**
     * Start of a new-task session in epoch millis, kept across recreation so the duration sent in
     * onStop covers the whole session; it stays 0 for edits.
     */
    private long newTaskStartTime = 0L;
    /**
     * refreshViews hands these same instances to the click listeners, and onPause and the setters
     * read them back; reminderCalendar and rruleCalendar are replaced on each refresh.
     */
    Calendar dueCalendar;
    Calendar reminderCalendar;
    Calendar rruleCalendar;
    /**
     * Current rule string while editing: passed to the recurrence picker, loaded from the model in
     * refreshViews, cleared when recurrence is turned off and copied to the model in onPause.
     */
    String mRrule;
    /**
     * Live copy that the views edit; onStop compares it field by field with originalTaskModel to
     * skip saves that change nothing.
     */
    TaskModel taskModel;
    /**
     * Baseline, filled from the same cursor in onLoadFinished or cloned in handleIntent; it stays
     * null for a new task until an insert result arrives.
     */
    private TaskModel originalTaskModel;
    /**
     * Created per activity instance; onResume hands them to picker dialogs restored after
     * recreation so their results reach this instance.
     */
    com.teltario.commonui.datetimepicker.date.f dueDateListener = new DueDateListener(this);
    r reminderTimeListener = new ReminderTimeListener(this);
    com.teltario.task.recurrencepicker.DateSetListener rruleListener = new RruleListener(this);

    /**
     * Passes the reminder listener, the calendar's hour and minute and the device 24-hour setting,
     * then shows the result under the tag time_picker, the same tag onResume looks up.
     */
    static void showTimePicker(final EditTaskActivity activity, final Calendar calendar, final Context context) {
        com.teltario.commonui.datetimepicker.time.j.a(activity.reminderTimeListener, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(context))
                .show(activity.getFragmentManager(), "time_picker");
    }

    /**
     * Seeds the picker with the due-date listener and the calendar's year, month and day, and
     * shows it under the date_picker tag that onResume looks up.
     */
    static void showDatePicker(final EditTaskActivity activity, final Calendar calendar) {
        final com.teltario.commonui.datetimepicker.date.b datePicker = com.teltario.commonui.datetimepicker.date.b.a(
                activity.dueDateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.e(1970, 2037);
        datePicker.show(activity.getFragmentManager(), "date_picker");
    }

    /**
     * Hands the picker its inputs as arguments: the calendar time as the event start, its
     * time-zone id, and the current mRrule, which is null before a first rule. The tag matches the
     * lookup in onResume.
     */
    static void showRecurrencePicker(final EditTaskActivity activity, final Calendar calendar) {
        final Bundle args = new Bundle();
        args.putLong("bundle_event_start_time", calendar.getTimeInMillis());
        args.putString("bundle_event_time_zone", calendar.getTimeZone().getID());
        args.putString("bundle_event_rrule", activity.mRrule);
        final com.teltario.task.recurrencepicker.RecurrencePicker picker = new com.teltario.task.recurrencepicker.RecurrencePicker();
        picker.setArguments(args);
        picker.setOnRecurrenceSetListener(activity.rruleListener);
        picker.show(activity.getFragmentManager(), "recurrencePickerDialogFragment");
    }

    // Always enables the due date; the flag is not used.
    static void enableDueDate(final EditTaskActivity activity, final boolean unused) {
        activity.setDueDateEnabled(true);
    }

    // Always enables the reminder; the flag is not used.
    static void enableReminder(final EditTaskActivity activity, final boolean unused) {
        activity.setReminderEnabled(true);
    }

    /**
     * Binds the views and picks edit or new mode. For an edit, the loader starts only on a fresh
     * start; after recreation the models come back from onRestoreInstanceState, and onResume
     * refreshes the views.
     */
    public void onCreate(final Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // layout uses it.
        setTheme(TaskUtils.getThemeStyle(this));
        super.onCreate(savedInstanceState);
        setContentView(StatusBarLayoutHelper.wrapInflatedLayout(this, R.layout.edit_task));
        TaskSaveService.registerCallback(this);
        this.actionBar = getActionBar();
        this.actionBar.setDisplayShowTitleEnabled(true);
        this.actionBar.setDisplayHomeAsUpEnabled(true);
        this.actionBar.setIcon(android.R.color.transparent);
        // onResume and refreshViews use this to tell a fresh start from a recreation; the loader
        // and the title focus request run only on a fresh start.
        this.hasSavedState = (savedInstanceState != null);
        this.taskModel = new TaskModel();
        this.taskId = getIntent().getLongExtra("task_id", -1);
        findViewById(R.id.scroll_view).setFocusableInTouchMode(this.taskId != -1);
        this.disableDueDateButton = ((ImageView) findViewById(R.id.disable_due_date));
        this.disableReminderButton = ((ImageView) findViewById(R.id.disable_reminder));
        this.titleEdit = ((EditText) findViewById(R.id.title));
        this.noteEdit = ((EditText) findViewById(R.id.note));
        this.accountFolderSpinner = ((Spinner) findViewById(R.id.account_folder_spinner));
        this.importanceSpinner = ((Spinner) findViewById(R.id.importance_spinner));
        this.reminderSpinner = ((Spinner) findViewById(R.id.reminder_spinner));
        this.dueDateDivider = findViewById(R.id.due_date_divider);
        this.dueDateContainer = findViewById(R.id.due_date_container);
        this.dueDateText = ((TextView) findViewById(R.id.due_date_text));
        this.reminderDateText = ((TextView) findViewById(R.id.reminder_date_text));
        this.reminderTimeText = ((TextView) findViewById(R.id.reminder_time_text));
        this.noReminderView = findViewById(R.id.no_reminder);
        this.reminderDateView = findViewById(R.id.reminder_date);
        this.reminderTimeView = findViewById(R.id.reminder_time);
        this.rruleDivider = findViewById(R.id.rrule_divider);
        this.rruleContainer = findViewById(R.id.rrule_container);
        this.rruleTimeText = ((TextView) findViewById(R.id.rrule_time_text));
        this.noRruleView = findViewById(R.id.no_rrule);
        this.rruleTimeView = findViewById(R.id.rrule_time);
        this.titleEdit.setOnFocusChangeListener(new TitleFocusListener(this));
        // Ids of 0 or below count as no task, so the rest of the class only tests against -1.
        if (this.taskId < 1L) {
            this.taskId = -1;
        }
        if (this.taskId != -1) {
            this.actionBar.setTitle(R.string.edit_task);
            this.originalTaskModel = new TaskModel();
            if (!this.hasSavedState) {
                getLoaderManager().initLoader(0, null, this);
            }
        } else {
            this.actionBar.setTitle(R.string.add_task);
            // Recreation keeps the first start time, so rotating the screen does not reset the
            // elapsed time reported for a new task.
            this.newTaskStartTime = (this.hasSavedState ? savedInstanceState.getLong("new_task_start_time")
                    : System.currentTimeMillis());
            // Importance is an index into the three labels built in refreshViews, so 1 selects the
            // medium entry.
            this.taskModel.mImportance = 1;
            final long accountId = getIntent().getLongExtra("accountId", -1L);
            if (accountId != -1L) {
                this.taskModel.mAccountId = accountId;
            }
            // Without a folderId extra the default folder id from TaskUtils is used, and -1 leaves
            // the model's mailbox unchanged.
            final long mailboxId = getIntent().getLongExtra("folderId", TaskUtils.getDefaultFolderId(this));
            if (mailboxId != -1L) {
                this.taskModel.mMailboxId = mailboxId;
            }
            // A dueJDay extra is an epoch day count converted to millis. Only the calendar is set;
            // mDueDayMillis stays empty, so the due date stays off until the user turns it on.
            final int jDay = getIntent().getIntExtra("dueJDay", -1);
            this.dueCalendar = Calendar.getInstance();
            if (jDay != -1) {
                this.dueCalendar.setTimeInMillis(TaskUtils.epochDayToMillis(jDay));
            }
        }
    }

    @Override
    public final void handleIntent(final Intent intent) {
        if (intent.getAction().equals("viewTask")) {
            if (intent.getBooleanExtra("insertResult", false)) {
                this.taskId = intent.getLongExtra("taskId", -1L);
                getIntent().putExtra("task_id", this.taskId);
                Toast.makeText(this, R.string.creating_task, Toast.LENGTH_LONG).show();
            } else if (intent.getBooleanExtra("updateResult", false)) {
                Toast.makeText(this, R.string.saving_task, Toast.LENGTH_LONG).show();
            } else {
                return;
            }
            // The baseline becomes a clone of what was just saved, so a further stop without edits
            // finds every compared field equal and sends nothing. If cloning fails, the baseline
            // is set to null.
            try {
                originalTaskModel = (TaskModel) taskModel.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                originalTaskModel = null;
            }
        }
    }

    protected void onStart() {
        super.onStart();
        TrackerManager.startActivityTracking(this, TrackerName.TRACKER_DAILY);
    }

    /**
     * For an existing task on a fresh start, onLoadFinished fills the views, so nothing is
     * refreshed here. Otherwise the views are rebuilt from the model, and pickers still on screen
     * get this instance's listeners.
     */
    protected void onResume() {
        super.onResume();
        if ((this.taskId != -1) && (!this.hasSavedState)) {
            return;
        }
        refreshViews();
        final com.teltario.commonui.datetimepicker.date.b dueDateFragment = (com.teltario.commonui.datetimepicker.date.b) getFragmentManager()
                .findFragmentByTag("date_picker");
        if (dueDateFragment != null) {
            dueDateFragment.a(this.dueDateListener);
        }
        final com.teltario.commonui.datetimepicker.time.j reminderTimeFragment = (com.teltario.commonui.datetimepicker.time.j) getFragmentManager()
                .findFragmentByTag("time_picker");
        if (reminderTimeFragment != null) {
            reminderTimeFragment.a(this.reminderTimeListener);
        }
        final com.teltario.task.recurrencepicker.RecurrencePicker rruleFragment = (com.teltario.task.recurrencepicker.RecurrencePicker) getFragmentManager()
                .findFragmentByTag("recurrencePickerDialogFragment");
        if (rruleFragment != null) {
            rruleFragment.setOnRecurrenceSetListener(this.rruleListener);
        }
    }

    /**
     * Copies the view state into taskModel on every pause, so onStop and the saved state see what
     * is on screen. Fields for disabled toggles are not written, because the setters have already
     * set them to null.
     */
    protected void onPause() {
        super.onPause();
        if (this.taskModel != null) {
            this.taskModel.mTitle = this.titleEdit.getText().toString();
            // The selected item id is stored rather than the label, so the model keeps an index
            // into the importance labels.
            this.taskModel.mImportance = ((int) this.importanceSpinner.getSelectedItemId());
            this.taskModel.mDescription = this.noteEdit.getText().toString();
            if ((this.dueCalendar != null) && (this.dueDateEnabled)) {
                final long dueDate = this.dueCalendar.getTimeInMillis();
                this.taskModel.mDueDayMillis = String.valueOf(dueDate);
            }
            if (this.rruleEnabled) {
                // A separate parser is used so the shared eventRecurrence, which onStop reads for
                // analytics, is left untouched.
                final EventRecurrence er = new EventRecurrence();
                er.parse(this.mRrule);
                final long startMillis = this.rruleCalendar.getTimeInMillis();
                // The shift returned by RecurrenceUtils.millisUntilNextRecurrenceDay for this rule
                // is added to the start, so mStartDay below is the shifted start rather than the
                // raw picker time.
                final long shift = RecurrenceUtils.millisUntilNextRecurrenceDay(er, startMillis);
                // Reads the minute value at the spinner's position, which only works while
                // reminder_minutes_values lines up index for index with the labels shown in the
                // spinner.
                long minutes = TaskUtils.getIntList(getResources(),
                        R.array.reminder_minutes_values).get(this.reminderSpinner
                        .getSelectedItemPosition());
                minutes = minutes * 60 * 1000;
                // For a repeating task the reminder is an offset before the next occurrence, not a
                // fixed time. For example, a 15 minute entry gives 15 * 60 * 1000 = 900000 ms
                // subtracted from startMillis + shift. refreshViews turns this back into minutes, so
                // the two formulas must stay inverse.
                final long reminderTimeMillis = startMillis + shift - minutes;
                this.taskModel.mReminderTimeMillis = (this.reminderEnabled ? String
                        .valueOf(reminderTimeMillis) : null);
                this.taskModel.mStartDay = String.valueOf(startMillis + shift);
                this.taskModel.mRrule = this.mRrule;
            } else {
                if ((this.reminderCalendar != null) && (this.reminderEnabled)) {
                    final long reminderTimeMillis = this.reminderCalendar.getTimeInMillis();
                    this.taskModel.mReminderTimeMillis = String.valueOf(reminderTimeMillis);
                }
                // A task without recurrence keeps only its due and reminder times, so the start
                // day and the rule are cleared.
                this.taskModel.mStartDay = null;
                this.taskModel.mRrule = null;
            }
        }
    }

    /**
     * Decides whether to save and how.
     */
    protected void onStop() {
        super.onStop();
        TrackerManager.stopActivityTracking(this, TrackerName.TRACKER_DAILY);
        // A configuration change returns early so rotating the screen never saves a half-edited
        // task; the model survives through the saved state instead.
        if ((isChangingConfigurations()) || (!this.leavingByUser)) {
            return;
        }
        // The widget result is set before the remaining early returns, so a widget launch still
        // gets its result when nothing is saved.
        setWidgetResult();
        if (this.taskModel == null) {
            return;
        }
        // A task with no title, description, reminder or due date and task type 0 is not stored.
        // Only a new task shows the empty-task toast; an existing one is left as it is.
        if ((TextUtils.isEmpty(this.taskModel.mTitle))
                && (TextUtils.isEmpty(this.taskModel.mDescription))
                && (TextUtils.isEmpty(this.taskModel.mReminderTimeMillis))
                && (TextUtils.isEmpty(this.taskModel.mDueDayMillis))
                && (this.taskModel.mTaskType == 0)) {
            if (this.taskId == -1L) {
                Toast.makeText(this, R.string.empty_task, Toast.LENGTH_LONG).show();
            }
            return;
        }
        if (this.taskId != -1) {
            // If the two references are the same object, or every compared field matches the
            // baseline, there is nothing to write.
            if (this.taskModel == this.originalTaskModel) {
                return;
            }
            if ((this.originalTaskModel != null)
                    && (TextUtils.equals(this.taskModel.mTitle, this.originalTaskModel.mTitle))
                    && (TextUtils.equals(this.taskModel.mSubtitle,
                            this.originalTaskModel.mSubtitle))
                    && (TextUtils.equals(this.taskModel.mDescription,
                            this.originalTaskModel.mDescription))
                    && (TextUtils.equals(this.taskModel.mDueDayMillis,
                            this.originalTaskModel.mDueDayMillis))
                    && (TextUtils.equals(this.taskModel.mReminderTimeMillis,
                            this.originalTaskModel.mReminderTimeMillis))
                    && (TextUtils.equals(this.taskModel.mStartDay,
                            this.originalTaskModel.mStartDay))
                    && (TextUtils.equals(this.taskModel.mLaterPackageName,
                            this.originalTaskModel.mLaterPackageName))
                    && (TextUtils.equals(this.taskModel.mLaterData1,
                            this.originalTaskModel.mLaterData1))
                    && (TextUtils.equals(this.taskModel.mLaterCallback,
                            this.originalTaskModel.mLaterCallback))
                    && (TextUtils.equals(this.taskModel.mRrule,
                            this.originalTaskModel.mRrule))
                    && (Arrays.equals(this.taskModel.mImage, this.originalTaskModel.mImage))
                    && (this.taskModel.mMailboxId == this.originalTaskModel.mMailboxId)
                    && (this.taskModel.mRecurrence == this.originalTaskModel.mRecurrence)
                    && (this.taskModel.mLaterTime == this.originalTaskModel.mLaterTime)
                    && (this.taskModel.mTaskType == this.originalTaskModel.mTaskType)
                    && (this.taskModel.mImportance == this.originalTaskModel.mImportance)) {
                return;
            }
        }
        // TaskRowMapper turns the model into the ContentValues carried by each save intent below.
        final TaskRowMapper helper = new TaskRowMapper();
        final ContentValues values = helper.toContentValues(this.taskModel);
        if (this.taskId != -1) {
            TrackerManager.sendEvent(this, TrackerName.TRACKER_EDIT_TASK_FOLDER, "editTask Activity",
                    "edit existing task", "no label", 0L);
            // A changed mailbox is handled as a move: the values are inserted as a new task under
            // the account, then the old row is removed by id. Only the update path targets the
            // existing row's URI.
            if (this.originalTaskModel.mMailboxId != this.taskModel.mMailboxId) {
                startService(TaskSaveService.createNewTaskIntent(this, values,
                        this.taskModel.mAccountId, null, "viewTask"));
                startService(TaskSaveService.createRemoveTaskIntent(this,
                        new long[] {this.taskId}, TaskActivity.class, "removeTask"));
            } else {
                final Uri uri = ContentUris.withAppendedId(TaskInfo.CONTENT_URI, this.taskId);
                startService(TaskSaveService.createSaveTaskIntent(this, uri, values,
                        TaskActivity.class, "viewTask"));
            }
        } else {
            // New-task analytics: session time since newTaskStartTime and the title and
            // description lengths. onPause set both from the edit fields, so neither is null here.
            TrackerManager.sendEditTaskEvent(this,
                    System.currentTimeMillis() - this.newTaskStartTime,
                    this.taskModel.mDescription.length(), this.taskModel.mTitle.length(),
                    this.taskModel.mImportance);
            startService(TaskSaveService.createNewTaskIntent(this, values,
                    this.taskModel.mAccountId, TaskActivity.class, "viewTask"));
        }
        // Recurrence analytics use eventRecurrence as setRruleEnabled last parsed it. A frequency
        // outside the four handled keeps the label no label, and the reminder is sent as its
        // minute value or as no reminder.
        if (this.rruleEnabled) {
            String frequency = "no label";
            switch (this.eventRecurrence.freq) {
            case EventRecurrence.DAILY:
                frequency = "daily";
                break;
            case EventRecurrence.WEEKLY:
                frequency = "weekly";
                break;
            case EventRecurrence.MONTHLY:
                frequency = "monthly";
                break;
            case EventRecurrence.YEARLY:
                frequency = "yearly";
            }
            TrackerManager.sendEvent(this, TrackerName.TRACKER_REPEAT_TASK,
                    "recurrence task", "repeat task frequency", frequency, 0L);
            final String reminderTime = this.reminderEnabled ? String.valueOf(TaskUtils
                    .getIntList(getResources(), R.array.reminder_minutes_values).get(
                            this.reminderSpinner.getSelectedItemPosition())) : "no reminder";
            TrackerManager.sendEvent(this, TrackerName.TRACKER_REPEAT_TASK,
                    "recurrence task", "repeat task reminder time (in minutes)", reminderTime, 0L);
        }
    }

    /**
     * Ends the callback registration made in onCreate.
     */
    protected void onDestroy() {
        super.onDestroy();
        TaskSaveService.unregisterCallback(this);
    }

    /**
     * Both models go into the bundle as Serializable. newTaskStartTime is read back in onCreate;
     * the others are read back in onRestoreInstanceState.
     */
    protected void onSaveInstanceState(final Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("model", this.taskModel);
        savedInstanceState.putSerializable("original_model", this.originalTaskModel);
        savedInstanceState.putInt("current_view", this.currentView);
        savedInstanceState.putLong("new_task_start_time", this.newTaskStartTime);
    }

    /**
     * Runs after onCreate has built an empty model and replaces it and the baseline with the saved
     * ones; onResume then refreshes the views because hasSavedState is true.
     */
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            this.taskModel = ((TaskModel) savedInstanceState.getSerializable("model"));
            this.originalTaskModel = ((TaskModel) savedInstanceState
                    .getSerializable("original_model"));
            this.currentView = savedInstanceState.getInt("current_view");
        }
    }

    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        // Delete only applies to a stored task, so it is hidden while taskId is -1.
        menu.findItem(R.id.edit_delete).setVisible(this.taskId != -1);
        return true;
    }

    public boolean onOptionsItemSelected(final MenuItem item) {
        // Every menu choice sets the widget result first, including cancel and delete.
        setWidgetResult();
        switch (item.getItemId()) {
        // Home and done behave the same way: both mark a user exit so that onStop saves.
        case android.R.id.home:
            this.leavingByUser = true;
            finish();
            break;
        case R.id.edit_done:
            this.leavingByUser = true;
            finish();
            break;
        // Opens a confirmation dialog for this id and hides the soft keyboard; leavingByUser is
        // left unchanged on this path.
        case R.id.edit_delete:
            if (this.taskId != -1) {
                TrackerManager.sendEvent(this, TrackerName.TRACKER_EDIT_TASK_FOLDER,
                        "editTask Activity", "delete Task", "no label", 0L);
                final Bundle args = new Bundle();
                args.putLongArray("taskToRemove", new long[] {this.taskId});
                DeleteTaskDialog.newInstance(args).show(getFragmentManager(), "EditTaskActivity");

                final View view = getCurrentFocus();
                if (view != null) {
                    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
            break;
        // Clearing the flag makes onStop discard the edits.
        case R.id.edit_cancel:
            this.leavingByUser = false;
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pushes taskModel into every view and rebuilds the spinners; it runs from onLoadFinished for
     * an existing task and from onResume otherwise. The order matters: the selected mailbox row
     * sets rruleEnabled, which setRruleEnabled and the reminder layout then read.
     */
    private void refreshViews() {
        MatrixCursor c = null;
        if (this.taskModel.mTitle != null) {
            this.titleEdit.setTextKeepState(this.taskModel.mTitle);
        }
        // The title gets focus only on a fresh start, so a recreation does not move the focus.
        if (!this.hasSavedState) {
            this.titleEdit.requestFocus();
        }
        if (this.taskModel.mDescription != null) {
            this.noteEdit.setTextKeepState(this.taskModel.mDescription);
        }
        // Lists visible, undeleted mailboxes other than id 2. The result is converted with
        // TaskUtils.cursorToMatrixCursor before the provider cursor is closed in finally, and
        // later steps use only c, which stays null when there are no rows.
        final Cursor mailboxCursor = getContentResolver().query(
                Mailbox.CONTENT_URI,
                PROJECTION,
                "is_visible=1 AND deleted=0 AND _id != 2", null, null);
        if (mailboxCursor != null) {
            try {
                if (mailboxCursor.moveToFirst()) {
                    c = TaskUtils.cursorToMatrixCursor(mailboxCursor);
                }
            } finally {
                mailboxCursor.close();
            }
        }
        int mailboxSelectedId = 0;
        final List<String> accountNames = new ArrayList<String>();
        // Walks every row to build labels and find the task's position: the index of the row whose
        // _id equals mMailboxId, or 0 when none matches. isLocalAccount ends true only when
        // mMailboxId is 2, a row the query leaves out.
        if ((c != null) && (c.moveToFirst())) {
            boolean isLocalAccount = false;
            do {
                long accountId = c.getLong(0);
                // The local account row is labelled with the default folder name and supplies the
                // colour for the fixed display; other rows show their mailbox display name.
                if (TaskUtils.isLocalAccountType(accountId)) {
                    accountNames.add(getString(R.string.default_folder_name));
                    this.defaultFolderColor = c.getInt(2);
                } else {
                    accountNames.add(c.getString(3));
                }
                if (this.taskModel.mMailboxId == 2L) {
                    isLocalAccount = true;
                } else if (this.taskModel.mMailboxId == accountId) {
                    mailboxSelectedId = accountNames.size() - 1;
                    isLocalAccount = false;
                } else {
                    isLocalAccount = false;
                }
            } while (c.moveToNext());
            this.accountFolderSpinner.setOnItemSelectedListener(new AccountFolderSelectedListener(this, c));
            final AccountFolderAdapter accountFolderAdapter = new AccountFolderAdapter(this, this,
                            R.layout.account_folder_spinner_item, c, true);
            accountFolderAdapter.setDropDownViewResource(R.layout.account_folder_spinner_dropdown_item);
            this.accountFolderSpinner.setAdapter(accountFolderAdapter);
            this.accountFolderSpinner.setSelection(mailboxSelectedId);
            // Moving to the selected row makes column 5 that mailbox's account type. Recurrence is
            // on only when the model has both a rule and a start day and that type passes the
            // package check.
            c.moveToPosition(mailboxSelectedId);
            this.rruleEnabled = ((!TextUtils.isEmpty(this.taskModel.mRrule)) && (!TextUtils
                    .isEmpty(this.taskModel.mStartDay)) && (TaskUtils.isAsusPackage(c
                    .getString(5))));
            // An existing task stored in mailbox 2 gets the fixed local-folder display; new tasks
            // and other mailboxes get the spinner.
            if ((this.taskId != -1) && (isLocalAccount)) {
                setFolderGroupVisible(false);
            } else {
                setFolderGroupVisible(true);
            }
        } else {
            // With no rows, the fixed local display is used and rruleEnabled keeps its previous
            // value.
            TaskLog.info("EditTaskActivity", "All account are disabled, use default local folder");
            setFolderGroupVisible(false);
        }
        // A new task keeps the due day preset in onCreate.
        if (this.dueCalendar == null) {
            this.dueCalendar = Calendar.getInstance();
        }
        // With no due date, the calendar starts at midnight of that day (today unless preset), so
        // enabling it later picks that day.
        if (TextUtils.isEmpty(this.taskModel.mDueDayMillis)) {
            TaskUtils.setTimeOfDay(this.dueCalendar, 0, 0, 0, 0);
            setDueDateEnabled(false);
        }else{
            this.dueCalendar.setTimeInMillis(Long.parseLong(this.taskModel.mDueDayMillis));
            setDueDateEnabled(true);
        }
        this.disableDueDateButton.setOnClickListener(this);
        findViewById(R.id.due_date).setOnClickListener(new CalendarClickListener(this, this.dueCalendar));

        // A fresh calendar on each refresh; all three reminder click listeners below receive this
        // one instance.
        this.reminderCalendar = Calendar.getInstance();
        if (TextUtils.isEmpty(this.taskModel.mReminderTimeMillis)) {
            // A new reminder defaults to ten minutes from now.
            this.reminderCalendar.add(Calendar.MINUTE, 10);
            setReminderEnabled(false);
        }else{
            this.reminderCalendar.setTimeInMillis(Long.parseLong(this.taskModel.mReminderTimeMillis));
            setReminderEnabled(true);
        }
        this.disableReminderButton.setOnClickListener(this);
        this.noReminderView.setOnClickListener(new CalendarClickListener(this,this.reminderCalendar));
        this.reminderDateView.setOnClickListener(new CalendarClickListener(this, this.reminderCalendar));
        this.reminderTimeView.setOnClickListener(new ReminderTimeClickListener(this, this.reminderCalendar, this));

        // The order of these labels must match reminder_minutes_values, which onPause and
        // selectReminderMinutes index by the same position.
        final List<String> minutesLabels = TaskUtils.getStringList(getResources(), R.array.reminder_minutes_labels);
        final ArrayAdapter<String> reminderAdapter = new ArrayAdapter<String>(this, R.layout.edit_spinner_item, minutesLabels);
        reminderAdapter.setDropDownViewResource(R.layout.edit_reminder_spinner_dropdown_item);
        this.reminderSpinner.setAdapter(reminderAdapter);
        if ((this.rruleEnabled) && (!TextUtils.isEmpty(this.taskModel.mReminderTimeMillis))) {
            // Inverse of the onPause formula: (start - reminder) / 60 / 1000. A reminder 900000 ms
            // before the start selects the 15 minute entry. If nothing matches, the selection is
            // left as it is.
            selectReminderMinutes((Long.parseLong(this.taskModel.mStartDay) - Long
                    .parseLong(this.taskModel.mReminderTimeMillis)) / 60 / 1000);
        }

        // Without recurrence the rule calendar stays at the current time.
        this.rruleCalendar = Calendar.getInstance();
        if (this.rruleEnabled) {
            this.mRrule = this.taskModel.mRrule;
            this.rruleCalendar.setTimeInMillis(Long.parseLong(this.taskModel.mStartDay));
        }
        this.noRruleView.setOnClickListener(new RecurrenceClickListener(this));
        this.rruleTimeView.setOnClickListener(new RecurrenceClickListener(this));
        // Called even when false, so the due-date section and the reminder layout are reset to
        // match. mRrule has to be set before this call because the repeat text is built from it.
        setRruleEnabled(this.rruleEnabled);
        this.importanceSpinner.setSelection(this.taskModel.mImportance);

        final Resources resources = getResources();
        // The labels are in low, medium, high order and mImportance indexes them; a value of -1
        // leaves the spinner on its current entry.
        final List<String> importanceLabels = new ArrayList<String>();
        importanceLabels.add(resources.getString(R.string.important_low));
        importanceLabels.add(resources.getString(R.string.important_medium));
        importanceLabels.add(resources.getString(R.string.important_high));

        final ArrayAdapter<String> importanceAdapter = new ImportanceAdapter(this, this, R.layout.edit_spinner_item, importanceLabels);
        importanceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.importanceSpinner.setAdapter(importanceAdapter);
        if (this.taskModel.mImportance != -1) {
            this.importanceSpinner.setSelection(this.taskModel.mImportance);
        }
    }

    /**
     * Linear search of the minute values for the offset; a match at the third value stops the
     * counter at 2. With no match the counter equals the list length, which the count check
     * rejects as long as the labels and values have equal length.
     */
    private void selectReminderMinutes(final long reminderMinutes) {
        int minutesSelectedId = 0;
        for (final int minutes : TaskUtils.getIntList(getResources(), R.array.reminder_minutes_values)) {
            if (minutes == reminderMinutes) {
                break;
            }
            minutesSelectedId++;
        }
        if (minutesSelectedId < this.reminderSpinner.getCount()) {
            this.reminderSpinner.setSelection(minutesSelectedId);
        }
    }

    /**
     * true shows and enables the account/folder spinner and hides the fixed group. false does the
     * reverse, filling the group with the default folder name, default account name and
     * defaultFolderColor, and also shows the recurrence section.
     */
    private void setFolderGroupVisible(final boolean visible) {
        final View folderGroup = findViewById(R.id.account_folder_group);
        if (visible) {
            folderGroup.setVisibility(View.GONE);
            this.accountFolderSpinner.setVisibility(View.VISIBLE);
            this.accountFolderSpinner.setEnabled(true);
        } else {
            folderGroup.setVisibility(View.VISIBLE);
            this.accountFolderSpinner.setVisibility(View.GONE);
            this.accountFolderSpinner.setEnabled(false);
            setRruleSectionVisible(true);
            final ImageView color = (ImageView) folderGroup.findViewById(R.id.account_color);
            final TextView folderName = (TextView) folderGroup.findViewById(R.id.folder_name);
            final TextView accountName = (TextView) folderGroup.findViewById(R.id.account_name);
            color.setColorFilter(this.defaultFolderColor);
            folderName.setText(getString(R.string.default_folder_name));
            accountName.setText(R.string.default_account_name);
        }
    }

    /**
     * Only a launch carrying the widget create action gets a result: RESULT_OK with a MAIN intent
     * aimed at TaskActivity.
     */
    private void setWidgetResult() {
        if ("com.teltario.task.action.CREATE_FROM_WIDGET".equals(getIntent().getAction())) {
            final Intent intent = new Intent("android.intent.action.MAIN");
            intent.setClass(this, TaskActivity.class);
            setResult(RESULT_OK, intent);
        }
    }

    /**
     * Keeps the flag, the model and the view in step at once, so the model holds the due millis or
     * null before onPause runs. Enabling reads dueCalendar, so the caller has to set that calendar
     * first.
     */
    final void setDueDateEnabled(final boolean enable) {
        this.dueDateEnabled = enable;
        if (enable) {
            final long dueDate = this.dueCalendar.getTimeInMillis();
            this.taskModel.mDueDayMillis = String.valueOf(dueDate);
            this.disableDueDateButton.setVisibility(View.VISIBLE);
            this.dueDateText.setTextColor(ActivityCompat.getColor(this,
                    R.color.edit_task_reminder_checked_color));
            setDateText(this.dueDateText, dueDate);
        } else {
            this.taskModel.mDueDayMillis = null;
            this.disableDueDateButton.setVisibility(View.GONE);
            this.dueDateText.setTextColor(ActivityCompat.getColor(this,
                    R.color.edit_task_reminder_unchecked_color));
            this.dueDateText.setText(getString(R.string.none_duedate_reminder));
        }
    }

    /**
     * With recurrence on, the reminder is a minute offset chosen in the spinner, and onPause fills
     * the model later. Without it, the date and time rows show reminderCalendar and its millis go
     * straight into the model. Disabling always clears the model's reminder.
     */
    final void setReminderEnabled(final boolean enable) {
        this.reminderEnabled = enable;
        if (enable) {
            this.noReminderView.setVisibility(View.GONE);
            this.disableReminderButton.setVisibility(View.VISIBLE);
            if (this.rruleEnabled) {
                this.reminderDateView.setVisibility(View.GONE);
                this.reminderTimeView.setVisibility(View.GONE);
                this.reminderSpinner.setVisibility(View.VISIBLE);
            } else {
                this.reminderDateView.setVisibility(View.VISIBLE);
                this.reminderTimeView.setVisibility(View.VISIBLE);
                this.reminderSpinner.setVisibility(View.GONE);
                final long reminderTime = this.reminderCalendar.getTimeInMillis();
                this.taskModel.mReminderTimeMillis = String.valueOf(reminderTime);
                setDateText(this.reminderDateText, reminderTime);
                this.reminderTimeText.setText(DateFormat.getTimeFormat(this).format(Long.valueOf(reminderTime)));
            }
        } else {
            this.noReminderView.setVisibility(View.VISIBLE);
            this.reminderDateView.setVisibility(View.GONE);
            this.reminderTimeView.setVisibility(View.GONE);
            this.reminderSpinner.setVisibility(View.GONE);
            this.disableReminderButton.setVisibility(View.GONE);
            this.taskModel.mReminderTimeMillis = null;
        }
    }

    /**
     * Hiding the section also turns recurrence off, so onPause then clears the stored rule.
     */
    final void setRruleSectionVisible(final boolean visible) {
        if (visible) {
            this.rruleDivider.setVisibility(View.VISIBLE);
            this.rruleContainer.setVisibility(View.VISIBLE);
        } else {
            this.rruleDivider.setVisibility(View.GONE);
            this.rruleContainer.setVisibility(View.GONE);
            setRruleEnabled(false);
        }
    }

    /**
     * The flag is set before setReminderEnabled runs again, because that method chooses between
     * the spinner and the date/time rows by rruleEnabled.
     */
    final void setRruleEnabled(final boolean enable) {
        this.rruleEnabled = enable;
        setReminderEnabled(this.reminderEnabled);
        // A repeating task has no due date, so the due section is hidden and disabled, which also
        // nulls mDueDayMillis. The rule is parsed with the rule calendar as its start date and
        // formatted by RecurrenceFormatter for that time zone; a null mRrule leaves the text null.
        if (enable) {
            this.noRruleView.setVisibility(View.GONE);
            this.rruleTimeView.setVisibility(View.VISIBLE);
            this.dueDateDivider.setVisibility(View.GONE);
            this.dueDateContainer.setVisibility(View.GONE);
            setDueDateEnabled(false);
            String rruleText = this.mRrule;
            if (rruleText != null) {
                final Time time = new Time();
                time.set(this.rruleCalendar.getTimeInMillis());
                this.eventRecurrence.startDate = time;
                this.eventRecurrence.parse(rruleText);
                rruleText = com.teltario.task.recurrencepicker.RecurrenceFormatter.getRepeatString(
                                this, this.eventRecurrence, this.rruleCalendar.getTimeZone().getID());
            }
            this.rruleTimeText.setText(rruleText);
        } else {
            // Turning recurrence off restores the due-date section and drops the rule string;
            // onPause then clears the model's start day and rule.
            this.noRruleView.setVisibility(View.VISIBLE);
            this.rruleTimeView.setVisibility(View.GONE);
            this.dueDateDivider.setVisibility(View.VISIBLE);
            this.dueDateContainer.setVisibility(View.VISIBLE);
            this.mRrule = null;
        }
    }

    /**
     * Numeric date including the year, formatted by DateUtils for the device locale; used for both
     * the due and reminder dates.
     */
    final void setDateText(final TextView text, final long milliseconds) {
        final String dateString = DateUtils.formatDateTime(
                this, milliseconds, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_NUMERIC_DATE);
        text.setText(dateString);
    }

    /**
     * Required by the implemented interface; item clicks do nothing.
     */
    public void onItemClick(final AdapterView<?> parent, final View view, final int position,
            final long id) {
    }

    /**
     * Each cross button turns its own section off, and the setter clears the matching model field.
     */
    public void onClick(final View v) {
        switch (v.getId()) {
        case R.id.disable_due_date:
            setDueDateEnabled(false);
            break;
        case R.id.disable_reminder:
            setReminderEnabled(false);
        }
    }

    /**
     * Loads the single row for taskId; the loader is started only for an existing task on a fresh
     * start.
     */
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        return new TaskRowLoader(this, ContentUris.withAppendedId(TaskInfo.CONTENT_URI, this.taskId));
    }

    /**
     * Both models are filled from the same cursor, so the baseline and the edited copy start
     * equal. If the fill of the baseline returns false, a toast is shown and the screen closes;
     * leavingByUser is still false then, so nothing is saved.
     */
    public void onLoadFinished(final Loader loader, final Object data) {
        final Cursor cursor = (Cursor) data;
        if (TaskRowMapper.fromCursor(this.originalTaskModel, cursor)) {
            TaskRowMapper.fromCursor(this.taskModel, cursor);
            refreshViews();
        } else {
            Toast.makeText(this, R.string.delete_task, Toast.LENGTH_LONG).show();
            finish();
        }
    }

    public void onLoaderReset(final Loader loader) {
    }

    /**
     * Back counts as a user exit, so onStop saves the edits.
     */
    public void onBackPressed() {
        this.leavingByUser = true;
        super.onBackPressed();
    }

    /**
     * The status bar and action bar padding are applied again for the new configuration.
     */
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        StatusBarLayoutHelper.applyStatusBarAndActionBarPadding(this);
    }
}
