/*
 * Pairs an account with an id and a color for the multi-account selection screen. It orders
 * accounts so that types passing the TaskUtils package check come first, then by type string, then
 * by name.
 */
package com.teltario.task.activity;

import android.accounts.Account;

import com.teltario.task.utility.TaskUtils;

final class TaskAccount implements Comparable {

    final SelectSyncedMultiAccountActivity mActivity;
    final Account account;
    /**
     * Both id and color hold -1 when built through the two-argument constructor.
     */
    final long id;
    final int color;

    @Override
    public final int compareTo(Object another) {
        TaskAccount other = (TaskAccount) another;
        if (this == another) {
            return 0;

        } else if (TaskUtils.isAsusPackage(this.account.type) != TaskUtils.isAsusPackage(other.account.type)) {
            // The built-in account sorts before every other type.
            return TaskUtils.isAsusPackage(this.account.type) ? -1 : 1;

        } else {
            // Within the same group, types compare lexicographically, and equal types fall back to
            // the account name. For example, type "x" with name "b" sorts after type "x" with name
            // "a".
            int ret = this.account.type.compareTo(other.account.type);
            if (ret == 0) {
                return this.account.name.compareTo(other.account.name);
            } else {
                return ret;
            }
        }
    }

    public TaskAccount(SelectSyncedMultiAccountActivity activity, Account account) {
        // Delegates with -1 for both id and color.
        this(activity, account, -1L, -1);
    }

    public TaskAccount(SelectSyncedMultiAccountActivity activity, Account account, long id, int color) {
        super();
        this.mActivity = activity;
        this.account   = account;
        this.id        = id;
        this.color     = color;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("TaskAccount ");
        sb.append("{").append(this.account.toString()).append(", ");
        sb.append("id=").append(this.id).append(", ");
        sb.append("color=").append(this.color);
        sb.append("}");
        return sb.toString();
    }
}
