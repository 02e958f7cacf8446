/*
 * Holds one tutorial page's title, message and image resource ids, its position, and its indicator
 * view from the owning activity's layout. TutorialActivity uses the index and indicator for
 * highlighting and the last-page check, and TutorialPageFragment renders the resources.
 */
package com.teltario.task.tutorial;

import android.view.View;
import android.widget.ImageView;

public final class TutorialPage {
    final TutorialActivity activity;
    public final int imageRes;
    public final int index;
    public final ImageView indicator;
    public final int indicatorId;
    public final int messageRes;
    public final int titleRes;

    TutorialPage(TutorialActivity tutorialActivity, int index, int titleRes, int messageRes, int imageRes, int indicatorId) {
        this.activity = tutorialActivity;
        this.index = index;
        this.titleRes = titleRes;
        this.messageRes = messageRes;
        this.imageRes = imageRes;
        this.indicatorId = indicatorId;
        // Requires the activity's layout to be set already. The indicator is then made visible.
        this.indicator = this.activity.findViewById(indicatorId);
        this.indicator.setVisibility(View.VISIBLE);
    }
}
