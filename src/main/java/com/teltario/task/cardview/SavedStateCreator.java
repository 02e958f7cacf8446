/*
 * Parcelable creator that rebuilds StaggeredGridView.SavedState from a parcel and allocates typed
 * arrays of it for the framework.
 */
package com.teltario.task.cardview;

import android.os.Parcel;
import android.os.Parcelable;

final class SavedStateCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new StaggeredGridView.SavedState(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new StaggeredGridView.SavedState[size];
    }
}
