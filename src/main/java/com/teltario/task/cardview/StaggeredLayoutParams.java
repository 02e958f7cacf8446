/*
 * Holds per-child layout data for a staggered grid: the column span, set by whoever builds the
 * child, and the adapter position and view type that the grid records when binding, so the view
 * can be reused later.
 */
package com.teltario.task.cardview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Layout parameters of a {@link StaggeredGridView} child: how many columns it spans, plus the
 * adapter position and view type the grid bound it to (read back when it is recycled).
 */
public class StaggeredLayoutParams extends ViewGroup.LayoutParams {
    /** Columns the child covers; the footer spans them all. */
    public int span = 1;
    /**
     * Stays -1 until the grid binds the child to an adapter position.
     */
    int position = -1;
    int viewType;

    public StaggeredLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StaggeredLayoutParams(int width, int height) {
        super(width, height);
    }

    public StaggeredLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}
