/*
 * Caches the icon, title and task count views of one filter or folder row, so getView can recycle
 * those rows.
 */
package com.teltario.task.sidemenu;

import android.widget.ImageView;
import android.widget.TextView;

final class FolderViewHolder {
  final SideMenuAdapter adapter;
    ImageView iconView;
    TextView titleView;
    TextView taskCountView;

    FolderViewHolder(SideMenuAdapter adapter) {
      this.adapter = adapter;
    }
}
