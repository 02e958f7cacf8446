package com.teltario.task.cardview;

/**
 * Scroll callback carrying the first visible position plus visible and total item counts.
 */
public interface OnScrollListener {

    public void onScroll(StaggeredGridView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount);

}
