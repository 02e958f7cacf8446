package com.teltario.task.listview;

import android.widget.TextView;

/**
 * A view holder which is only for header views.
 */
final class HeaderHolder {
    /**
     * Set once at inflation; getView reuses a view only when its tag is HeaderHolder.
     */
    TextView headerText;
}
