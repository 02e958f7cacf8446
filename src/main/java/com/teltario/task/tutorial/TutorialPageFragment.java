/*
 * Renders one tutorial page. It reads the position passed under "tutorial_page" by
 * TutorialPagerAdapter, fetches that TutorialPage from the host activity's list, and inflates
 * tutorial_image with its picture, theme-colored title and message. The host must be a
 * TutorialActivity whose pages are already built.
 */
package com.teltario.task.tutorial;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.task.R;
import com.teltario.task.utility.TaskUtils;

import java.util.ArrayList;

public final class TutorialPageFragment extends Fragment {
    ArrayList<TutorialPage> pages;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast fails under any other host activity. The list is built in
        // TutorialActivity.onCreate before the adapter is attached.
        this.pages = ((TutorialActivity) getActivity()).getPages();
        // A missing argument falls back to the first page.
        TutorialPage tutorialPage = this.pages.get(getArguments().getInt("tutorial_page", 0));
        View tutorialImageLayout = inflater.inflate(R.layout.tutorial_image, container, false);
        ((ImageView) tutorialImageLayout.findViewById(R.id.tutorial_image)).setImageResource(tutorialPage.imageRes);
        // The do-it-later icon appears only on the first page.
        tutorialImageLayout.findViewById(R.id.doitlater_icon).setVisibility(tutorialPage.index == 0 ? View.VISIBLE : View.GONE);
        TextView title = tutorialImageLayout.findViewById(R.id.tutorial_title);
        title.setTextColor(TaskUtils.getThemeColor(getActivity()));
        title.setText(tutorialPage.titleRes);
        ((TextView) tutorialImageLayout.findViewById(R.id.tutorial_message)).setText(getString(tutorialPage.messageRes));
        return tutorialImageLayout;
    }
}
