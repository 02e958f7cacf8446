/*
 * Holds one task row as shown on a card and carries it between components as a Parcelable.
 * TaskCardLoader builds entries through the full constructor, while CREATOR starts from the
 * no-argument constructor and fills fields straight from a parcel. writeToParcel and
 * createFromParcel must keep the same field order and types, since a parcel stores no field names.
 */
package com.teltario.task.utility;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskCardEntry implements Parcelable{
    private long mId;
    private String mTitle; // title
    private String mSubtitle; // subtitle
    private String mDescription; // description
    private boolean mChecked; // completed
    /**
     * The three timestamps are in milliseconds; entries built by TaskCardLoader hold -1 when the
     * source column is empty.
     */
    private long mReminderMillis; // info_reminder_time_millis
    private long mDueMillis; // due_date
    private long mDoneMillis; // date_completed
    private int mImportance; // importance
    private String mAccountType; // account_type
    private int mAccountColor; // account_color
    /**
     * Raw image bytes as given, possibly null; the array is stored by reference.
     */
    private byte[] mImage; // image
    private String mLaterPackageName;
    private String mLaterCallback;
    /**
     * Also -1 for entries built by TaskCardLoader when the column is empty.
     */
    private long mLaterTime;
    private int mTaskType; // task_type
    private String mLaterData1;

    /**
     * Timestamps are passed here as reminder, due, done, but the parcel carries them as done, due,
     * reminder, so the two orders must not be confused.
     */
    public TaskCardEntry(long id, String title, String subtitle,
            String description, boolean checked, long reminderMillis,
            long dueMillis, long doneMillis, int importance,
            String accountType, int accountColor, byte[] image,
            String laterPackageName, String laterCallback, long laterTime, int taskType, String laterData1) {
        mId = id;
        mTitle = title;
        mSubtitle = subtitle;
        mDescription = description;
        mChecked = checked;
        mReminderMillis = reminderMillis;
        mDueMillis = dueMillis;
        mDoneMillis = doneMillis;
        mImportance = importance;
        mAccountType = accountType;
        mAccountColor = accountColor;
        mImage = image;
        mLaterPackageName = laterPackageName;
        mLaterCallback = laterCallback;
        mLaterTime = laterTime;
        mTaskType = taskType;
        mLaterData1 = laterData1;
    }

    public long getId() {
        return mId;
    }

    /**
     * setChecked and setTaskImportance are the only mutators, and they change only this instance.
     */
    public void setChecked(boolean isChecked) {
        mChecked = isChecked;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public String getTaskTitle() {
        return mTitle;
    }

    public String getTaskSubtitle() {
        return mSubtitle;
    }

    public String getTaskDescription() {
        return mDescription;
    }

    public long getTaskDue() {
        return mDueMillis;
    }

    public void setTaskImportance(int importance) {
        mImportance = importance;
    }

    public int getTaskImportance() {
        return mImportance;
    }

    public int getAccountColor() {
        return mAccountColor;
    }

    /**
     * Returns the stored array itself, so changes made by a caller show up in this entry.
     */
    public byte[] getImage() {
        return mImage;
    }

    public String getLaterPackageName() {
        return mLaterPackageName;
    }

    public String getLaterCallback() {
        return mLaterCallback;
    }

    public long getLaterTime() {
        return mLaterTime;
    }

    public int getTaskType() {
        return mTaskType;
    }

    public String getLaterData1() {
        return mLaterData1;
    }

    /**
     * Leaves every field at its default (0, false, null) until CREATOR reads the parcel into it.
     */
    public TaskCardEntry() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        // The boolean travels as 1 or 0 and is read back as != 0.
        dest.writeInt(mChecked ? 1 : 0);
        dest.writeString(mTitle);
        dest.writeString(mSubtitle);
        dest.writeString(mDescription);
        dest.writeLong(mDoneMillis);
        dest.writeLong(mDueMillis);
        dest.writeLong(mReminderMillis);
        dest.writeInt(mImportance);
        dest.writeString(mAccountType);
        dest.writeInt(mAccountColor);
        // Read back below with createByteArray, the matching call for writeByteArray.
        dest.writeByteArray(mImage);
        dest.writeString(mLaterPackageName);
        dest.writeString(mLaterCallback);
        dest.writeLong(mLaterTime);
        dest.writeInt(mTaskType);
        dest.writeString(mLaterData1);
    }

    /**
     * Parcelable requires this static CREATOR to rebuild entries from a parcel.
     */
    public static Creator<TaskCardEntry> CREATOR = new Creator<TaskCardEntry>() {

        @Override
        public TaskCardEntry[] newArray(int size) {
            return new TaskCardEntry[size];
        }

        @Override
        public TaskCardEntry createFromParcel(Parcel source) {
            // Reads in exactly the order writeToParcel writes; reordering either side shifts every
            // later field.
            TaskCardEntry taskcardEntry = new TaskCardEntry();
            taskcardEntry.mId = source.readLong();
            taskcardEntry.mChecked = source.readInt() != 0;
            taskcardEntry.mTitle = source.readString();
            taskcardEntry.mSubtitle = source.readString();
            taskcardEntry.mDescription = source.readString();
            taskcardEntry.mDoneMillis = source.readLong();
            taskcardEntry.mDueMillis = source.readLong();
            taskcardEntry.mReminderMillis = source.readLong();
            taskcardEntry.mImportance = source.readInt();
            taskcardEntry.mAccountType = source.readString();
            taskcardEntry.mAccountColor = source.readInt();
            taskcardEntry.mImage = source.createByteArray();
            taskcardEntry.mLaterPackageName = source.readString();
            taskcardEntry.mLaterCallback = source.readString();
            taskcardEntry.mLaterTime = source.readLong();
            taskcardEntry.mTaskType = source.readInt();
            taskcardEntry.mLaterData1 = source.readString();
            return taskcardEntry;
        }

    };

}
