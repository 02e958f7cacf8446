/*
 * Plain holder of one task's fields, which TaskRowMapper fills and reads. It is Serializable so it
 * can be written to a Bundle, and Cloneable so the editor can take a snapshot.
 */
package com.teltario.task.edit;

import java.io.Serializable;

/**
 * The editable values of one task row. The screen keeps two copies, the current one and the one
 * last loaded or saved, to tell whether anything changed.
 */
final class TaskModel implements Serializable, Cloneable {
    String mTitle;
    String mSubtitle;
    String mDescription;
    String mDueDayMillis;
    String mReminderTimeMillis;
    String mStartDay;
    String mLaterPackageName;
    String mLaterData1;
    String mLaterCallback;
    String mRrule;
    byte[] mImage;
    long mMailboxId;
    long mAccountId;
    long mLaterTime;
    int mTaskType;
    int mImportance;
    int mRecurrence;

    /**
     * A shallow copy, so both copies share the same mImage array; the Strings are immutable, so
     * sharing them does not matter.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
