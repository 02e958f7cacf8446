/*
 * Holds one task row read from the local content provider, together with the sync fields it
 * inherits from SyncItem. The only way to build one is fromCursor, which maps the provider's
 * column names onto the fields. Both date columns come back as millisecond strings, or null when
 * the stored value is zero.
 */
package com.teltario.task.model;

import android.database.Cursor;

public final class LocalTask extends SyncItem
{

    private final int completed;
    private final String completedDate;
    private final String dueDate;
    private final int mailboxId;
    private final String notes;

    private LocalTask(int id, String remoteId, String etag, String title, long syncTime, int dirty, int deleted, 
            int mailboxId, String notes, int completed, String completedDate, String dueDate)
    {
        super(id, remoteId, etag, title, syncTime, dirty, deleted);
        this.mailboxId = mailboxId;
        this.notes = notes;
        this.completed = completed;
        this.completedDate = completedDate;
        this.dueDate = dueDate;
    }

    /**
     * Reads a millisecond column and returns it as a decimal string, with zero mapped to null. For
     * example, a stored 0 gives null and a stored 1500 gives "1500".
     */
    private static String readDateColumn(Cursor cursor, String columnName)
    {
        Long value = Long.valueOf(cursor.getLong(cursor.getColumnIndex(columnName)));
        if(value == null || value.longValue() == 0L)
            return null;
        else
            return String.valueOf(value);
    }

    /**
     * Reads the row the cursor is currently positioned on, so the caller must move the cursor
     * first. The provider's sync_id becomes remoteId, sync_key becomes etag, and description
     * becomes notes. Returns null only when the cursor itself is null.
     */
    public static LocalTask fromCursor(Cursor cursor)
    {
        if(cursor == null)
            return null;
        else
            return new LocalTask(cursor.getInt(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex("sync_id")), cursor.getString(cursor.getColumnIndex("sync_key")), cursor.getString(cursor.getColumnIndex("title")), cursor.getLong(cursor.getColumnIndex("sync_time")), cursor.getInt(cursor.getColumnIndex("dirty")), cursor.getInt(cursor.getColumnIndex("deleted")), cursor.getInt(cursor.getColumnIndex("mailbox_id")), cursor.getString(cursor.getColumnIndex("description")), cursor.getInt(cursor.getColumnIndex("completed")), readDateColumn(cursor, "date_completed"), readDateColumn(cursor, "due_date"));
    }

    public final String getCompletedDate()
    {
        return completedDate;
    }

    public final Integer getCompleted()
    {
        return Integer.valueOf(completed);
    }

    public final String getNotes()
    {
        return notes;
    }

    public final String getDueDate()
    {
        return dueDate;
    }
}
