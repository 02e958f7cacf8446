/*
 * Supplies the ViewPager with a new TutorialPageFragment for each position, passing the position
 * in its arguments under "tutorial_page". The page count is the size of the activity's pages list,
 * so it changes with that list.
 */
package com.teltario.task.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

final class TutorialPagerAdapter extends FragmentPagerAdapter {
    final TutorialActivity activity;

    TutorialPagerAdapter(TutorialActivity tutorialActivity, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.activity = tutorialActivity;
    }

    @Override
    public final Fragment getItem(int position) {
        TutorialPageFragment pageFragment = new TutorialPageFragment();
        Bundle args = new Bundle();
        args.putInt("tutorial_page", position);
        pageFragment.setArguments(args);
        return pageFragment;
    }

    @Override
    public final int getCount() {
        return this.activity.pages.size();
    }
}
