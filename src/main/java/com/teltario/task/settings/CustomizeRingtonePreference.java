/*
 * Ringtone preference that opens the app's RingtoneActivity when clicked, instead of the platform
 * ringtone picker. The shorter constructors chain down with the default ringtone preference style.
 */
package com.teltario.task.settings;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.preference.RingtonePreference;
import android.util.AttributeSet;

public class CustomizeRingtonePreference extends RingtonePreference {

    private Context mContext;

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CustomizeRingtonePreference(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
    }

    public CustomizeRingtonePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
    }

    public CustomizeRingtonePreference(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.ringtonePreferenceStyle);
    }

    public CustomizeRingtonePreference(Context context) {
        this(context, null);
    }

    @Override
    protected void onClick() {
        Intent intent = new Intent(mContext, RingtoneActivity.class);
        mContext.startActivity(intent);
    }
}
