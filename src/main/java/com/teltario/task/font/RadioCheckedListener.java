/*
 * Reacts when a font-size radio button becomes checked. It unchecks every other registered button,
 * saves the chosen value, shows its label as the summary, applies the matching scale to the app's
 * resources, asks widgets to refresh and closes the dialog. Unchecked events are ignored, which
 * also keeps the setChecked(false) calls below from repeating this work.
 */
package com.teltario.task.font;

import android.content.Intent;
import android.widget.CompoundButton;

import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.widget.TaskAppWidgetProvider;

import java.util.Iterator;

final class RadioCheckedListener implements CompoundButton.OnCheckedChangeListener {
    final FontSizeAdapter adapter;

    RadioCheckedListener(FontSizeAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            // getId returns the row position set by FontSizeAdapter, which indexes both arrays.
            String entry = String.valueOf(this.adapter.preference.entries[buttonView.getId()]);
            String value = (String) this.adapter.preference.entryValues[buttonView.getId()];
            Iterator<String> iterator = this.adapter.preference.radioButtons
                    .keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (!key.equals(entry))
                    adapter.preference.radioButtons.get(key).setChecked(false);
            }
            PreferenceHelper.putString(this.adapter.preference.mContext, "preferences_font_size", value);
            this.adapter.preference.setSummary(entry);
            FontScaleUtils.setFontScale(this.adapter.preference.mContext, FontScaleUtils.getFontScaleForSize(this.adapter.preference.mContext,
                    Integer.parseInt(value)));
            this.adapter.preference.mContext.sendBroadcast(new Intent(TaskAppWidgetProvider.getWidgetUpdateAction()));
            // Dismissing the preference dialog right away ends the selection after one pick.
            this.adapter.preference.getDialog().dismiss();
        }
    }
}
