/*
 * Caches the title and radio button of one ringtone row, kept as that row's tag.
 */
package com.teltario.task.settings;

import android.widget.RadioButton;
import android.widget.TextView;

class RingtoneViewHolder {
    TextView textView;
    RadioButton radioBtn;
}
