/*
 * Orders task entries by id, largest first unless built with ascending true; equal ids compare as
 * 0.
 */
package com.teltario.task.utility;

import java.util.Comparator;

public final class IdComparator implements Comparator<TaskItemEntry> {
    private boolean ascending = false;

    @Override
    public final int compare(TaskItemEntry lhs, TaskItemEntry rhs) {
        if (lhs.getId() == rhs.getId()) {
            return 0;
        }
        // Comparing rather than subtracting keeps long ids from overflowing the int result; e.g.
        // ids 5 and 3 give 1, or -1 when descending.
        int result = lhs.getId() > rhs.getId() ? 1 : -1;
        return this.ascending ? result : -result;
    }

    public IdComparator(boolean ascending) {
        this.ascending = ascending;
    }
}
