/*
 * Layout works in two stages: placement assigns each position a column and a content top and
 * bottom, and attachment binds and positions only the placed views that overlap the viewport.
 * Placement is lazy and only goes as far down as the viewport's bottom edge, so scrolling calls
 * populate again to place more. Any data, width, column or margin change discards all placements
 * and redoes them at the current offset. Touch handling turns vertical drags and flings into
 * mScrollY changes that go straight to populate.
 */
package com.teltario.task.cardview;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * A vertically scrolling grid of adapter views in columns of equal width, where each view keeps
 * its own height and goes under the shortest column. A view whose
 * {@link StaggeredLayoutParams#span} covers several columns starts below all of them.
 * <p>
 * Positions are placed in order as the grid scrolls down and remembered, so scrolling back up
 * reuses them. Only the views in the visible band are attached; the rest go to the
 * {@link RecycleBin}. Data changes relayout through {@link LayoutChangeObserver}.
 */
public class StaggeredGridView extends ViewGroup {
    final Handler mHandler = new Handler();
    /**
     * populate and obtainView take views from it by position or by view type, and return to it
     * views whose view type is not negative.
     */
    private final RecycleBin mRecycler = new RecycleBin(this);
    /**
     * Registered with the adapter in setAdapter, and unregistered there when the adapter is
     * replaced.
     */
    private final LayoutChangeObserver mObserver = new LayoutChangeObserver(this);
    /** Attached children by adapter position; the child order follows the key order. */
    private final SparseArray<View> mActiveViews = new SparseArray<View>();

    private ListAdapter mAdapter;
    private OnScrollListener mOnScrollListener;
    /**
     * Takes effect at the next layout, which redoes all placements.
     */
    private int mColCount = 2;
    private int mItemMargin;
    /** Content offset of the top edge. */
    private int mScrollY;

    /** Placed positions 0..mPlacedCount-1, in content coordinates. */
    private int[] mItemTops = new int[0];
    private int[] mItemBottoms = new int[0];
    /**
     * Leftmost column of each placed position; a spanning view also covers the columns to its
     * right.
     */
    private int[] mItemCols = new int[0];
    private int mPlacedCount;
    /**
     * Lowest content bottom of each column, spans included; used only to choose where the next
     * position goes.
     */
    private int[] mColBottoms;
    /**
     * -1 forces a full placement on the first layout. A later width change also redoes it, because
     * column widths, and so view heights, change.
     */
    private int mPlacedWidth = -1;
    private boolean mDataChanged = true;

    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final OverScroller mScroller;
    private VelocityTracker mVelocityTracker;
    private float mDownX;
    private float mDownY;
    private float mLastY;
    /**
     * True once the current gesture is treated as a vertical scroll rather than a touch on a
     * child.
     */
    private boolean mBeingDragged;

    public StaggeredGridView(Context context) {
        this(context, null);
    }

    public StaggeredGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mScroller = new OverScroller(context);
    }

    public void setAdapter(ListAdapter adapter) {
        // The old adapter's changes no longer relayout this grid.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        // Views are recycled and then the recycler is emptied, so the new adapter never receives
        // the old adapter's views.
        recycleAllViews();
        mRecycler.clear();
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            // The recycler is sized to the new adapter's view types before any view is obtained.
            mRecycler.setViewTypeCount(adapter.getViewTypeCount());
        }
        mScrollY = 0;
        requestLayoutByItemChanged();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setColumnCount(int count) {
        mColCount = count;
        requestLayoutByItemChanged();
    }

    public int getColumnCount() {
        return mColCount;
    }

    /** The gap between cards, both across and down. */
    public void setItemMargin(int margin) {
        mItemMargin = margin;
        requestLayoutByItemChanged();
    }

    /** Rebinds every card from the top, as after a new selection or sort order. */
    public void reload() {
        // Stops a running fling, so it does not move the reloaded content away from the top.
        mScroller.abortAnimation();
        mScrollY = 0;
        requestLayoutByItemChanged();
    }

    /** Places and binds all cards again at the current scroll offset. */
    void requestLayoutByItemChanged() {
        mDataChanged = true;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the offered sizes whatever the mode, so wrap_content gets the full available size.
        // Children are measured during layout, not here.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        populate();
    }

    private int getColumnWidth() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: width 1000, margin 16 and 2 columns give (1000 - 16) / 2 = 492. With width 1001
        // the leftover pixel stays unused at the right edge.
        return (width - mItemMargin * (mColCount - 1)) / mColCount;
    }

    /** Places positions down to the bottom edge, then attaches the visible ones and lays them out. */
    private void populate() {
        final int count = mAdapter == null ? 0 : mAdapter.getCount();
        final int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Arrays are sized to the adapter count only here, when placements are thrown away and
        // restart from an empty top.
        if (mDataChanged || width != mPlacedWidth) {
            recycleAllViews();
            mRecycler.clearTransientViews();
            mItemTops = new int[count];
            mItemBottoms = new int[count];
            mItemCols = new int[count];
            mColBottoms = new int[mColCount];
            mPlacedCount = 0;
            mPlacedWidth = width;
            mDataChanged = false;
        }
        // An empty adapter or zero width attaches nothing but still reports to the scroll
        // listener.
        if (count == 0 || width <= 0) {
            invokeOnScroll(count);
            return;
        }

        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        final int colWidth = getColumnWidth();
        // Places only until the shortest column reaches the viewport's bottom edge. Later
        // scrolling places more positions on the following calls.
        while (mPlacedCount < count && minColumnBottom() < mScrollY + viewHeight) {
            placeNextPosition(colWidth);
        }
        if (mPlacedCount == count) {
            // The content height is known only once every position is placed, so clamping waits
            // until then. Example: tallest bottom 1200, margin 16, view height 800 give a maximum
            // of 416.
            int maxScroll = Math.max(0, maxColumnBottom() + mItemMargin - viewHeight);
            if (mScrollY > maxScroll) {
                mScrollY = maxScroll;
            }
        }

        final int visibleTop = mScrollY;
        final int visibleBottom = mScrollY + viewHeight;
        // Walks backwards so that removeAt does not shift entries not yet checked.
        for (int i = mActiveViews.size() - 1; i >= 0; i--) {
            int position = mActiveViews.keyAt(i);
            if (!isVisible(position, visibleTop, visibleBottom)) {
                View child = mActiveViews.valueAt(i);
                recycleView(child);
                mActiveViews.removeAt(i);
                removeViewInLayout(child);
            }
        }
        // Scans every placed position, so the cost grows with how far the user has scrolled.
        for (int position = 0; position < mPlacedCount; position++) {
            if (!isVisible(position, visibleTop, visibleBottom)) {
                continue;
            }
            View child = mActiveViews.get(position);
            // A new child is measured and attached. An attached child is measured again only if it
            // asked for layout; otherwise it keeps its measured size.
            if (child == null) {
                child = obtainView(position);
                measureItem(child, colWidth);
                attachView(child, position);
            } else if (child.isLayoutRequested()) {
                measureItem(child, colWidth);
            }
            // Example: column 1, column width 492, margin 16 and no padding give a left of 508.
            int left = getPaddingLeft() + mItemCols[position] * (colWidth + mItemMargin);
            // Turns the content top into view coordinates by subtracting the scroll offset.
            int top = getPaddingTop() + mItemTops[position] - mScrollY;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        invokeOnScroll(count);
    }

    private void placeNextPosition(int colWidth) {
        final int position = mPlacedCount;
        View child = obtainView(position);
        int span = getSpan(child);
        // The run of columns whose lowest bottom is highest, leftmost first
        int col = 0;
        int top = Integer.MAX_VALUE;
        for (int start = 0; start + span <= mColCount; start++) {
            int bottom = 0;
            for (int c = start; c < start + span; c++) {
                bottom = Math.max(bottom, mColBottoms[c]);
            }
            if (bottom < top) {
                top = bottom;
                col = start;
            }
        }
        // A margin goes above every view, the first row included, so the first top equals the
        // margin.
        top += mItemMargin;
        measureItem(child, colWidth);
        int bottom = top + child.getMeasuredHeight();
        // Every spanned column gets the same bottom, so later views go below the spanning one.
        for (int c = col; c < col + span; c++) {
            mColBottoms[c] = bottom;
        }
        mItemTops[position] = top;
        mItemBottoms[position] = bottom;
        mItemCols[position] = col;
        mPlacedCount++;

        // Every position is bound and measured to learn its height. Off-screen ones are recycled
        // at once, keeping only their geometry.
        if (isVisible(position, mScrollY, mScrollY + getHeight() - getPaddingTop() - getPaddingBottom())) {
            attachView(child, position);
        } else {
            recycleView(child);
        }
    }

    private boolean isVisible(int position, int visibleTop, int visibleBottom) {
        // An overlap test with strict edges: a view whose bottom equals the visible top counts as
        // hidden. Positions not yet placed are never visible.
        return position < mPlacedCount && mItemBottoms[position] > visibleTop
                && mItemTops[position] < visibleBottom;
    }

    private int getSpan(View child) {
        // Clamps to [1, column count]: a span of 0 becomes 1, and a span of 5 with 2 columns
        // becomes 2.
        return Math.max(1, Math.min(((StaggeredLayoutParams) child.getLayoutParams()).span, mColCount));
    }

    private int minColumnBottom() {
        // Starts at MAX_VALUE, but after a reset all column bottoms are 0, so the first placement
        // always runs.
        int min = Integer.MAX_VALUE;
        for (int bottom : mColBottoms) {
            min = Math.min(min, bottom);
        }
        return min;
    }

    private int maxColumnBottom() {
        int max = 0;
        for (int bottom : mColBottoms) {
            max = Math.max(max, bottom);
        }
        return max;
    }

    private void measureItem(View child, int colWidth) {
        StaggeredLayoutParams lp = (StaggeredLayoutParams) child.getLayoutParams();
        int span = getSpan(child);
        // Width is exact for the span. Example: span 2, column width 492, margin 16 give 2 × 492 +
        // 16 = 1000.
        int widthSpec = MeasureSpec.makeMeasureSpec(span * colWidth + (span - 1) * mItemMargin,
                MeasureSpec.EXACTLY);
        // MATCH_PARENT and WRAP_CONTENT are negative, so both measure unspecified and the view
        // chooses its own height.
        int heightSpec = lp.height >= 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    /** Binds the adapter view for the position, reusing a recycled one of its type if any. */
    private View obtainView(int position) {
        int viewType = mAdapter.getItemViewType(position);
        // A transient view kept for this exact position is tried before a scrap view of the same
        // type.
        View scrap = mRecycler.getTransientView(position);
        // A negative view type never takes scrap views, and recycleView never stores such views
        // either.
        if (scrap == null && viewType >= 0) {
            scrap = mRecycler.getScrapView(viewType);
        }
        View child = mAdapter.getView(position, scrap, this);
        // The adapter built a new view instead, so the offered scrap goes back to the recycler.
        if (scrap != null && child != scrap) {
            recycleView(scrap);
        }
        ViewGroup.LayoutParams params = child.getLayoutParams();
        StaggeredLayoutParams lp;
        if (params instanceof StaggeredLayoutParams) {
            lp = (StaggeredLayoutParams) params;
        } else {
            // Views whose parameters are not StaggeredLayoutParams get converted ones; views with
            // none get the defaults.
            lp = params == null ? generateDefaultLayoutParams() : new StaggeredLayoutParams(params);
            child.setLayoutParams(lp);
        }
        // Position and type are stored on the view so that recycleView can later file it by type.
        lp.position = position;
        lp.viewType = viewType;
        return child;
    }

    private void attachView(View child, int position) {
        mActiveViews.put(position, child);
        // The index of the key in the sorted array keeps child order equal to position order. true
        // stops the add from requesting another layout while layout is running.
        addViewInLayout(child, mActiveViews.indexOfKey(position), child.getLayoutParams(), true);
    }

    private void recycleView(View child) {
        // Only files the view in the recycler; the caller detaches it.
        if (((StaggeredLayoutParams) child.getLayoutParams()).viewType >= 0) {
            mRecycler.addScrapView(child);
        }
    }

    private void recycleAllViews() {
        for (int i = 0; i < mActiveViews.size(); i++) {
            recycleView(mActiveViews.valueAt(i));
        }
        mActiveViews.clear();
        removeAllViewsInLayout();
    }

    private void invokeOnScroll(int count) {
        if (mOnScrollListener != null) {
            // Keys are sorted, so index 0 holds the lowest attached position; with none attached,
            // 0 is reported.
            int first = mActiveViews.size() > 0 ? mActiveViews.keyAt(0) : 0;
            mOnScrollListener.onScroll(this, first, mActiveViews.size(), count);
        }
    }

    private void scrollContentTo(int scrollY) {
        // Clamps only at the top. The bottom clamp happens in populate once every position is
        // placed.
        mScrollY = Math.max(0, scrollY);
        // Runs populate directly, so scrolling places, recycles and positions views without a full
        // layout pass.
        populate();
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollContentTo(mScroller.getCurrY());
            // populate clamped the offset, so the fling has hit an end of the content and stops.
            if (mScrollY != mScroller.getCurrY()) {
                // Reached an end of the content
                mScroller.abortAnimation();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                // A down during a fling is intercepted at once, so the touch stops the fling and
                // can drag without reaching a child.
                mBeingDragged = !mScroller.isFinished();
                mScroller.abortAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - mDownY);
                // A drag starts only once vertical travel passes the touch slop and exceeds
                // horizontal travel, which leaves taps and sideways swipes to the children.
                if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)) {
                    mBeingDragged = true;
                    mLastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                break;
        }
        return mBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.abortAnimation();
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);
                mDownX = ev.getX();
                mDownY = mLastY = ev.getY();
                mBeingDragged = false;
                // Returning true keeps the rest of the gesture coming here even when no child took
                // the down.
                return true;
            case MotionEvent.ACTION_MOVE:
                mVelocityTracker.addMovement(ev);
                float y = ev.getY();
                float dy = Math.abs(y - mDownY);
                if (!mBeingDragged && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)) {
                    mBeingDragged = true;
                    if (getParent() != null) {
                        // Once dragging, the parent may no longer take the gesture away.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mBeingDragged) {
                    // A finger moving up makes mLastY - y positive, which raises the offset and
                    // moves the content up.
                    scrollContentTo(mScrollY + (int) (mLastY - y));
                    mLastY = y;
                }
                return true;
            case MotionEvent.ACTION_UP:
                mVelocityTracker.addMovement(ev);
                if (mBeingDragged) {
                    // Units of 1000 give pixels per second, capped at the system maximum.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float velocity = mVelocityTracker.getYVelocity();
                    if (Math.abs(velocity) > mMinFlingVelocity) {
                        // The velocity is negated because a finger moving down scrolls toward the
                        // top. The upper limit is unbounded since the content height may be
                        // unknown, and computeScroll stops the fling at the real end.
                        mScroller.fling(0, mScrollY, 0, (int) -velocity, 0, 0, 0, Integer.MAX_VALUE);
                        postInvalidateOnAnimation();
                    }
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                mBeingDragged = false;
                mVelocityTracker.recycle();
                // The tracker is released on up or cancel, and a new one is obtained by the next
                // event.
                mVelocityTracker = null;
                return true;
        }
        return true;
    }

    @Override
    protected StaggeredLayoutParams generateDefaultLayoutParams() {
        // The width value has no effect because measureItem always sets width from the span.
        // WRAP_CONTENT height measures unspecified.
        return new StaggeredLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected StaggeredLayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new StaggeredLayoutParams(lp);
    }

    @Override
    public StaggeredLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new StaggeredLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams lp) {
        // Parameters of other types are turned into StaggeredLayoutParams by generateLayoutParams
        // when a view is added.
        return lp instanceof StaggeredLayoutParams;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // Only the offset is saved; placements are recomputed after restore.
        state.scrollY = mScrollY;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        mScrollY = savedState.scrollY;
        // A restored offset beyond the content is clamped by populate once all positions are
        // placed.
        requestLayoutByItemChanged();
    }

    /** The scroll offset, kept across recreation. */
    static class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        int scrollY;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            // Read in the same order that writeToParcel writes: the superclass state first, then
            // the offset.
            scrollY = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(scrollY);
        }
    }
}
