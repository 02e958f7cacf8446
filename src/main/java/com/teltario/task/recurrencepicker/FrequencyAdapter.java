/*
 * Adapter that shows frequency strings in the recurrencepicker_freq_item row layout and reads each
 * row's text view from text1.
 */
package com.teltario.task.recurrencepicker;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teltario.task.R;

import java.util.ArrayList;

final class FrequencyAdapter extends ArrayAdapter<String> {
    final RecurrencePicker picker;
    private int textViewId;

    public FrequencyAdapter(RecurrencePicker recurrencePicker, Context context, int textViewResourceId, int dropdownResourceId, ArrayList<String> list) {
        super(context, R.layout.recurrencepicker_freq_item, android.R.id.text1, list);
        picker = recurrencePicker;
        textViewId = android.R.id.text1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or recycles the row and fills its text. Copying the parent's
        // enabled state onto that text greys the rows when the spinner is disabled.
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(textViewId);
        textView.setEnabled(parent.isEnabled());
        return view;
    }
}
