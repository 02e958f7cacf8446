/*
 * Shows a single-choice dialog of sort modes stored under the "task_sort_mode" preference, and
 * maps a mode number to the comparator that orders task entries. The dialog preselects the stored
 * mode and hands taps to SortModeClickListener, which saves the choice and notifies mListener. The
 * static helpers let list code build the matching comparator without opening the dialog.
 */
package com.teltario.task.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;

import com.teltario.task.R;
import com.teltario.task.utility.CompositeComparator;
import com.teltario.task.utility.IdComparator;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.SortOrderComparator;
import com.teltario.task.utility.TaskItemComparator;
import com.teltario.task.utility.TaskItemEntry;
import com.teltario.task.utility.TaskUtils;
import com.teltario.task.utility.TimeOrderComparator;

import java.util.Comparator;
import java.util.List;

public final class SortDialogFragment extends DialogFragment {

    /** the listener to use when sort mode is changed. */
    OnSortModeChangedListener mListener;

    /**
     * Shared tie-breaker, applied after whichever primary comparator a mode selects.
     */
    private static final Comparator<TaskItemEntry> mDefaultComparator = new IdComparator(false);

    /** @return a new instance of {@link SortDialogFragment}. */
    public static SortDialogFragment newInstance() {
        return new SortDialogFragment();
    }

    /** @param listener the listener to use when sort mode is changed. */
    public final void setListener(OnSortModeChangedListener listener) {
        this.mListener = listener;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // Mode values sit at the same indexes as the labels in R.array.sort_mode_labels, since the
        // dialog index is later mapped back through this list.
        final List<Integer> modes = TaskUtils.getIntList(getResources(), R.array.sort_mode_values);

        int currentMode = PreferenceHelper.getInt(activity, "task_sort_mode", 0);
        // A stored value missing from the array falls back to mode 0. If 0 is missing too, indexOf
        // returns -1 and no item is preselected.
        if (!modes.contains(currentMode)) {
            currentMode = 0;
        }

        final int currentModeIndex = modes.indexOf(currentMode);

        // The click listener gets the preselected index so a tap on the current mode changes
        // nothing; Cancel only closes the dialog.
        return new AlertDialog.Builder(activity)
            .setTitle(R.string.sort_by_label)
            .setSingleChoiceItems(
                R.array.sort_mode_labels,
                currentModeIndex,
                new SortModeClickListener(this, currentModeIndex, modes, activity))
            .setNegativeButton(android.R.string.cancel, null)
            .create();
    }

    /**
     * Reads the stored mode, defaulting to 0, and builds its composite comparator.
     */
    public static Comparator<TaskItemEntry> getComparator(Context context) {
        int mode = PreferenceHelper.getInt(context, "task_sort_mode", 0);
        return comparatorForMode(mode);
    }

    /**
     * Modes 1 to 4 pick time-order or task-item comparators with the flag false or true, while 0
     * and any unknown value use the sort-order comparator. For example, mode 2 gives
     * TimeOrderComparator(true), with IdComparator(false) breaking ties.
     */
    public static Comparator<TaskItemEntry> comparatorForMode(int mode) {
        Comparator<TaskItemEntry> comparator;
        switch (mode) {
            case 1: {
                comparator = new TimeOrderComparator(false);
                break;
            }

            case 2: {
                comparator = new TimeOrderComparator(true);
                break;
            }

            case 3: {
                comparator = new TaskItemComparator(true);
                break;
            }

            case 4: {
                comparator = new TaskItemComparator(false);
                break;
            }

            default: {
                comparator = new SortOrderComparator(false);
                break;
            }
        }
        // always use mDefaultComparator for second sort
        return new CompositeComparator(comparator, mDefaultComparator);
    }

    /**
     * Returns the raw stored value without the membership check in onCreateDialog, so the value
     * may not appear in the resource array.
     */
    public static int getSortMode(Context context) {
        return PreferenceHelper.getInt(context, "task_sort_mode", 0);
    }
}
