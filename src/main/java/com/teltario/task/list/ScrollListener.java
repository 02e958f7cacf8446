package com.teltario.task.list;

import android.widget.AbsListView;

/**
 * {@link android.widget.AbsListView.OnScrollListener} for
 * {@link TaskListFragment}.
 */
final class ScrollListener implements AbsListView.OnScrollListener {

    final TaskListFragment fragment;

    ScrollListener(TaskListFragment parent) {
        fragment = parent;
    }

    @Override
    public final void onScrollStateChanged(AbsListView lw, int scrollState) {
    }

    @Override
    public final void onScroll(AbsListView lw, final int firstVisibleItem,
            final int visibleItemCount, final int totalItemCount) {
        // Only the first visible position is passed to the fragment's observer; scroll state
        // changes are ignored.
        fragment.mObserver.onListScrolled(lw, firstVisibleItem);
    }

}
