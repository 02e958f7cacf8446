package com.teltario.task.font;

import android.content.Intent;
import android.view.View;

import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.widget.TaskAppWidgetProvider;

import java.util.Iterator;

final class RowClickListener implements View.OnClickListener {
    final FontSizeAdapter adapter;
    final int position;

    RowClickListener(FontSizeAdapter paramFontSizeAdapter, int paramInt) {
        this.adapter = paramFontSizeAdapter;
        this.position = paramInt;
    }

    @Override
    public final void onClick(View paramView) {
        String str1 = String.valueOf(this.adapter.preference.entries[this.position]);
        String str2 = (String) adapter.preference.entryValues[this.position];
        Iterator localIterator = this.adapter.preference.radioButtons
                .keySet().iterator();
        while (localIterator.hasNext()) {
            String key = (String) localIterator.next();
            if (!key.equals(str1))
                this.adapter.preference.radioButtons.get(key).setChecked(false);
        }
        PreferenceHelper.putString(this.adapter.preference.mContext, "preferences_font_size", str2);
        this.adapter.preference.setSummary(str1);
        FontScaleUtils.setFontScale(this.adapter.preference.mContext, FontScaleUtils.getFontScaleForSize(this.adapter.preference.mContext,
                Integer.valueOf(str2).intValue()));
        this.adapter.preference.mContext.sendBroadcast(new Intent(TaskAppWidgetProvider.getWidgetUpdateAction()));
        this.adapter.preference.getDialog().dismiss();
    }
}
