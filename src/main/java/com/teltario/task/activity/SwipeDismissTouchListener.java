/*
 * Tracks a touch on a child of the view group and lets the user slide that child sideways to
 * dismiss it. ACTION_DOWN picks the child under the finger and starts a velocity tracker,
 * ACTION_MOVE decides whether the gesture is a horizontal swipe and drags and fades the child, and
 * ACTION_UP animates it off screen, springs it back, or reports a tap. Subclasses supply
 * onDismissed, onTapCancelled and dispatchSwipeEvent, while mDownView, mVelocityTracker and the
 * flags carry state across the events of one gesture.
 */
package com.teltario.task.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A {@link View.OnTouchListener} that makes the child views of a {@link ViewGroup}
 * dismissable by swiping them horizontally.
 */
public abstract class SwipeDismissTouchListener<T extends ViewGroup> implements View.OnTouchListener {

    /**
     * Fling speed limits in pixels per second, scaled to the display; UP only dismisses when the
     * horizontal speed lies between them.
     */
    protected final int mMinFlingVelocity;
    protected final int mMaxFlingVelocity;
    /**
     * Duration of both the dismiss and the spring-back animations, read from the platform short
     * animation time.
     */
    protected final long mAnimationTime;
    /**
     * Distance in pixels a finger must move before MOVE treats the gesture as a drag.
     */
    protected final int mTouchSlop;
    protected final Activity mActivity;

    // Transient properties
    protected float mDownX;
    /**
     * Raw screen coordinates of the DOWN event; the deltas in MOVE and UP are measured from them.
     */
    protected float mDownY;
    /**
     * Set once MOVE sees a mainly horizontal drag past the slop; while set, the child follows the
     * finger.
     */
    protected boolean mSwiping;
    protected ViewGroup mViewGroup;
    protected VelocityTracker mVelocityTracker;
    protected View mDownView;
    /**
     * Set by any move past the slop in either direction; together with mSwiping it tells UP
     * whether the gesture was a drag or a tap.
     */
    protected boolean mMoved = false;
    /**
     * When true, DOWN is refused and MOVE is ignored; nothing in this class sets it.
     */
    protected boolean mLocked;
    /**
     * Called through DismissAnimationListener when the slide-out animation of the given child
     * ends.
     */
    protected abstract void onDismissed(View dismissView);
    /**
     * Called on UP when the finger never moved past the slop.
     */
    protected abstract void onTapCancelled();
    /**
     * Receives DOWN with isDown true, and each qualifying MOVE and a tap UP with isDown false.
     */
    protected abstract void dispatchSwipeEvent(boolean isDown, MotionEvent motionEv);

    /**
     * Constructs a new swipe-to-dismiss touch listener for the given view group.
     *
     * @param activity The activity for the view.
     * @param viewGroup The view group whose children detect touch.
     */
    public SwipeDismissTouchListener(Activity activity, ViewGroup viewGroup) {
        mActivity = activity;
        mViewGroup = viewGroup;
        ViewConfiguration vc = ViewConfiguration.get(mActivity);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimationTime = mActivity.getResources().getInteger(
                android.R.integer.config_shortAnimTime);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // avoid dividing by zero when the view group has no width yet
        int width = mViewGroup.getWidth() != 0 ? mViewGroup.getWidth() : 1;
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // A locked listener declines DOWN, leaving the event to the view's own handling.
                if (mLocked) {
                    return false;
                }

                Rect rect = new Rect();
                int[] listViewCoordinates = new int[2];
                mViewGroup.getLocationOnScreen(listViewCoordinates);
                // Converts the raw screen point into view-group coordinates, the space that child
                // hit rectangles use.
                int x = (int) motionEvent.getRawX() - listViewCoordinates[0];
                int y = (int) motionEvent.getRawY() - listViewCoordinates[1];
                // Touches within 30 px horizontally of the group's left edge are left alone, so x
                // = 12 returns false.
                if (Math.abs(x) < 30) {
                    return false;
                }

                mDownView = findChildAt(rect, x, y);
                if (mDownView != null) {
                    // A child without a tag is claimed but not tracked: no tracker is created, so
                    // MOVE and UP for this gesture break out early.
                    boolean fastScroll = mDownView.getTag() == null;
                    if (fastScroll) {
                        return true;
                    }
                    mDownX = motionEvent.getRawX();
                    mDownY = motionEvent.getRawY();
                    mVelocityTracker = VelocityTracker.obtain();
                    mVelocityTracker.addMovement(motionEvent);
                    mMoved = false;

                    dispatchSwipeEvent(true, motionEvent);
                }
                // Whether or not a tracked child was found, the view itself also receives DOWN and
                // the event is consumed.
                view.onTouchEvent(motionEvent);
                return true;
            }

            case MotionEvent.ACTION_UP: {
                // Without a tracked DOWN there is nothing to finish, and the event falls through
                // to return false.
                if (mVelocityTracker == null || mDownView == null) {
                    break;
                }

                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                mVelocityTracker.addMovement(motionEvent);
                // Velocities come out in pixels per second, because the unit argument is in
                // milliseconds.
                mVelocityTracker.computeCurrentVelocity(1000);
                float velocityX = Math.abs(mVelocityTracker.getXVelocity());
                float velocityY = Math.abs(mVelocityTracker.getYVelocity());

                boolean dismiss = false;
                boolean dismissRight = false;
                // A dismiss needs travel beyond 58% of the child's width, horizontal speed within
                // limits and above vertical speed, and vertical travel under 80% of horizontal.
                // For a 500 px child deltaX must exceed 290, and with deltaX 300 deltaY must stay
                // under 240.
                if (Math.abs(deltaX) > mDownView.getWidth() * 0.58f &&
                        mMinFlingVelocity <= velocityX && velocityX <= mMaxFlingVelocity &&
                        velocityY < velocityX && Math.abs(deltaY) < Math.abs(deltaX * 0.8)) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                }

                // Only a drag animates; a gesture that never passed the slop counts as a tap and
                // is reported instead.
                if ((mSwiping || mMoved)) {
                    if (dismiss) {
                        // dismiss
                        final View downView = mDownView; // mDownView gets null'd before animation ends
                        // Slides the child a full group width left or right while fading it out;
                        // the listener reports the end to onDismissed.
                        mDownView.animate()
                                .translationX(dismissRight ? width : -width)
                                .alpha(0)
                                .setDuration(mAnimationTime)
                                .setListener(new DismissAnimationListener(SwipeDismissTouchListener.this, downView));
                    } else {
                        // cancel
                        mDownView.animate()
                                .translationX(0)
                                .alpha(1)
                                .setDuration(mAnimationTime)
                                .setListener(null);
                    }
                } else {
                    dispatchSwipeEvent(false, motionEvent);
                    onTapCancelled();
                }

                // Reset all variables.
                mDownView = null;
                // The tracker comes from a pool and must be returned; after this reset, MOVE and
                // UP ignore events until the next DOWN.
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                mDownX = 0;
                mDownY = 0;
                mSwiping = false;
                mMoved = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || mDownView == null || mLocked) {
                    break;
                }

                mVelocityTracker.addMovement(motionEvent);
                mVelocityTracker.computeCurrentVelocity(1000);
                float deltaX = motionEvent.getRawX() - mDownX;
                float deltaY = motionEvent.getRawY() - mDownY;
                float velocityX = Math.abs(mVelocityTracker.getXVelocity());
                float velocityY = Math.abs(mVelocityTracker.getYVelocity());

                // A horizontal swipe needs deltaX past the slop, deltaY under 80% of deltaX and a
                // higher horizontal speed; with slop 16, deltaX 40 and deltaY 20 qualifies, since
                // 20 is below 32.
                if (Math.abs(deltaX) > mTouchSlop &&
                        Math.abs(deltaY) < Math.abs(deltaX * 0.8) &&
                        velocityY < velocityX) {
                    mSwiping = true;
                    mMoved = true;
                    dispatchSwipeEvent(false, motionEvent);

                    // Prevent the parent view dispatch touch event. If need to disable this code,
                    // just set disallowIntercept to false here.
                    mViewGroup.requestDisallowInterceptTouchEvent(true);
                } else if (Math.abs(deltaX) > mTouchSlop || Math.abs(deltaY) > mTouchSlop) {
                    // Any other move past the slop marks the gesture as moved, so UP will not
                    // treat it as a tap, but it does not start dragging the child.
                    mMoved = true;
                    dispatchSwipeEvent(false, motionEvent);
                }

                if (mSwiping) {
                    mDownView.setTranslationX(deltaX);
                    // Alpha falls linearly to zero at half the group width: in a 600 px group,
                    // deltaX 150 gives 1 - 2*150/600 = 0.5, and larger deltas clamp at 0.
                    mDownView.setAlpha(
                            Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / width)));
                    // While swiping, the move is consumed so the child alone follows the finger.
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                // The pooled tracker goes back to its pool; later MOVE and UP are ignored.
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Returns the first child, in index order, whose hit rectangle contains the point, reusing the
     * caller's Rect; it also stores that child in mDownView, and returns null when none matches.
     */
    private View findChildAt(Rect rect, int x, int y) {
        View view;
        for (int i = 0; i < mViewGroup.getChildCount(); ++i) {
            view = mViewGroup.getChildAt(i);
            view.getHitRect(rect);
            if (rect.contains(x, y)) {
                mDownView = view;
                return view;
            }
        }
        return null;
    }

}
