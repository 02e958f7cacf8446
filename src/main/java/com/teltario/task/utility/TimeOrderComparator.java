/*
 * Orders task entries by due date, latest first unless built with ascending true; equal dates
 * compare as 0.
 */
package com.teltario.task.utility;

import java.util.Comparator;

public final class TimeOrderComparator implements Comparator<TaskItemEntry> {
    private boolean ascending = false;

    @Override
    public final int compare(TaskItemEntry lhs, TaskItemEntry rhs) {
        if (lhs.getDueDate() == rhs.getDueDate()) {
            return 0;
        }
        // Comparing, not subtracting, keeps long dates from overflowing the int result; e.g. due
        // dates 100 and 200 give -1, or 1 when descending.
        int result = lhs.getDueDate() > rhs.getDueDate() ? 1 : -1;
        return this.ascending ? result : -result;
    }

    public TimeOrderComparator(boolean ascending) {
        this.ascending = ascending;
    }
}
