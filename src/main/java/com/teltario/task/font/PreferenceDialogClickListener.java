/*
 * Click listener passed with the dialog adapter; onClick does nothing, because the row and radio
 * listeners handle choosing a size.
 */
package com.teltario.task.font;

import android.content.DialogInterface;

final class PreferenceDialogClickListener implements DialogInterface.OnClickListener {
    final CustomFontSizeListPreference preference;

    PreferenceDialogClickListener(CustomFontSizeListPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
