// Stand-in for the maker's commonui time picker dialog (com.teltario.commonui.datetimepicker.time.j):
// hands on to the framework's TimePickerDialog.
package com.teltario.commonui.datetimepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

public class j extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
    private r listener;
    private int hour;
    private int minute;
    private boolean is24Hour;

    public static j a(r listener, int hour, int minute, boolean is24Hour) {
        j dialog = new j();
        dialog.listener = listener;
        dialog.hour = hour;
        dialog.minute = minute;
        dialog.is24Hour = is24Hour;
        return dialog;
    }

    /** Sets the listener again, e.g. after the activity was recreated. */
    public void a(r listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null) {
            hour = state.getInt("hour");
            minute = state.getInt("minute");
            is24Hour = state.getBoolean("is_24_hour");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        out.putInt("hour", hour);
        out.putInt("minute", minute);
        out.putBoolean("is_24_hour", is24Hour);
    }

    @Override
    public Dialog onCreateDialog(Bundle state) {
        return new TimePickerDialog(getActivity(), this, hour, minute, is24Hour);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        this.hour = hourOfDay;
        this.minute = minute;
        if (listener != null) {
            listener.onTimeSet(this, hourOfDay, minute);
        }
    }
}
