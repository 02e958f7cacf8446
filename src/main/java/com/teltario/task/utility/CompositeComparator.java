/*
 * Orders task entries by a chain of comparators, asking each in turn and returning the first
 * non-zero answer, so later comparators only break ties left by earlier ones.
 */
package com.teltario.task.utility;

import java.util.Comparator;

public final class CompositeComparator implements Comparator<TaskItemEntry> {
    private Comparator<TaskItemEntry>[] comparators = null;

    @Override
    public final int compare(TaskItemEntry lhs, TaskItemEntry rhs) {
        // With an empty array the loop never runs and every pair compares as 0; when all
        // comparators tie, the last result, 0, is returned.
        int result = 0;
        for (Comparator<TaskItemEntry> comparator : this.comparators) {
            result = comparator.compare(lhs, rhs);
            if (result != 0) {
                return result;
            }
        }
        return result;
    }

    @SafeVarargs
    public CompositeComparator(Comparator<TaskItemEntry>... comparators) {
        this.comparators = comparators;
    }
}
