/*
 * Forwards each scroll callback to the fragment's mObserver, passing the list and its first
 * visible position. Scroll-state changes and the item counts are ignored.
 */
package com.teltario.task.listview;

import android.widget.AbsListView;

/**
 * {@link android.widget.AbsListView.OnScrollListener} for
 * {@link ListViewFragment}.
 */
final class ScrollListener implements AbsListView.OnScrollListener {

    final ListViewFragment fragment;

    ScrollListener(ListViewFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onScrollStateChanged(AbsListView lw, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView lw, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
        fragment.mObserver.onScroll(lw, firstVisibleItem);
    }

}
