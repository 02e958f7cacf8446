/*
 * Shows the font-size list preference as a dialog of radio rows, one per entry, built by
 * FontSizeAdapter. The adapter and the row and radio listeners read this object's package-private
 * fields (entries, entryValues, mInflater, radioButtons, selectedIndex) directly.
 * onPrepareDialogBuilder must run first so that those arrays and the selected index are filled
 * before any row is drawn.
 */
package com.teltario.task.font;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RadioButton;

import com.teltario.task.utility.PreferenceHelper;

import java.util.HashMap;

public class CustomFontSizeListPreference extends ListPreference {
    /**
     * Stored value for the default size; getFontScaleForSize sends index 0 to its default branch,
     * which falls back to the unscaled factor 1.0.
     */
    public static final String DEFAULT_FONT_SIZE_VALUE = "0";
    CharSequence[] entries;
    CharSequence[] entryValues;
    Context mContext;
    LayoutInflater mInflater;
    /**
     * Keyed by entry label and filled as rows are drawn, so the listeners can uncheck only rows
     * that have already been inflated.
     */
    HashMap<String, RadioButton> radioButtons;
    int selectedIndex = 0;

    public CustomFontSizeListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        this.mInflater = LayoutInflater.from(this.mContext);
        this.radioButtons = new HashMap<>();
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        this.entries = getEntries();
        this.entryValues = getEntryValues();
        // findIndexOfValue returns -1 when the saved value is not among entryValues, and then no
        // row starts checked.
        this.selectedIndex = findIndexOfValue(
                PreferenceHelper.getString(this.mContext, "preferences_font_size", DEFAULT_FONT_SIZE_VALUE));
        if ((this.entries == null) || (this.entryValues == null)
                || (this.entries.length != this.entryValues.length))
            throw new IllegalStateException(
                    "ListPreference requires an mEntries array and an mEntryValues array which are both the same length");
        builder.setAdapter(new FontSizeAdapter(this),
                new PreferenceDialogClickListener(this));
        super.onPrepareDialogBuilder(builder);
    }
}
