/*
 * Keeps the activity's shared account cursor on the row picked in the spinner. save also
 * repositions it before reading.
 */
package com.teltario.task.sidemenu;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
  final SideMenuAddFolderActivity activity;
    SpinnerSelectionListener(SideMenuAddFolderActivity activity){
      this.activity = activity;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      activity.accountCursor.moveToPosition(position);
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
