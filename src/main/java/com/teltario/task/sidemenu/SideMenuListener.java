/*
 * Callbacks through which SideMenuFragment reports highlighted rows and visibility changes.
 */
package com.teltario.task.sidemenu;

public interface SideMenuListener {
    void onAccountSelected(long accountId, boolean saveExisting);

    void onFolderSelected(long accountId, long mailboxId, boolean saveExisting);

    void onSaveRequested();
}
