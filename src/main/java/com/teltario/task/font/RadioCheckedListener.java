package com.teltario.task.font;

import android.content.Intent;
import android.widget.CompoundButton;

import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.widget.TaskAppWidgetProvider;

import java.util.Iterator;

final class RadioCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final FontSizeAdapter adapter;

    RadioCheckedListener(FontSizeAdapter paramFontSizeAdapter) {
        this.adapter = paramFontSizeAdapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            String str1 = String.valueOf(this.adapter.preference.entries[buttonView.getId()]);
            String str2 = (String) this.adapter.preference.entryValues[buttonView.getId()];
            Iterator localIterator = this.adapter.preference.radioButtons
                    .keySet().iterator();
            while (localIterator.hasNext()) {
                String key = (String) localIterator.next();
                if (!key.equals(str1))
                    adapter.preference.radioButtons.get(key).setChecked(false);
            }
            PreferenceHelper.putString(this.adapter.preference.mContext, "preferences_font_size", str2);
            this.adapter.preference.setSummary(str1);
            FontScaleUtils.setFontScale(this.adapter.preference.mContext, FontScaleUtils.getFontScaleForSize(this.adapter.preference.mContext,
                    Integer.valueOf(str2).intValue()));
            this.adapter.preference.mContext.sendBroadcast(new Intent(TaskAppWidgetProvider.getWidgetUpdateAction()));
            this.adapter.preference.getDialog().dismiss();
        }
    }
}
