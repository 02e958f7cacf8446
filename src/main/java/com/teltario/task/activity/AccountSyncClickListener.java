/*
 * Handles a tap on an account row for the "com.teltario.task" sync authority. With the device-wide
 * auto-sync switch on, it toggles this account's automatic sync; otherwise it requests a one-off
 * sync.
 */
package com.teltario.task.activity;

import android.accounts.Account;
import android.content.ContentResolver;
import android.os.Bundle;
import android.view.View;

final class AccountSyncClickListener implements View.OnClickListener {

    final SyncAccountItemView owner;
    final Account account;

    AccountSyncClickListener(SyncAccountItemView view, Account account) {
        super();
        this.owner   = view;
        this.account = account;
    }

    @Override
    public final void onClick(View v) {
        // With master sync on, the tap flips this account's per-authority auto-sync flag, so
        // enabled becomes disabled and disabled becomes enabled.
        if (ContentResolver.getMasterSyncAutomatically()) {
            boolean isEnabled = ContentResolver.getSyncAutomatically(account, "com.teltario.task");
            ContentResolver.setSyncAutomatically(account, "com.teltario.task", !isEnabled);
        } else {
            // With master sync off, no flag is toggled; a sync is requested only when none is
            // already active for this account.
            if (!ContentResolver.isSyncActive(account, "com.teltario.task")) {
                Bundle bundle = new Bundle();
                // The manual and expedited extras ask the sync manager to run this request right
                // away.
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                ContentResolver.requestSync(account, "com.teltario.task", bundle);
            }
        }
    }

}
