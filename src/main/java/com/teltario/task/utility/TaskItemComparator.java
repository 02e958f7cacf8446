package com.teltario.task.utility;

import java.text.Collator;
import java.util.Comparator;

/**
 * Orders entries by title using the default locale's collator; a missing title sorts as an empty
 * one. Descending order negates the result.
 */
public final class TaskItemComparator implements Comparator<TaskItemEntry> {
    private static final Collator collator = Collator.getInstance();
    private boolean ascending;

    @Override
    public final int compare(TaskItemEntry a, TaskItemEntry b) {
        int compare = collator.compare(a.getTitle() != null ? a.getTitle() : "",
                b.getTitle() != null ? b.getTitle() : "");
        if (this.ascending) {
            return compare;
        }
        return -compare;
    }

    public TaskItemComparator(boolean ascending) {
        this.ascending = ascending;
    }
}
