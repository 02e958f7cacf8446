/*
 * Holds one local task-list row: the SyncItem sync fields plus the owning account id, built only
 * through fromCursor from the current cursor row.
 */
package com.teltario.task.model;

import android.database.Cursor;

public final class LocalTaskList extends SyncItem
{

    private final Long accountId;

    private LocalTaskList(int id, String remoteId, String etag, String title, long syncTime, int dirty, int deleted, long accountId)
    {
        super(id, remoteId, etag, title, syncTime, dirty, deleted);
        this.accountId = Long.valueOf(accountId);
    }

    /**
     * The list title is read from mailbox_displayname, and account_id is read as a long and boxed.
     * The method returns null only for a null cursor.
     */
    public static LocalTaskList fromCursor(Cursor cursor)
    {
        if(cursor == null)
            return null;
        else
            return new LocalTaskList(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("sync_id")), cursor.getString(cursor.getColumnIndex("sync_key")), cursor.getString(cursor.getColumnIndex("mailbox_displayname")), cursor.getLong(cursor.getColumnIndex("sync_time")), cursor.getInt(cursor.getColumnIndex("dirty")), cursor.getInt(cursor.getColumnIndex("deleted")), cursor.getLong(cursor.getColumnIndex("account_id")));
    }

    public final Long getAccountId()
    {
        return accountId;
    }
}
