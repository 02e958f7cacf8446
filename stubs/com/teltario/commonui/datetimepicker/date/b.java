// Stand-in for the maker's commonui date picker dialog (com.teltario.commonui.datetimepicker.date.b):
// hands on to the framework's DatePickerDialog.
package com.teltario.commonui.datetimepicker.date;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import java.util.Calendar;

public class b extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private f listener;
    private int year;
    private int month;
    private int day;
    private int minYear = 1900;
    private int maxYear = 2100;

    public static b a(f listener, int year, int month, int day) {
        b dialog = new b();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = month;
        dialog.day = day;
        return dialog;
    }

    /** Limits the selectable years. */
    public void e(int minYear, int maxYear) {
        this.minYear = minYear;
        this.maxYear = maxYear;
    }

    /** Sets the listener again, e.g. after the activity was recreated. */
    public void a(f listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null) {
            year = state.getInt("year");
            month = state.getInt("month");
            day = state.getInt("day");
            minYear = state.getInt("min_year");
            maxYear = state.getInt("max_year");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt("year", year);
        out.putInt("month", month);
        out.putInt("day", day);
        out.putInt("min_year", minYear);
        out.putInt("max_year", maxYear);
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(minYear, Calendar.JANUARY, 1);
        dialog.getDatePicker().setMinDate(c.getTimeInMillis());
        c.set(maxYear, Calendar.DECEMBER, 31);
        dialog.getDatePicker().setMaxDate(c.getTimeInMillis());
        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
        if (listener != null) {
            listener.onDateSet(this, year, month, day);
        }
    }
}
