/*
 * Edits one repeat rule through a RecurrenceModel. Every control writes into this model, and
 * updateDialog redraws the dialog from it. onCreate fills the model from saved state or, failing
 * that, from the rule argument via copyRuleToModel, and anchors it to the start time in the given
 * zone. onCreateView wires the spinners, week toggles and end fields to this fragment. Each change
 * updates the model and then redraws the dialog or re-checks canSave, which gates the done button.
 * Done turns the model back into an RRULE string with modelToRule.
 */
package com.teltario.task.recurrencepicker;

import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.calendarcommon2.EventRecurrence;
import com.teltario.task.R;
import com.teltario.task.utility.RecurrenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Repeat-rule dialog. Arguments: "bundle_event_start_time" (millis), "bundle_event_time_zone" and
 * "bundle_event_rrule" (the current rule or null). Done hands the new rule, or null for no repeat,
 * and the start day to the DateSetListener.
 */
public class RecurrencePicker extends DialogFragment implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener {
    // RRULE day codes, Sunday first like Calendar.DAY_OF_WEEK - 1.
    private static final String[] DAY_CODES = {"SU", "MO", "TU", "WE", "TH", "FR", "SA"};
    /**
     * Indexed by mModel.frequency, which onItemSelected sets straight from the frequency spinner
     * position. The spinner entries must therefore follow this order: 0 daily, 1 weekly, 2
     * monthly, 3 yearly.
     */
    private static final String[] FREQ_CODES = {"DAILY", "WEEKLY", "MONTHLY", "YEARLY"};

    /**
     * The dialog's whole state. It is saved in onSaveInstanceState and restored ahead of the
     * arguments in onCreate. A recurrenceState of 1 means repeat is on. The end values 0, 1 and 2
     * mean forever, until a date and after a count, in the order of the end spinner.
     */
    RecurrenceModel mModel = new RecurrenceModel();
    /**
     * Mirrors mModel.frequency after every updateDialog.
     */
    int selectedField = -1;
    EditText intervalEdit;
    View mView;
    Button mDoneButton;
    Spinner mEndSpinner;
    CharSequence mEndDateLabel;
    CharSequence mEndCountLabel;
    TextView mPostEndCount;
    Resources mResources;
    private DateSetListener listener;
    /**
     * Start of the task, in the argument time zone. The default weekly day and the first end date
     * are taken from it, and it is passed back unchanged on done.
     */
    private Calendar startDate;
    private CompoundButton repeatSwitch;
    private Spinner freqSpinner;
    private TextView intervalPost;
    private View weekGroup;
    private final ToggleButton[] weekButtons = new ToggleButton[7];
    private EditText endCountEdit;
    private TextView endDateText;

    public void setOnRecurrenceSetListener(DateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mResources = getResources();
        Bundle args = getArguments();
        startDate = Calendar.getInstance();
        // Without a zone argument the device zone is used; without a start time, the calendar
        // keeps the current time.
        String tz = args == null ? null : args.getString("bundle_event_time_zone");
        if (!TextUtils.isEmpty(tz)) {
            startDate.setTimeZone(TimeZone.getTimeZone(tz));
        }
        if (args != null && args.containsKey("bundle_event_start_time")) {
            startDate.setTimeInMillis(args.getLong("bundle_event_start_time"));
        }
        // A saved model takes precedence over the arguments, so edits survive re-creation. On that
        // path the weekly default below is skipped as well.
        if (savedInstanceState != null && savedInstanceState.getParcelable("bundle_model") != null) {
            mModel = savedInstanceState.getParcelable("bundle_model");
        } else {
            String rrule = args == null ? null : args.getString("bundle_event_rrule");
            if (!TextUtils.isEmpty(rrule)) {
                // A non-empty rule turns repeat on before its parts are copied; an empty one
                // leaves the default model, with repeat off.
                mModel.recurrenceState = 1;
                copyRuleToModel(rrule);
            }
            // A weekly rule starts on the start day's week day.
            if (mModel.frequency == 1 && !contains(mModel.weeklyByDayOfWeek, true)) {
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
                // DAY_CODES. For example, a Tuesday start checks index 2.
                mModel.weeklyByDayOfWeek[startDate.get(Calendar.DAY_OF_WEEK) - 1] = true;
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("bundle_model", mModel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.recurrencepicker, container, false);
        repeatSwitch = (CompoundButton) mView.findViewById(R.id.repeat_switch);
        // The switch has its own CheckChangeListener, so its changes never reach this class's
        // onCheckedChanged, which serves only the week toggles.
        repeatSwitch.setChecked(mModel.recurrenceState == 1);
        repeatSwitch.setOnCheckedChangeListener(new CheckChangeListener(this));

        freqSpinner = (Spinner) mView.findViewById(R.id.freqSpinner);
        ArrayList<String> freqLabels = new ArrayList<String>(
                Arrays.asList(mResources.getStringArray(R.array.recurrence_freq)));
        FrequencyAdapter freqAdapter = new FrequencyAdapter(this, getActivity(),
                R.layout.recurrencepicker_freq_item, android.R.layout.simple_spinner_dropdown_item, freqLabels);
        freqAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        freqSpinner.setAdapter(freqAdapter);
        freqSpinner.setOnItemSelectedListener(this);

        intervalEdit = (EditText) mView.findViewById(R.id.interval);
        intervalEdit.addTextChangedListener(new IntervalPicker(this, 1, 1, 99));
        intervalPost = (TextView) mView.findViewById(R.id.intervalPost);

        weekGroup = mView.findViewById(R.id.weekGroup);
        int[] weekIds = {R.id.week_sun, R.id.week_mon, R.id.week_tue, R.id.week_wed, R.id.week_thu,
                R.id.week_fri, R.id.week_sat};
        for (int i = 0; i < 7; i++) {
            weekButtons[i] = (ToggleButton) mView.findViewById(weekIds[i]);
            weekButtons[i].setOnCheckedChangeListener(this);
        }

        mEndDateLabel = mResources.getString(R.string.recurrence_end_date_label);
        mEndCountLabel = mResources.getString(R.string.recurrence_end_count_label);
        // Labels are added in the order forever, end date, count; onItemSelected stores the chosen
        // position as mModel.end.
        ArrayList<CharSequence> endLabels = new ArrayList<CharSequence>();
        endLabels.add(mResources.getString(R.string.recurrence_end_continously));
        endLabels.add(mEndDateLabel);
        endLabels.add(mEndCountLabel);
        mEndSpinner = (Spinner) mView.findViewById(R.id.endSpinner);
        mPostEndCount = (TextView) mView.findViewById(R.id.postEndCount);
        mEndSpinner.setAdapter(new RecurrenceEndAdapter(this, getActivity(), android.R.id.text1,
                R.layout.recurrencepicker_freq_item, android.R.layout.simple_spinner_dropdown_item, endLabels));
        mEndSpinner.setOnItemSelectedListener(this);

        endCountEdit = (EditText) mView.findViewById(R.id.endCount);
        endCountEdit.addTextChangedListener(new IntervalCountWatcher(this, 1, 730, 5));
        endDateText = (TextView) mView.findViewById(R.id.endDate);
        endDateText.setOnClickListener(this);

        mDoneButton = (Button) mView.findViewById(R.id.done_button);
        mDoneButton.setOnClickListener(this);

        // The field texts are set after their watchers are attached. updateDialog then draws the
        // rest of the model.
        intervalEdit.setText(String.valueOf(mModel.interval));
        endCountEdit.setText(String.valueOf(mModel.endCount));
        updateDialog();
        return mView;
    }

    void notifyModelChanged() {
        updateDialog();
    }

    /** Shows the model: which rows apply to the frequency and end mode, and the done state. */
    void updateDialog() {
        boolean enabled = mModel.recurrenceState == 1;
        freqSpinner.setEnabled(enabled);
        intervalEdit.setEnabled(enabled);
        mEndSpinner.setEnabled(enabled);
        freqSpinner.setSelection(mModel.frequency);
        selectedField = mModel.frequency;
        weekGroup.setVisibility(mModel.frequency == 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < 7; i++) {
            // setChecked fires onCheckedChanged, which writes the same value back and only
            // refreshes the done button.
            weekButtons[i].setChecked(mModel.weeklyByDayOfWeek[i]);
            weekButtons[i].setEnabled(enabled);
        }
        mEndSpinner.setSelection(mModel.end);
        endDateText.setVisibility(mModel.end == 1 ? View.VISIBLE : View.GONE);
        // The text is updated only when there is a date; a null end date leaves the previous text
        // in place.
        if (mModel.endDate != null) {
            endDateText.setText(RecurrenceUtils.formatDate(getActivity(), mModel.endDate));
        }
        endCountEdit.setVisibility(mModel.end == 2 ? View.VISIBLE : View.GONE);
        // updateDialog only ever hides this label; it never shows it for an end by count.
        if (mModel.end != 2) {
            mPostEndCount.setVisibility(View.GONE);
        }
        updateIntervalDisplay();
        mDoneButton.setEnabled(canSave());
    }

    void updateIntervalDisplay() {
        // The unit label is looked up by frequency index, so the resource array needs four entries
        // in FREQ_CODES order.
        intervalPost.setText(mResources.getStringArray(R.array.recurrence_interval_units)[mModel.frequency]);
    }

    /** A weekly repeat needs at least one week day; an end by count needs a count. */
    boolean canSave() {
        // With repeat off there is nothing to check, and done is always enabled.
        if (mModel.recurrenceState != 1) {
            return true;
        }
        if (mModel.frequency == 1 && !contains(mModel.weeklyByDayOfWeek, true)) {
            return false;
        }
        // endCountEdit is null before onCreateView, so only the weekly check applies then.
        // Example: end 2 with an emptied count field disables done.
        return mModel.end != 2 || endCountEdit == null || endCountEdit.getText().length() > 0;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent == freqSpinner) {
            // An unchanged position means no change. Returning here also stops the round trip when
            // setSelection in updateDialog reports back.
            if (mModel.frequency == position) {
                return;
            }
            mModel.frequency = position;
        } else if (parent == mEndSpinner) {
            if (mModel.end == position) {
                return;
            }
            mModel.end = position;
            // An end date picked earlier is kept when the end mode is switched away and back.
            if (position == 1 && mModel.endDate == null) {
                // An end date starts one month after the start day.
                mModel.endDate = (Calendar) startDate.clone();
                mModel.endDate.add(Calendar.MONTH, 1);
            }
        }
        updateDialog();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Only the week toggles are registered here. A button not in the array changes nothing but
        // the done state.
        for (int i = 0; i < 7; i++) {
            if (button == weekButtons[i]) {
                mModel.weeklyByDayOfWeek[i] = isChecked;
            }
        }
        // A week-day change affects only the done state, so no full updateDialog redraw is done.
        mDoneButton.setEnabled(canSave());
    }

    @Override
    public void onClick(View v) {
        if (v == mDoneButton) {
            // With repeat off the listener receives null. The dialog is dismissed even when no
            // listener is set.
            String rrule = mModel.recurrenceState == 1 ? modelToRule() : null;
            if (listener != null) {
                listener.onDateSet(rrule, startDate);
            }
            dismiss();
        } else if (v == endDateText) {
            // The end-date field is visible only when end is 1, and every path in this class that
            // sets end to 1 also sets mModel.endDate. The picked date comes back through
            // EndDateSetListener to setEndDate.
            com.teltario.commonui.datetimepicker.date.b.a(new EndDateSetListener(this),
                    mModel.endDate.get(Calendar.YEAR), mModel.endDate.get(Calendar.MONTH),
                    mModel.endDate.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "end_date_picker");
        }
    }

    void setEndDate(int year, int month, int day) {
        // month is zero-based, as in Calendar. The end date keeps its time of day and zone.
        // mModel.endDate must not be null here.
        mModel.endDate.set(year, month, day);
        updateDialog();
    }

    private void copyRuleToModel(String rrule) {
        EventRecurrence er = new EventRecurrence();
        er.parse(rrule);
        // EventRecurrence frequencies 4..7 are daily..yearly.
        if (er.freq >= EventRecurrence.DAILY && er.freq <= EventRecurrence.YEARLY) {
            // Example: WEEKLY is 5, and subtracting DAILY (4) gives index 1, weekly. Frequencies
            // outside this range leave the model's frequency as it was.
            mModel.frequency = er.freq - EventRecurrence.DAILY;
        }
        if (er.interval > 0) {
            mModel.interval = er.interval;
        }
        // COUNT takes priority over UNTIL. An UNTIL that fails to parse leaves the end mode as it
        // was.
        if (er.count > 0) {
            mModel.end = 2;
            mModel.endCount = er.count;
        } else if (!TextUtils.isEmpty(er.until)) {
            Date until = RecurrenceUtils.parseUtcTime(er.until);
            if (until != null) {
                mModel.end = 1;
                // The parsed instant is placed in the start date's zone, so its day fields match
                // what the dialog shows.
                mModel.endDate = Calendar.getInstance(startDate.getTimeZone());
                mModel.endDate.setTime(until);
            }
        }
        for (int i = 0; i < er.bydayCount; i++) {
            // day2CalendarDay returns Calendar's 1 to 7, Sunday first, so subtracting one lines up
            // with weeklyByDayOfWeek. BYDAY is copied for any frequency, although only the weekly
            // view shows it.
            mModel.weeklyByDayOfWeek[EventRecurrence.day2CalendarDay(er.byday[i]) - 1] = true;
        }
    }

    private String modelToRule() {
        StringBuilder sb = new StringBuilder("FREQ=").append(FREQ_CODES[mModel.frequency]);
        // An interval of 1 is the RRULE default and is left out.
        if (mModel.interval > 1) {
            sb.append(";INTERVAL=").append(mModel.interval);
        }
        // Example: weekly, interval 2, Monday and Wednesday, ending after 5 gives
        // FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;COUNT=5. canSave keeps done disabled until at least
        // one day is checked, so BYDAY is never left empty.
        if (mModel.frequency == 1) {
            sb.append(";BYDAY=");
            String sep = "";
            for (int i = 0; i < 7; i++) {
                if (mModel.weeklyByDayOfWeek[i]) {
                    sb.append(sep).append(DAY_CODES[i]);
                    sep = ",";
                }
            }
        }
        if (mModel.end == 1 && mModel.endDate != null) {
            // UNTIL is the last second of the end day. It is built from the end date's own year,
            // month and day, read as UTC, and printed with the US locale so the digits stay ASCII.
            Calendar until = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            // clear drops the current time and milliseconds, so only the fields set next remain.
            until.clear();
            until.set(mModel.endDate.get(Calendar.YEAR), mModel.endDate.get(Calendar.MONTH),
                    mModel.endDate.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
            java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", java.util.Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            sb.append(";UNTIL=").append(format.format(until.getTime()));
        } else if (mModel.end == 2) {
            sb.append(";COUNT=").append(mModel.endCount);
        }
        return sb.toString();
    }

    /**
     * A linear scan; callers use it to ask whether any week day is checked.
     */
    private static boolean contains(boolean[] values, boolean value) {
        for (boolean b : values) {
            if (b == value) {
                return true;
            }
        }
        return false;
    }
}
