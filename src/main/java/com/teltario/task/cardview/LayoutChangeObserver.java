/*
 * Debounces adapter changes: each change clears every pending message on the grid's handler and
 * reposts one relayout 100 ms later, so bursts trigger a single relayout.
 */
package com.teltario.task.cardview;

import android.database.DataSetObserver;

final class LayoutChangeObserver extends DataSetObserver {
    final StaggeredGridView gridView;

    LayoutChangeObserver(StaggeredGridView gridView) {
        this.gridView = gridView;
    }

    @Override
    public final void onChanged() {
        gridView.mHandler.removeCallbacksAndMessages(null);
        gridView.mHandler.postDelayed(new RelayoutTask(this), 100);
    }

    @Override
    public final void onInvalidated() {
    }

}
