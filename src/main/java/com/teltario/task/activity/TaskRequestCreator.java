/*
 * Rebuilds a TaskRequest from a parcel by reading its fields in a fixed order: valid flag, action
 * code, search flag, query, two Uris and alert id. The writing side must use the same order and
 * types, with booleans stored as ints.
 */
package com.teltario.task.activity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

final class TaskRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        // Both Uris are unparcelled with this class's loader.
        final ClassLoader classLoader = this.getClass().getClassLoader();
        final TaskRequest taskRequest = new TaskRequest();
        taskRequest.valid = source.readInt() != 0;
        taskRequest.actionCode = source.readInt();
        taskRequest.searchMode = source.readInt() != 0;
        taskRequest.queryString = source.readString();
        taskRequest.taskUri = (Uri) source.readParcelable(classLoader);
        taskRequest.selectedFolderUri = (Uri) source.readParcelable(classLoader);
        taskRequest.alertId = source.readLong();
        return taskRequest;
    }

    @Override
    public final Object[] newArray(int size) {
        return new TaskRequest[size];
    }
}
