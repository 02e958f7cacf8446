/*
 * Holds one task row as read through PROJECTION, or a bare entry made by id or as a placeholder,
 * marked by task type -2 or -3. Numeric fields start at -1 and strings at null to mean unset. Time
 * columns arrive as strings and parseMillis turns them into millis. writeToParcel defines the
 * parcel layout, and TaskItemEntryCreator.createFromParcel must read it in the same order.
 */
package com.teltario.task.utility;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class TaskItemEntry implements Parcelable {
    /**
     * The cursor constructor reads by position 0 to 18, so any query feeding it must use exactly
     * this column order.
     */
    public static final String[] PROJECTION = new String[]{"_id", "title", "subtitle", "description", "completed", "info_reminder_time_millis", "due_date", "date_completed", "importance", "account_type", "account_color", "later_package_name", "later_callback", "later_time", "task_type", "later_data1", "rrule", "start_date", "recurrence_due_date"};
    /**
     * CREATOR rebuilds entries by reading the field order that writeToParcel writes.
     */
    public static final Creator<TaskItemEntry> CREATOR = new TaskItemEntryCreator();
    /**
     * -1 marks an unset color. writeToParcel does not write this field, so an entry rebuilt from a
     * parcel always has -1 here.
     */
    private int accountColor = -1;
    String accountType;
    boolean checked = false;
    long dateCompleted = -1;
    String mDescription = null;
    long dueDate = -1;
    long mId = -1;
    int mImportance = -1;
    String mLaterCallback = null;
    String mLaterData1 = null;
    String mLaterPackageName = null;
    long mLaterTime = -1;
    String mRrule = null;
    String mSubtitle = null;
    int mTaskType = -1;
    String mTitle = null;
    long recurrenceDueDate = -1;
    long reminderTimeMillis = -1;
    long startDate = -1;

    private TaskItemEntry(Cursor cursor) {
        // Positions follow PROJECTION: for example, 5 is info_reminder_time_millis and 18 is
        // recurrence_due_date.
        this.mId = cursor.getLong(0);
        this.mTitle = cursor.getString(1);
        this.mSubtitle = cursor.getString(2);
        this.mDescription = cursor.getString(3);
        boolean completed = true;
        // Only a completed value of exactly 1 checks the entry; 0, 2 or any other value leaves it
        // unchecked.
        if (cursor.getInt(4) != 1) {
            completed = false;
        }
        this.checked = completed;
        // Empty or null strings give -1. A non-numeric string makes parseLong throw
        // NumberFormatException and aborts construction.
        this.reminderTimeMillis = parseMillis(cursor.getString(5));
        this.dueDate = parseMillis(cursor.getString(6));
        this.dateCompleted = parseMillis(cursor.getString(7));
        this.mImportance = cursor.getInt(8);
        this.accountType = cursor.getString(9);
        this.accountColor = cursor.getInt(10);
        this.mLaterPackageName = cursor.getString(11);
        this.mLaterCallback = cursor.getString(12);
        this.mLaterTime = parseMillis(cursor.getString(13));
        this.mTaskType = cursor.getInt(14);
        this.mLaterData1 = cursor.getString(15);
        this.mRrule = cursor.getString(16);
        this.startDate = parseMillis(cursor.getString(17));
        this.recurrenceDueDate = parseMillis(cursor.getString(18));
    }

    TaskItemEntry() {
    }

    /**
     * Only the id is set and the task type is -2. Every other field keeps its default.
     */
    private TaskItemEntry(long taskId, int taskType) {
        this.mId = taskId;
        this.mTaskType = -2;
    }

    /**
     * The task type is -3 and the id stays -1. createPlaceholder uses this to mark a placeholder
     * entry.
     */
    private TaskItemEntry(int taskType) {
        this.mTaskType = -3;
    }

    public static TaskItemEntry createPlaceholder() {
        return new TaskItemEntry(-3);
    }

    public static TaskItemEntry ofId(long taskId) {
        return new TaskItemEntry(taskId, -2);
    }

    public static TaskItemEntry fromCursor(Cursor cursor) {
        // A null cursor gives an entry with every field at its default. A non-null cursor must
        // already be positioned on a row.
        return cursor == null ? new TaskItemEntry() : new TaskItemEntry(cursor);
    }

    public final long getId() {
        return this.mId;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final String getTitle() {
        return this.mTitle;
    }

    public final String getSubtitle() {
        return this.mSubtitle;
    }

    public final String getDescription() {
        return this.mDescription;
    }

    public final long getReminderTimeMillis() {
        return this.reminderTimeMillis;
    }

    public final long getDueDate() {
        return this.dueDate;
    }

    public final void setImportance(int importance) {
        this.mImportance = importance;
    }

    public final int getImportance() {
        return this.mImportance;
    }

    public final String getAccountType() {
        return this.accountType;
    }

    public final int getAccountColor() {
        return this.accountColor;
    }

    public final String getLaterPackageName() {
        return this.mLaterPackageName;
    }

    public final String getLaterCallback() {
        return this.mLaterCallback;
    }

    public final long getLaterTime() {
        return this.mLaterTime;
    }

    public final int getTaskType() {
        return this.mTaskType;
    }

    public final String getRrule() {
        return this.mRrule;
    }

    public final long getStartDate() {
        return this.startDate;
    }

    public final long getRecurrenceDueDate() {
        return this.recurrenceDueDate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the parcel layout. TaskItemEntryCreator reads fields in the same
        // sequence, so adding or moving a field means changing both at the same place.
        dest.writeLong(this.mId);
        // The boolean travels as 1 or 0.
        dest.writeInt(this.checked ? 1 : 0);
        dest.writeString(this.mTitle);
        dest.writeString(this.mSubtitle);
        dest.writeString(this.mDescription);
        dest.writeLong(this.dateCompleted);
        dest.writeLong(this.dueDate);
        dest.writeLong(this.reminderTimeMillis);
        dest.writeInt(this.mImportance);
        dest.writeString(this.accountType);
        dest.writeString(this.mLaterPackageName);
        dest.writeString(this.mLaterCallback);
        dest.writeLong(this.mLaterTime);
        dest.writeInt(this.mTaskType);
        dest.writeString(this.mLaterData1);
        dest.writeString(this.mRrule);
        dest.writeLong(this.startDate);
        dest.writeLong(this.recurrenceDueDate);
    }

    private static long parseMillis(String toBeParsed) {
        // For example, "42" gives 42, and null or "" gives -1, the unset marker used by the time
        // fields.
        return TextUtils.isEmpty(toBeParsed) ? -1 : Long.parseLong(toBeParsed);
    }
}
