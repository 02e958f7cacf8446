/*
 * Caches the four views of one settings header row for reuse.
 */
package com.teltario.task.settings;

import android.widget.ImageView;
import android.widget.TextView;

class HeaderViewHolder {
    ImageView icon;
    TextView title;
    TextView summary;
    ImageView newBadge;
}
