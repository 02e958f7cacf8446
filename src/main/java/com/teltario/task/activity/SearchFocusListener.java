/*
 * Listens to focus changes on the search view's query text. It logs each change and mirrors it
 * onto the SearchView, requesting focus when gained and clearing it when lost.
 */
package com.teltario.task.activity;

import android.view.View;

import com.teltario.task.utility.TaskLog;

final class SearchFocusListener implements View.OnFocusChangeListener {
    final TaskActivityController controller;

    SearchFocusListener(TaskActivityController controller) {
        this.controller = controller;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        TaskLog.debug(TaskActivityController.TAG, "focus changed " + hasFocus);

        if (hasFocus) {
            controller.mSearchView.requestFocus();
        } else {
            controller.mSearchView.clearFocus();
        }
    }
}
