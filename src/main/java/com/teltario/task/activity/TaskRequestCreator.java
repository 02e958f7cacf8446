package com.teltario.task.activity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

final class TaskRequestCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        // The Uri fields are read with this class's loader.
        final ClassLoader classLoader = this.getClass().getClassLoader();
        final TaskRequest taskRequest = new TaskRequest();
        // Fields must be read in the order they were written. Booleans are ints here, and nonzero
        // means true.
        taskRequest.mEnabled = source.readInt() != 0;
        taskRequest.mRequestCode = source.readInt();
        taskRequest.mFlag = source.readInt() != 0;
        taskRequest.mTitle = source.readString();
        taskRequest.mUri = (Uri) source.readParcelable(classLoader);
        taskRequest.mContentUri = (Uri) source.readParcelable(classLoader);
        taskRequest.mId = source.readLong();
        return taskRequest;
    }

    @Override
    public final Object[] newArray(int size) {
        return new TaskRequest[size];
    }
}
