/*
 * Rebuilds a TaskItemEntry from a Parcel. It reads fields in exactly the order
 * TaskItemEntry.writeToParcel writes them, using the package-private no-arg constructor and direct
 * field access. A mismatch in order or type would shift every later value.
 */
package com.teltario.task.utility;

import android.os.Parcel;
import android.os.Parcelable;

final class TaskItemEntryCreator implements Parcelable.Creator<TaskItemEntry> {
    TaskItemEntryCreator() {
    }

    @Override
    public final TaskItemEntry[] newArray(int size) {
        return new TaskItemEntry[size];
    }

    @Override
    public final TaskItemEntry createFromParcel(Parcel source) {
        // Fields not read below, such as accountColor, keep their initial values.
        TaskItemEntry entry = new TaskItemEntry();
        entry.mId = source.readLong();
        // Any nonzero int restores true, matching the 1 written for a checked entry.
        entry.checked = source.readInt() != 0;
        entry.mTitle = source.readString();
        entry.mSubtitle = source.readString();
        entry.mDescription = source.readString();
        entry.dateCompleted = source.readLong();
        entry.dueDate = source.readLong();
        entry.reminderTimeMillis = source.readLong();
        entry.mImportance = source.readInt();
        entry.accountType = source.readString();
        entry.mLaterPackageName = source.readString();
        entry.mLaterCallback = source.readString();
        entry.mLaterTime = source.readLong();
        entry.mTaskType = source.readInt();
        entry.mLaterData1 = source.readString();
        entry.mRrule = source.readString();
        entry.startDate = source.readLong();
        entry.recurrenceDueDate = source.readLong();
        return entry;
    }
}
