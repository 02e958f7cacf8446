/*
 * Handles a tap in the overflow popup. The clicked position picks an OverflowMenu from the
 * controller's list, that item's highlight flag is cleared, and the item's action runs. REFRESH
 * and SORTING act on the controller directly, while ACCOUNT and ZENFAMILY start other screens.
 * USERVOICE, SETTINGS and TUTORIAL run their runnables off the UI thread through
 * AsyncTask.execute. SORTING, ACCOUNT and ZENFAMILY taps also send analytics events.
 */
package com.teltario.task.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.utility.FeatureHighlightManager;
import com.teltario.task.utility.TaskUtils;

final class OverflowItemClickListener implements AdapterView.OnItemClickListener {
    final TaskActivityController controller;

    OverflowItemClickListener(TaskActivityController controller) {
        this.controller = controller;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // position must index overflowMenuItems in the order the popup shows, which
        // onCreateOptionsMenu sorts.
        final OverflowMenu menu = controller.overflowMenuItems.get(position);
        // The highlight flag for the tapped item's name is cleared whatever the item is.
        FeatureHighlightManager.setMenuHighlight(controller.activity, menu.getName(), false);

        switch(menu) {
            case REFRESH:
                // onRefresh starts a sync only when none is showing.
                controller.onRefresh();
                break;

            case SORTING: {
                final SortDialogFragment sortDialog = SortDialogFragment.newInstance();
                sortDialog.setListener(controller.sortListener);
                sortDialog.show(controller.fragmentManager, TaskActivityController.SORT_DIALOG_FRAGMENT_TAG);

                // The event label is the current tab tag when tabs are visible, else normal_tab,
                // the tag of tab 0.
                TrackerManager.sendEvent(
                        controller.activity,
                        TrackerManager.TrackerName.TRACKER_SORTING,
                        "sorting behavior",
                        "pop up sorting (every click)",
                        controller.isTabWidgetVisible() ?
                                controller.tabHost.getCurrentTabTag() :
                                "normal_tab",
                        Long.valueOf(0));
                }
                break;
                
            case ACCOUNT:
                controller.activity.startActivity(
                        new Intent(controller.activity, SelectSyncedMultiAccountActivity.class));
                TrackerManager.sendEvent(
                        controller.activity,
                        TrackerManager.TrackerName.TRACKER_MANAGE_ACCOUNT,
                        "manage account",
                        "view account",
                        "no label", Long.valueOf(0));
                break;

            case USERVOICE:
                AsyncTask.execute(new LaunchUserVoiceRunnable(controller));
                break;

            case ZENFAMILY:
                TrackerManager.sendEvent(
                        controller.activity,
                        TrackerManager.TrackerName.TRACKER_ZEN_UI_FAMILY,
                        "zen UI family click",
                        "click from menu",
                        "no label",
                        Long.valueOf(0));
                TaskUtils.launchZenUiFamily(controller.activity);
                break;

            case SETTINGS:
                AsyncTask.execute(new OpenSettingsRunnable(controller));
                break;

            case TUTORIAL:
                AsyncTask.execute(new OpenTutorialRunnable(controller));
                break;
                
            default:
                break;
        }

        // Every branch, including unknown items, ends with the popup dismissed.
        controller.overflowPopup.dismiss();
    }
}
