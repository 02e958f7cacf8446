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

    public FontSizeAdapter(CustomFontSizeListPreference paramCustomFontSizeListPreference) {
        super();
        this.preference = paramCustomFontSizeListPreference;
    }

    @Override
    public final int getCount() {
        return preference.entries.length;
    }

    @Override
    public final Object getItem(int paramInt) {
        return Integer.valueOf(paramInt);
    }

    @Override
    public final long getItemId(int paramInt) {
        return paramInt;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        View localView = preference.mInflater
                .inflate(R.layout.custom_font_size_list_preference_row, paramViewGroup, false);
        String str = String.valueOf(preference.entries[paramInt]);
        RadioButton localRadioButton = (RadioButton) localView
                .findViewById(R.id.custom_list_view_row_radio_button);
        // The button id carries the row position for the checked listener
        localRadioButton.setId(paramInt);
        localRadioButton.setChecked(paramInt == preference.selectedIndex);
        preference.radioButtons.put(str, localRadioButton);
        localRadioButton.setOnCheckedChangeListener(new RadioCheckedListener(this));
        float f = FontScaleUtils.getFontScaleForSize(this.preference.mContext,
                Integer.parseInt(preference.entryValues[paramInt].toString()));
        TextView localTextView = (TextView) localView
                .findViewById(R.id.custom_list_view_row_text_view);
        if (localTextView != null) {
            Resources localResources = this.preference.mContext.getResources();
            TypedValue localTypedValue = new TypedValue();
            localResources.getValue(R.dimen.font_scale_list_text, localTypedValue, true);
            float f2 = TypedValue.complexToFloat(localTypedValue.data);
            float f3 = localResources.getDisplayMetrics().density;
            localTextView.setTextSize(0, f * (f2 * f3));
            localTextView.setText(preference.entries[paramInt]);
        }
        localView.setOnClickListener(new RowClickListener(this, paramInt));
        return localView;
    }
}
