/*
 * Caches the text view of an add-account or add-list row for getView to reuse.
 */
package com.teltario.task.sidemenu;

import android.widget.TextView;

final class AddItemViewHolder {
  final SideMenuAdapter adapter;
    TextView addItemView;

    AddItemViewHolder(SideMenuAdapter adapter){
      this.adapter = adapter;
    }
}
