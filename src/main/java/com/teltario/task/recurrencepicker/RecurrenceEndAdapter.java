/*
 * Adapter for the spinner that picks how a recurrence ends, with three rows. For the collapsed
 * row, the end-date string and the end-count plural are split at their placeholder. The spinner
 * shows the words before the placeholder, and a separate picker label shows the words after the
 * count. If a template lacks its placeholder or starts with it, the adapter switches to fallback
 * mode. In that mode the spinner is stretched to fill its row and, where the placeholder is found,
 * the picker's fixed labels replace the split text.
 */
package com.teltario.task.recurrencepicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TableLayout;
import android.widget.TextView;

import com.teltario.task.R;

import java.util.ArrayList;

final class RecurrenceEndAdapter extends ArrayAdapter<CharSequence> {
    final RecurrencePicker picker;
    final String numberFormat;
    final String stringFormat;
    private LayoutInflater mInflater;
    private int dropdownLayout;
    private int itemLayout;
    private ArrayList<CharSequence> items;
    private int textViewId;
    private String endDateText;
    private boolean useFallbackText;

    public RecurrenceEndAdapter(RecurrencePicker recurrencePicker, Context context, int textViewId, int itemLayout, int dropdownLayout, ArrayList<CharSequence> items) {
        super(context, R.layout.recurrencepicker_freq_item, android.R.id.text1, items);
        picker = recurrencePicker;

        stringFormat = "%s";
        numberFormat = "%d";

        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.dropdownLayout = android.R.layout.simple_spinner_dropdown_item;
        this.itemLayout = R.layout.recurrencepicker_freq_item;
        this.textViewId = android.R.id.text1;

        this.items = items;

        endDateText = recurrencePicker.getResources().getString(R.string.recurrence_end_date);

        // Only the singular form of the count is checked here. A later count whose plural form
        // puts %d first is still caught in getView by the index == 0 test.
        if (endDateText.indexOf(stringFormat) <= 0) {
            useFallbackText = true;
        } else {
            String endCount = recurrencePicker.getResources().getQuantityString(R.plurals.recurrence_end_count, 1);

            if (endCount.indexOf(numberFormat) <= 0) {
                useFallbackText = true;
            }
        }

        // Width 0 with weight 1 makes the spinner take the free space of its table row. This needs
        // mEndSpinner to exist before the adapter is built.
        if (useFallbackText) {
            recurrencePicker.mEndSpinner
                    .setLayoutParams(new TableLayout.LayoutParams(
                            0,
                            TableLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView textView;

        if (convertView == null) {
            view = mInflater.inflate(itemLayout, parent, false);
        } else {
            view = convertView;
        }

        textView = (TextView) view.findViewById(textViewId);
        textView.setEnabled(parent.isEnabled());

        // Only the collapsed row is split; getDropDownView shows the full item strings.
        switch (position) {
            case 0:
                textView.setText(items.get(0));
                break;
            case 1: {
                int index = endDateText.indexOf(stringFormat);

                if (index != -1) {
                    if (useFallbackText || index == 0) {
                        textView.setText(picker.mEndDateLabel);
                    } else {

                        textView.setText(endDateText.substring(0, index).trim());

                    }
                }
                break;
            }
            case 2: {
                // The plural is fetched for the current endCount on every bind, so the wording
                // follows the count.
                String endCount = picker.mResources.getQuantityString(R.plurals.recurrence_end_count, picker.mModel.endCount);
                int index = endCount.indexOf(numberFormat);

                if (index != -1) {
                    if (useFallbackText || index == 0) {
                        textView.setText(picker.mEndCountLabel);
                        picker.mPostEndCount.setVisibility(View.GONE);
                    } else {
                        // index + 2 skips the two characters of "%d". For example, "For %d events"
                        // puts "events" in the label after the count field.
                        picker.mPostEndCount.setText(endCount.substring(index + 2, endCount.length())
                                .trim());

                        // The after-count label is made visible here only when the model's end
                        // value is 2; otherwise its visibility is left as it was.
                        if (picker.mModel.end == 2) {
                            picker.mPostEndCount.setVisibility(View.VISIBLE);
                        }

                        // index is at least 1 here, so the character before the placeholder
                        // exists.
                        char sep = endCount.charAt(index - 1);
                        // A space just before the placeholder is cut off, so "For %d events"
                        // leaves "For" in the spinner.
                        textView.setText(endCount
                                .substring(0, sep == ' ' ? index - 1 : index).trim());
                    }
                }
                break;
            }
            default: {
                view = null;

                break;
            }
        }

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView textView;

        if (convertView == null) {
            // Dropdown rows use the platform spinner dropdown layout and show the unmodified item
            // text.
            view = mInflater.inflate(dropdownLayout, parent, false);
        } else {
            view = convertView;
        }

        textView = (TextView) view.findViewById(textViewId);
        textView.setText(items.get(position));

        return view;
    }
}
