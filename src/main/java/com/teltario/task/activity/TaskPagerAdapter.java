/*
 * Pages over the controller's two existing fragments: position 1 is the card view and every other
 * position is the list view. instantiateItem returns the fragment without adding anything to the
 * container, and isViewFromObject matches a page by the fragment's current view.
 */
package com.teltario.task.activity;

import android.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

final class TaskPagerAdapter extends PagerAdapter {
    final TaskActivityController owner;
    
	TaskPagerAdapter(TaskActivityController owner) {
		this.owner = owner;
	}
	

	@Override
	public final java.lang.Object instantiateItem(ViewGroup container, int position) {
		return this.getPage(position);
	}
	
	final TaskListFragment getPage(int position) {
		if(1 == position) {
			return this.owner.cardViewFragment;
		} else {
			return this.owner.listViewFragment;
		}
	}
	
	
	@Override
	public final int getCount() {
		return 2;
	}

	@Override
	public final boolean isViewFromObject(View view, java.lang.Object object) {
		return object != null && ((Fragment)object).getView() == view;
	}

}
