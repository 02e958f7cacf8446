/*
 * Builds the tutorial screen. onCreate sets the theme and layout, creates one TutorialPage per
 * step (two when checkVzwSku() holds, otherwise three), wires the skip label and the opt-out
 * checkbox, and attaches the ViewPager. TutorialPagerAdapter reads the same pages list for its
 * count, and TutorialPageFragment reads it through getPages for each page's content.
 * onPageSelected tints the current page's indicator and switches the label to done on the last
 * page. Back closes the whole task unless the screen came from a VIEW intent.
 */
package com.teltario.task.tutorial;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.task.R;
import com.teltario.task.utility.AsusDeviceUtils;
import com.teltario.task.utility.StatusBarLayoutHelper;
import com.teltario.task.utility.TaskUtils;

import java.util.ArrayList;

public class TutorialActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {
    ArrayList<TutorialPage> pages;
    private TextView skipButton;
    CheckBox verizonCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(TaskUtils.getThemeStyle(this));
        // The layout has to be in place before the TutorialPage constructors below run, because
        // each one looks up its indicator view in this layout.
        setContentView(StatusBarLayoutHelper.wrapInflatedLayout(this, R.layout.tutorial_activity));
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        StatusBarLayoutHelper.applyStatusBarPadding(this);
        this.pages = new ArrayList<>();
        // Each page's index equals its list position, which onPageSelected relies on when
        // comparing it with the loop index and with size - 1.
        this.pages.add(new TutorialPage(this, 0, R.string.app_name, R.string.tutorial_message_1, AsusDeviceUtils.checkVzwSku() ? R.drawable.asus_tutorial_pic1_for_verizon : R.drawable.asus_tutorial_pic1, R.id.indicator_page1));
        this.pages.add(new TutorialPage(this, 1, R.string.tutorial_title_2, R.string.tutorial_message_2, R.drawable.asus_tutorial_pic2, R.id.indicator_page2));
        // The list therefore has 3 pages normally and 2 when checkVzwSku() holds. The adapter's
        // count and the last-page check both follow this size.
        if (!AsusDeviceUtils.checkVzwSku()) {
            this.pages.add(new TutorialPage(this, 2, R.string.tutorial_title_3, R.string.tutorial_message_3, R.drawable.asus_tutorial_pic3, R.id.indicator_page3));
        }
        this.skipButton = findViewById(R.id.text_skip);
        this.skipButton.setOnClickListener(new SkipClickListener(this));
        this.verizonCheckBox = findViewById(R.id.verizon_checkbox);
        // The opt-out box shows only on Verizon SKUs that were not opened through a VIEW intent.
        this.verizonCheckBox.setVisibility(!AsusDeviceUtils.checkVzwSku() || TextUtils.equals(getIntent().getAction(), "android.intent.action.VIEW") ? View.GONE : View.VISIBLE);
        ViewPager viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(new TutorialPagerAdapter(this, getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(this);
        // Called directly so that the first page's indicator and label are set without waiting for
        // a page change.
        onPageSelected(0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // position must be a valid index into pages; the adapter's count comes from the same list.
        TutorialPage page = this.pages.get(position);
        int size = this.pages.size();
        for (int index = 0; index < size; index++) {
            ImageView indicator = this.pages.get(index).indicator;
            boolean isCurrent = index == page.index;
            indicator.setEnabled(isCurrent);
            // Color 0 is fully transparent, so indicators other than the current one show no theme
            // tint.
            indicator.setColorFilter(isCurrent ? TaskUtils.getThemeColor(this) : 0);
        }
        // With 3 pages, index 2 shows done; with 2 pages, index 1 does. Every other page shows
        // skip.
        if (page.index == size - 1) {
            this.skipButton.setText(R.string.done);
            this.skipButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.asus_tutorial_done_n, 0);
            return;
        }
        this.skipButton.setText(R.string.skip);
        this.skipButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.asus_tutorial_skip_n, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes the activities below this one that share its affinity. When
        // the screen was opened by a VIEW intent, only this activity closes.
        if (!"android.intent.action.VIEW".equals(getIntent().getAction())) {
            finishAffinity();
        }
    }

    public final ArrayList<TutorialPage> getPages() {
        return this.pages;
    }
}
