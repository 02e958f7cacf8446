/*
 * Forwards each grid scroll to the fragment's mObserver with the first visible position; the
 * visible and total counts are not passed on.
 */
package com.teltario.task.cardview;

final class GridScrollListener implements OnScrollListener {
    final CardViewFragment fragment;

    GridScrollListener(CardViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScroll(StaggeredGridView gridView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        fragment.mObserver.onScroll(gridView, firstVisibleItem);
    }
}
