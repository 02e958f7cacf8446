/*
 * Handles a tap anywhere on a font-size row with the same steps as a checked radio button. It uses
 * the position captured when the row was drawn instead of a view id. Other buttons are unchecked,
 * the value is saved and shown as the summary, the scale is applied, widgets are told to refresh
 * and the dialog closes.
 */
package com.teltario.task.font;

import android.content.Intent;
import android.view.View;

import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.widget.TaskAppWidgetProvider;

import java.util.Iterator;

final class RowClickListener implements View.OnClickListener {
    final FontSizeAdapter adapter;
    final int position;

    RowClickListener(FontSizeAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        String entry = String.valueOf(this.adapter.preference.entries[this.position]);
        String value = (String) adapter.preference.entryValues[this.position];
        Iterator<String> iterator = this.adapter.preference.radioButtons
                .keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            // The tapped row's own button is not checked here; the dialog closes straight
            // afterwards.
            if (!key.equals(entry))
                this.adapter.preference.radioButtons.get(key).setChecked(false);
        }
        PreferenceHelper.putString(this.adapter.preference.mContext, "preferences_font_size", value);
        this.adapter.preference.setSummary(entry);
        FontScaleUtils.setFontScale(this.adapter.preference.mContext, FontScaleUtils.getFontScaleForSize(this.adapter.preference.mContext,
                Integer.parseInt(value)));
        this.adapter.preference.mContext.sendBroadcast(new Intent(TaskAppWidgetProvider.getWidgetUpdateAction()));
        this.adapter.preference.getDialog().dismiss();
    }
}
