/*
 * Receives the mode picked in the sort dialog and applies it to the current tab's fragment only.
 * It then sends an analytics event labelled with the mode number. onTabChanged later applies the
 * mode from SortDialogFragment.getSortMode to whichever tab becomes current.
 */
package com.teltario.task.activity;

import com.teltario.task.analytic.TrackerManager;

final class SortSelectionListener implements OnSortModeChangedListener {
    final TaskActivityController controller;

    SortSelectionListener(TaskActivityController controller) {
        this.controller = controller;
    }

    @Override
    public final void onSortModeChanged(int mode) {
        controller.currentFragment.setSortMode(mode);

        TrackerManager.sendEvent(
                controller.activity,
                TrackerManager.TrackerName.TRACKER_SORTING,
                "sorting behavior",
                "selection of pop up sorting (every click)",
                String.valueOf(mode), Long.valueOf(0));
    }
}
