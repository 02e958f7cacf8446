/*
 * Caches the type, name, task count and check box views of one account row, so getView can refill
 * recycled rows without new lookups.
 */
package com.teltario.task.sidemenu;

import android.widget.CheckBox;
import android.widget.TextView;

final class AccountViewHolder {
  final SideMenuAdapter adapter;
    TextView accountTypeView;
    TextView accountNameView;
    TextView taskCountView;
    CheckBox checkBox;

    AccountViewHolder(SideMenuAdapter adapter){
      this.adapter = adapter;
    }
}
