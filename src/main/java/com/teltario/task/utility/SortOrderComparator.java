/*
 * Orders task entries by importance, highest first unless built with ascending true; equal
 * importance compares as 0, letting a CompositeComparator fall through to its next key.
 */
package com.teltario.task.utility;

import java.util.Comparator;

public final class SortOrderComparator implements Comparator<TaskItemEntry> {
    private boolean mAscending = false;

    @Override
    public final int compare(TaskItemEntry lhs, TaskItemEntry rhs) {
        if (lhs.getImportance() == rhs.getImportance()) {
            return 0;
        }
        // E.g. importance 2 against 1 gives 1, negated to -1 when descending, so the 2 sorts
        // first.
        int val = lhs.getImportance() > rhs.getImportance() ? 1 : -1;
        return this.mAscending ? val : -val;
    }

    public SortOrderComparator(boolean ascending) {
        this.mAscending = ascending;
    }
}
