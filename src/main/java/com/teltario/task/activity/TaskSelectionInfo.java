/*
 * Holds task-list filter fields, writes them to a Parcel, and turns them into a SQL selection
 * string with positional arguments. buildSelection reuses the builder and list fields and resets
 * them on each call, so the pair it returns reflects only the current field values.
 */
package com.teltario.task.activity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;

import com.teltario.task.utility.TaskUtils;

import java.util.ArrayList;
import java.util.List;

public class TaskSelectionInfo implements Parcelable {
    public long mAccountId = -1;
    public long mMailboxId = -1;
    /**
     * A value of 1 selects completed tasks and 0 selects the rest; any other value leaves
     * completion unfiltered.
     */
    public long mCompleted = 0;
    /**
     * A value of -1 means no type filter and -2 means any non-zero type; other values match
     * exactly, so the default 0 filters to type 0.
     */
    public int  mTaskType = 0;
    public int  mSortMode = -1;
    public String mSearchText = null;

    // selection query
    StringBuilder mSelectionBuilder = new StringBuilder();
    List<String>  mSelectionArgs = new ArrayList<String>();

    public static final Parcelable.Creator<TaskSelectionInfo> CREATOR = new TaskSelectionInfoCreator();

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Six fields are written in this fixed order, and reading them back must follow the same
        // order. The selection builder and arguments are not parcelled because buildSelection
        // regenerates them.
        dest.writeLong(mAccountId);
        dest.writeLong(mMailboxId);
        dest.writeLong(mCompleted);
        dest.writeInt(mTaskType);
        dest.writeInt(mSortMode);
        dest.writeString(mSearchText);
    }

    /**
     * Build the selection string and arguments for this object.
     *
     * @return A Pair of the newly built selection String and argument array; each is null
     *         when empty
     */
    public final Pair<String, String[]> buildSelection() {
        // Clearing first stops clauses from piling up when the same instance is built again.
        mSelectionBuilder.setLength(0);
        mSelectionArgs.clear();

        if (1L == mCompleted) {
            appendClause("completed=1");
        } else if (0L == mCompleted) {
            appendClause("completed!=1");
        }

        // An id of zero or less means no account filter.
        if (mAccountId > 0) {
            appendClause("account_id=?");
            mSelectionArgs.add(String.valueOf(mAccountId));
        }

        if (mMailboxId > 0) {
            // For mailbox ids that TaskUtils classifies as local or second account type, the
            // clause matches mailbox 1 or 2 together, whatever mMailboxId itself is.
            if (TaskUtils.isLocalOrSecondAccountType(mMailboxId)) {
                appendClause("(mailbox_id=? OR mailbox_id=?)");
                mSelectionArgs.add("1");
                mSelectionArgs.add("2");
            } else {
                appendClause("mailbox_id=?");
                mSelectionArgs.add(String.valueOf(mMailboxId));
            }
        }

        if (-1 != mTaskType) {
            if (mTaskType == -2) {
                appendClause("task_type!=0");
            } else {
                appendClause("task_type=?");
                mSelectionArgs.add(String.valueOf(mTaskType));
            }
        }

        if (!TextUtils.isEmpty(mSearchText)) {
            // Simple search of the title, subtitle & description
            final String clause = "(title LIKE ? OR subtitle LIKE ? OR description LIKE ?)";
            appendClause(clause);
            // The search term is the same in each case:
            final String matchWith = "%" + mSearchText + "%";
            mSelectionArgs.add(matchWith); // Title
            mSelectionArgs.add(matchWith); // Subtitle
            mSelectionArgs.add(matchWith); // Description
        }

        // With defaults except mAccountId 5, the result is "completed!=1 AND account_id=? AND
        // task_type=?" with ["5","0"]. Both parts come back null only when no clause was added.
        final String selectionString = mSelectionBuilder.length() == 0 ? null : mSelectionBuilder.toString();
        final String[] argsArray = !mSelectionArgs.isEmpty() ? mSelectionArgs.toArray(new String[mSelectionArgs.size()]) : null;
        return Pair.create(selectionString, argsArray);
    }

    /**
     * Clauses are joined with AND and no parentheses are added, so multi-part clauses must bring
     * their own, as the mailbox and search clauses do.
     */
    private void appendClause(final String clause) {
        if (mSelectionBuilder.length() != 0) {
            mSelectionBuilder.append(" AND ");
        }
        mSelectionBuilder.append(clause);
    }
}
