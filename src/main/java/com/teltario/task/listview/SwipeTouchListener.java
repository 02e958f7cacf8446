/*
 * Turns touches on a task ListView into three gestures. A tap opens EditTaskActivity for the row's
 * task. A fast, mostly horizontal swipe past 40% of the row width slides the content off and
 * leaves an undo row. A shorter swipe springs back. Deletion is deferred: the row is held in
 * deletingHolder and pendingTaskId and is sent to TaskSaveService only when commitDelete runs.
 * That happens on a later touch elsewhere, on a vertical drag, or on an outside call. busy blocks
 * new gestures while a slide animation runs; SwipeDeleteListener and SwipeCancelListener clear it.
 */
package com.teltario.task.listview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.edit.EditTaskActivity;

public final class SwipeTouchListener implements View.OnTouchListener {

    private ListView mListView;
    private Context mContext;
    private VelocityTracker mVelocityTracker;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Distance in pixels a finger must move before the gesture counts as a drag.
     */
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animDuration;
    private View downView;
    ItemViewHolder pressedHolder;

    /**
     * Set by any move past touchSlop; a lift with dragged still false is handled as a tap.
     */
    private boolean dragged = false;
    /**
     * Id of the task swiped away but not yet sent for removal; -1 means none.
     */
    private long pendingTaskId = -1;

    ItemViewHolder deletingHolder;
    /**
     * True from the start of a dismiss or spring-back animation until its end listener runs.
     */
    boolean busy = false;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;

    public SwipeTouchListener(Context context, ViewGroup listView) {
        mContext = context;
        mListView = (ListView) listView;
        ViewConfiguration vc = ViewConfiguration.get(mContext);
        touchSlop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animDuration = mContext.getResources().getInteger(android.R.integer.config_shortAnimTime);

        fadeInAnimation =
                AnimationUtils.loadAnimation(mContext, R.anim.task_list_item_fade_in);
        fadeOutAnimation =
                AnimationUtils.loadAnimation(mContext, R.anim.task_list_item_fade_out);
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Falls back to 1 while the list has no width yet; this is the distance the content slides
        // off when dismissed.
        int viewWidth = 1;
        if (mListView.getWidth() != 0) {
            viewWidth = mListView.getWidth();
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                // While an animation runs the down is ignored and the method returns false.
                if (busy) {
                    break;
                }
                int[] viewRect = new int[2];
                mListView.getLocationOnScreen(viewRect);
                // Raw screen coordinates are shifted by the list's screen position so they match
                // the children's hit rects.
                int rx = (int) event.getRawX() - viewRect[0];
                int ry = (int) event.getRawY() - viewRect[1];
                // Downs within 30 px of the list's left edge are not handled; for example, rx 20
                // returns false so the event goes elsewhere.
                if (Math.abs(rx) < 30) {
                    return false;
                }
                // Find the child view that was touched (perform a hit test)
                Rect rect = new Rect();
                int childCount = mListView.getChildCount();
                downView = null;
                for (int i = 0; i < childCount; i++) {
                    View child = mListView.getChildAt(i);
                    child.getHitRect(rect);
                    if (rect.contains(rx, ry)) {
                        downView = child;
                        break;
                    }
                }
                if (downView != null) {
                    // A down on a header or untagged view commits any pending delete and consumes
                    // the touch without starting a gesture.
                    if ((downView.getTag() == null || downView.getTag() instanceof HeaderHolder)) {
                        commitDelete();
                        return true;
                    }
                    pressedHolder = (ItemViewHolder) downView.getTag();
                    downX = event.getRawX();
                    downY = event.getRawY();
                    // A tracker is obtained and fed the down only when none is left over from a
                    // previous gesture.
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    }
                    dragged = false;
                }
                // A touch on any row other than the one awaiting undo commits that deletion.
                // Touching the undo row itself keeps it pending so its undo button can still be
                // used.
                if (pressedHolder == null || !pressedHolder.equals(deletingHolder)) {
                    commitDelete();

                }

                // The down is passed to v's own handler before being consumed.
                v.onTouchEvent(event);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                /*
                 * Dismiss current item or cancel the swipe and initiate
                 * animation to handle view switching
                 */
                if (mVelocityTracker == null || downView == null
                        || pressedHolder == null || pressedHolder.deleted) {
                    // A lift on the undo row ends its gesture too: no swipe and no tracker are
                    // carried into the next one.
                    swiping = false;
                    // Any tracker is released here so it is not carried into the next gesture.
                    if (mVelocityTracker != null) {
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    }
                    break;
                }
                mVelocityTracker.addMovement(event);
                // Velocities are in pixels per second, the same unit as the fling limits from
                // ViewConfiguration.
                mVelocityTracker.computeCurrentVelocity(1000);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                float velocityX = Math.abs(mVelocityTracker.getXVelocity());
                float velocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean canDismiss = false;
                boolean dismissToRight = false;
                // Example: row width 500, deltaX 250 (> 200), velocityX 1500 within the fling
                // limits, velocityY 300 and deltaY 50 (< 200). The row is dismissed to the right
                // because deltaX is positive.
                if (Math.abs(deltaX) > downView.getWidth() * 0.4f
                        && minFlingVelocity <= velocityX && velocityX <= maxFlingVelocity
                        && velocityY < velocityX && Math.abs(deltaY) < Math.abs(deltaX * 0.8)) {
                    canDismiss = true;
                    dismissToRight = deltaX > 0;
                }

                if (dragged) {
                    // A drag that never became a horizontal swipe, such as a vertical scroll, just
                    // forgets the row, with no animation.
                    if (!swiping) {
                        resetTouch();
                        break;
                    } else if (canDismiss) {
                        // The id is remembered now; the row becomes deletingHolder only when the
                        // slide-off animation ends.
                        pendingTaskId = pressedHolder.taskId;
                        busy = true;
                        pressedHolder.contentContainer
                                .animate()
                                .translationX(
                                        dismissToRight ? viewWidth : -viewWidth)
                                .setDuration(animDuration)
                                .setListener(new SwipeDeleteListener(this));
                    } else {
                        busy = true;
                        pressedHolder.contentContainer.animate().translationX(0)
                                .setDuration(animDuration)
                                .setListener(new SwipeCancelListener(this));
                    }
                } else {
                    // Lift without any drag: the row's task id is passed as "task_id" to the
                    // editor.
                    long taskId = pressedHolder.taskId;
                    Intent intent = new Intent(mContext, EditTaskActivity.class);
                    intent.putExtra("task_id", taskId);
                    mContext.startActivity(intent);
                    resetTouch();
                }

                // Releases the tracker and clears the gesture state for the next down.
                mVelocityTracker.clear();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                downX = 0;
                downY = 0;
                swiping = false;
                dragged = false;
                // Lets the list intercept touches again after a swipe blocked it.
                mListView.requestDisallowInterceptTouchEvent(false);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (mVelocityTracker == null || downView == null || pressedHolder == null) {
                    break;
                }
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                float deltaX = event.getRawX() - downX;
                float deltaY = event.getRawY() - downY;
                float velocityX = Math.abs(mVelocityTracker.getXVelocity());
                float velocityY = Math.abs(mVelocityTracker.getYVelocity());

                // Horizontal swipe: past the slop, vertical travel under 80% of horizontal, and
                // slower vertically. With a slop of 16, deltaX 30 and deltaY 10 (< 24) qualify.
                if ((Math.abs(deltaX) > touchSlop) && (Math.abs(deltaY) < Math.abs(deltaX * 0.8))
                        && (velocityY < velocityX)) {
                    swiping = true;
                    dragged = true;
                    // Keeps the ListView from taking the rest of the gesture as a scroll.
                    mListView.requestDisallowInterceptTouchEvent(true);
                } else if (Math.abs(deltaX) > touchSlop || Math.abs(deltaY) > touchSlop) {
                    if (Math.abs(deltaY) > touchSlop) {
                        // Vertical movement past the slop means the user is scrolling, so the
                        // pending delete is committed.
                        commitDelete();
                    }
                    dragged = true;
                }

                if (swiping && !pressedHolder.deleted) {
                    RelativeLayout.LayoutParams trashParams = (RelativeLayout.LayoutParams)
                            pressedHolder.trashIcon.getLayoutParams();
                    // The trash icon moves to the side the content uncovers: a right swipe aligns
                    // it left.
                    if (deltaX > 0) {
                        trashParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        trashParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    } else {
                        trashParams.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        trashParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }
                    pressedHolder.trashIcon.setLayoutParams(trashParams);
                    // The content follows the finger one to one.
                    pressedHolder.contentContainer.setTranslationX(deltaX);
                    return true;
                }
                break;
            }
        }
        return false;
    }

    public final void commitDelete() {
        if (hasPendingDelete()) {
            // restoring makes TaskAdapter.getView call restore() when the view is rebound, such as
            // when it is reused for another task.
            deletingHolder.restoring = true;
            Toast.makeText(mContext, R.string.delete_task, Toast.LENGTH_SHORT).show();
            mContext.startService(
                    TaskSaveService.createRemoveTaskIntent(mContext, new long[] {pendingTaskId},
                            TaskActivity.class, "removeTask"));
            deletingHolder = null;
            pendingTaskId = -1;
        }
    }

    final void resetTouch() {
        // Nulling both makes later MOVE and UP events for this gesture do nothing.
        downView = null;
        pressedHolder = null;
    }

    private boolean hasPendingDelete() {
        // After an undo, restore() clears deleted, so commitDelete no longer sends that task even
        // though deletingHolder still points at it.
        return deletingHolder != null && deletingHolder.deleted;
    }

    public final void resetSwipe() {
        // Does nothing while a swiped row awaits undo, so its off-screen position is kept.
        if (pressedHolder == null || hasPendingDelete()) {
            return;
        }
        // Snaps the pressed row back and reopens the listener for new gestures.
        pressedHolder.contentContainer.setTranslationX(0);
        busy = false;
        resetTouch();
    }

}
