/*
 * Rebuilds a TaskSelectionInfo from a parcel, reading three longs, two ints and a string in this
 * exact order, so the writing side must keep the same sequence; newArray supplies typed arrays.
 */
package com.teltario.task.activity;

import android.os.Parcel;
import android.os.Parcelable;

final class TaskSelectionInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        final TaskSelectionInfo taskSelectionInfo = new TaskSelectionInfo();
        taskSelectionInfo.mAccountId = source.readLong();
        taskSelectionInfo.mMailboxId = source.readLong();
        // mCompleted is stored as a long, so it is read with readLong rather than as a flag.
        taskSelectionInfo.mCompleted = source.readLong();
        taskSelectionInfo.mTaskType = source.readInt();
        taskSelectionInfo.mSortMode = source.readInt();
        taskSelectionInfo.mSearchText = source.readString();
        return taskSelectionInfo;
    }

    @Override
    public final Object[] newArray(int size) {
        return new TaskSelectionInfo[size];
    }
}
