/*
 * Recreates FolderListFragment.LastFolderInfo objects from a Parcel, and creates arrays of them
 * for Parcelable.
 */
package com.teltario.task.folderlist;

import android.os.Parcel;
import android.os.Parcelable;

final class LastFolderInfoCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        FolderListFragment.LastFolderInfo lastFolderInfo = new FolderListFragment.LastFolderInfo();
        // Parcel reads go by position, so the order here must match the order in which the fields
        // were written: account id, folder id, then name.
        lastFolderInfo.mAccountId = source.readLong();
        lastFolderInfo.folderId = source.readLong();
        lastFolderInfo.folderName = source.readString();

        return lastFolderInfo;
    }

    @Override
    public final Object[] newArray(int size) {
        return new FolderListFragment.LastFolderInfo[size];
    }
}
