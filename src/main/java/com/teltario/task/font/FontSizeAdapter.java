/*
 * Supplies the rows of the font-size dialog. Each row shows one entry label drawn at the scale
 * that entry would apply, plus a radio button checked for the saved choice. Every row registers
 * its radio button in the preference's map and attaches a RadioCheckedListener and a
 * RowClickListener; both listeners save the choice and close the dialog.
 */
package com.teltario.task.font;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.teltario.task.R;

final class FontSizeAdapter extends BaseAdapter {
    final CustomFontSizeListPreference preference;

    public FontSizeAdapter(CustomFontSizeListPreference preference) {
        super();
        this.preference = preference;
    }

    @Override
    public final int getCount() {
        // entries is set in onPrepareDialogBuilder, so the adapter must not be queried before
        // that.
        return preference.entries.length;
    }

    @Override
    public final Object getItem(int position) {
        return Integer.valueOf(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is always inflated and convertView is never reused, so each drawn row puts a
        // new button into radioButtons.
        View row = preference.mInflater
                .inflate(R.layout.custom_font_size_list_preference_row, parent, false);
        String entry = String.valueOf(preference.entries[position]);
        RadioButton radioButton = row
                .findViewById(R.id.custom_list_view_row_radio_button);
        // The button id carries the row position for the checked listener
        radioButton.setId(position);
        radioButton.setChecked(position == preference.selectedIndex);
        // A redrawn row replaces the earlier button stored under the same label.
        preference.radioButtons.put(entry, radioButton);
        radioButton.setOnCheckedChangeListener(new RadioCheckedListener(this));
        // Entry values are parsed as integers, so a non-numeric value throws NumberFormatException
        // here.
        float fontScale = FontScaleUtils.getFontScaleForSize(this.preference.mContext,
                Integer.parseInt(preference.entryValues[position].toString()));
        TextView textView = row
                .findViewById(R.id.custom_list_view_row_text_view);
        if (textView != null) {
            Resources resources = this.preference.mContext.getResources();
            TypedValue typedValue = new TypedValue();
            resources.getValue(R.dimen.font_scale_list_text, typedValue, true);
            float textSize = TypedValue.complexToFloat(typedValue.data);
            float density = resources.getDisplayMetrics().density;
            // Size in pixels is scale times dimen times density: 18 at density 3 and scale 0.85
            // gives 45.9 px, so each label previews its own size.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontScale * (textSize * density));
            textView.setText(preference.entries[position]);
        }
        row.setOnClickListener(new RowClickListener(this, position));
        return row;
    }
}
