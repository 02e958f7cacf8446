/*
 * Pools card views detached from the grid for reuse, one last-in-first-out list per view type, and
 * keeps views with transient state apart, keyed by adapter position, so they return to that
 * position only. setViewTypeCount must run before the other methods, as the scrap lists do not
 * exist until then.
 */
package com.teltario.task.cardview;

import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.view.View;

import java.util.ArrayList;

final class RecycleBin {
    final StaggeredGridView gridView;
    private ArrayList<View>[] scrapViews;
    private SparseArray<View> transientViews;
    private int viewTypeCount;
    private int maxScrapSize;

    RecycleBin(StaggeredGridView gridView) {
        this.gridView = gridView;
    }

    /**
     * A count equal to the current one keeps the existing scrap; any other count drops all pooled
     * views.
     */
    public final void setViewTypeCount(int count) {
        if (count <= 0) {
            throw new IllegalArgumentException("Must have at least one view type (" + count + " types reported)");
        }
        if (count != viewTypeCount) {
            ArrayList<View>[] newScrapViews = new ArrayList[count];
            for (int i = 0; i < count; i++) {
                newScrapViews[i] = new ArrayList();
            }
            viewTypeCount = count;
            scrapViews = newScrapViews;
            return;
        }
    }

    public final void clear() {
        int typeCount = this.viewTypeCount;
        for (int i = 0; i < typeCount; i++) {
            this.scrapViews[i].clear();
        }
        if (this.transientViews != null) {
            this.transientViews.clear();
        }
    }

    public final void clearTransientViews() {
        if (this.transientViews != null) {
            this.transientViews.clear();
        }
    }

    /**
     * lp.viewType must lie in 0 to viewTypeCount - 1. The cap grows to the largest child count
     * seen and never shrinks, e.g. after 12 children each type holds up to 12 views and further
     * scrap is dropped.
     */
    public final void addScrapView(View scrap) {
        StaggeredLayoutParams lp = (StaggeredLayoutParams) scrap.getLayoutParams();
        if (ViewCompat.hasTransientState(scrap)) {
            if (this.transientViews == null) {
                this.transientViews = new SparseArray();
            }
            this.transientViews.put(lp.position, scrap);
            return;
        }
        int childCount = this.gridView.getChildCount();
        if (childCount > this.maxScrapSize) {
            this.maxScrapSize = childCount;
        }
        ArrayList<View> typeScrap = this.scrapViews[lp.viewType];
        if (typeScrap.size() < this.maxScrapSize) {
            typeScrap.add(scrap);
        }
    }

    /**
     * A transient view is handed out once and removed, so a second call for the same position
     * returns null.
     */
    public final View getTransientView(int position) {
        View result;
        if (this.transientViews == null) {
            result = null;
        } else {
            result = this.transientViews.get(position);
            if (result != null) {
                this.transientViews.remove(position);
            }
        }
        return result;
    }

    public final View getScrapView(int type) {
        ArrayList<View> scrap = this.scrapViews[type];
        if (scrap.isEmpty()) {
            return null;
        }
        // Takes from the end, so the most recently scrapped view is reused first.
        int index = scrap.size() - 1;
        View result = scrap.get(index);
        scrap.remove(index);
        return result;
    }
}
