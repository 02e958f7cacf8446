/*
 * Holds one request for the task screen, valid and with action code 10 by default, and writes it
 * to a Parcel; TaskRequestCreator supplies CREATOR for reading it back.
 */
package com.teltario.task.activity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class TaskRequest implements Parcelable {
    public static final Parcelable.Creator<TaskRequest> CREATOR;
    boolean valid;
    int actionCode;
    String queryString;
    boolean searchMode;
    Uri taskUri;
    Uri selectedFolderUri;
    long alertId;

    static {
        CREATOR = new TaskRequestCreator();
    }

    public TaskRequest() {
        this.valid = true;
        this.actionCode = 10;
    }

    public String toString()
    {
        return "{TaskRequest:mValid=" + valid
                + " mActionCode=" + actionCode
                + " mSearchMode=" + searchMode
                + " mQueryString=" + queryString
                + " mTaskUri=" + taskUri
                + " mSelectedFolderUri=" + selectedFolderUri
                + " mAlertId=" + alertId + "}";
    }

    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flag) {
        // Booleans are written as 1 or 0. The order here (valid, action code, search mode, query,
        // task Uri, folder Uri, alert id) is the order the reader has to follow.
        parcel.writeInt(valid ? 1 : 0);
        parcel.writeInt(actionCode);
        parcel.writeInt(searchMode ? 1 : 0);
        parcel.writeString(queryString);
        parcel.writeParcelable(taskUri, 0);
        parcel.writeParcelable(selectedFolderUri, 0);
        parcel.writeLong(alertId);
    }
}
