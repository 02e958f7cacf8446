/*
 * Caches the text and color bar views of a section subheader row for getView to reuse.
 */
package com.teltario.task.sidemenu;

import android.view.View;
import android.widget.TextView;

final class SubheaderViewHolder {
  final SideMenuAdapter adapter;
    TextView subheaderView;
    View colorView;

    SubheaderViewHolder(SideMenuAdapter adapter){
      this.adapter = adapter;
    }
}
