/*
 * Parcelable record of a card view's selection: account, folder, filter, search query, Julian day
 * and task type, plus fields used for display. writeToParcel writes six fields in a fixed order,
 * and createFromParcel reads them back in that same order. Every other field takes its initializer
 * default after unparcelling.
 */
package com.teltario.task.cardview;

import android.os.Parcel;
import android.os.Parcelable;

public class CardSelectionInfo implements Parcelable {
    /**
     * These codes are for mType, whose default of 0 equals TYPE_ACCOUNT.
     */
    public static int TYPE_ACCOUNT = 0;
    public static int TYPE_FILTER = 1;
    public static int TYPE_FOLDER = 2;

    public long mAccountId;

    public String mAccountType = null;
    public String mAccountName = null;
    public int mAccountColor = 0;
    public long mFolderId;
    public long mFilterId;
    public String mFolderName = null;
    public boolean mIsHeader = false;
    public boolean mIsDeletable = false;
    public boolean mIsAddFolder = false;

    public int mType = 0;
    public int mIsVisible = 0;

    public boolean mIsSelected = false;

    public int mCounts = 0;
    public int mViewID = 0;
    /**
     * The value -1 is the default when no task type has been set.
     */
    public int mTaskType = -1;
    public String mQueryString = null;

    public int mJulianDay;


    /**
     * Used by CREATOR, which then fills the parcelled fields directly.
     */
    public CardSelectionInfo() {}

    public CardSelectionInfo(long accountId, long folderId, long filterId, String queryString, int julianDay) {
        updateCardSelectionInfo(accountId, folderId, filterId, queryString, julianDay);
    }

    /**
     * Only these five fields change; display fields and mTaskType keep their current values.
     */
    public void updateCardSelectionInfo(long accountId, long folderId, long filterId, String queryString, int julianDay) {
        this.mAccountId = accountId;
        this.mFolderId = folderId;
        this.mFilterId = filterId;
        this.mQueryString = queryString;
        this.mJulianDay = julianDay;
    }

    public long getAccountId() {
        return mAccountId;
    }

    public long getFolderId() {
        return mFolderId;
    }

    public String getQueryString() {
        return mQueryString;
    }

    public int getJulianDay() {
        return mJulianDay;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the wire format and must match the reads in
        // createFromParcel exactly.
        dest.writeLong(mAccountId);
        dest.writeLong(mFolderId);
        dest.writeLong(mFilterId);
        dest.writeString(mQueryString);
        dest.writeInt(mJulianDay);
        dest.writeInt(mTaskType);
    }

    public static Parcelable.Creator<CardSelectionInfo> CREATOR = new Parcelable.Creator<CardSelectionInfo>() {

        @Override
        public CardSelectionInfo[] newArray(int size) {
            return new CardSelectionInfo[size];
        }

        @Override
        public CardSelectionInfo createFromParcel(Parcel source) {
            // Fields not read below, such as mType and mIsSelected, keep their initializer
            // defaults of 0 and false.
            CardSelectionInfo csInfo = new CardSelectionInfo();

            csInfo.mAccountId = source.readLong();
            csInfo.mFolderId = source.readLong();
            csInfo.mFilterId = source.readLong();
            csInfo.mQueryString = source.readString();
            csInfo.mJulianDay = source.readInt();
            csInfo.mTaskType = source.readInt();

            return csInfo;
        }
    };
}
