package com.teltario.task.cardview;

/**
 * Scroll callback carrying the scroll state plus visible and total item counts.
 */
public interface OnScrollListener {

    public void onScroll(StaggeredGridView view, int scrollState, int visibleItemCount,
            int totalItemCount);

}
