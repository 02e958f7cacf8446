/*
 * Turns successive scroll positions of a list into direction events for the owning fragment's
 * mCallback, comparing each call with the first visible position and top offset recorded before.
 * Nothing is tracked or updated while mCallback is null.
 */
package com.teltario.task.activity;

import android.view.View;
import android.view.ViewGroup;

public final class ListScrollDetector {
    private int lastFirstVisible;
    private int lastTop;
    final TaskListFragment owner;
    
    protected ListScrollDetector(TaskListFragment owner) {
      this.owner = owner;
    }

    public final void onScroll(ViewGroup view, int firstVisiblePosition) {
    	if(this.owner.mCallback != null) {
	        int top = 0;
	        View topView = view.getChildAt(0);
	        if(topView == null)
	            top = 0;
	        else
	            top = topView.getTop();
	        // With the same first row, a top of -40 followed by -20 reports true (content moved
	        // toward the start), -20 followed by -40 reports false, and an unchanged top reports
	        // nothing.
	        if(firstVisiblePosition == lastFirstVisible) {
	        	if(top == lastTop)
	        		return;
	        	if(top > lastTop) {
	        		owner.mCallback.onScrollDirectionChanged(true);
	        		lastTop = top;
	        		lastFirstVisible = firstVisiblePosition;
	        		return;
	        	} 
	        	lastTop = top;
            	owner.mCallback.onScrollDirectionChanged(false);
	            return;
	        }
	        if(firstVisiblePosition < lastFirstVisible) {
	        	owner.mCallback.onScrollDirectionChanged(true);
	            lastTop = top;
	            lastFirstVisible = firstVisiblePosition;
	            return;
	        }
	        if(firstVisiblePosition > lastFirstVisible) {
	        	owner.mCallback.onScrollDirectionChanged(false);
	            lastTop = top;
	            lastFirstVisible = firstVisiblePosition;
	        }
    	}
    }
}
