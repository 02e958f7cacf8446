/*
 * Holds the fields shared by local task and task-list rows: local id, remote id, etag, title, sync
 * time and the dirty and deleted flags. Every field is final and set once by the constructor, and
 * the getters return boxed or boolean views of them.
 */
package com.teltario.task.model;

public abstract class SyncItem
{

    private final String etag;
    private final int mId;
    private final String mTitle;
    private final String remoteId;
    private final long syncTime;
    private final int dirty;
    private final int deleted;

    /**
     * The constructor is package-private, so only classes in this package can extend SyncItem.
     */
    SyncItem(int id, String remoteId, String etag, String title, long syncTime, int dirty, int deleted)
    {
        this.mId = id;
        this.remoteId = remoteId;
        this.etag = etag;
        this.mTitle = title;
        this.syncTime = syncTime;
        this.dirty = dirty;
        this.deleted = deleted;
    }

    public final String getRemoteId()
    {
        return remoteId;
    }

    public final String getETag()
    {
        return etag;
    }

    public final Long getSyncTime()
    {
        return Long.valueOf(syncTime);
    }

    public final Integer getLocalId()
    {
        return Integer.valueOf(mId);
    }

    public final String getTitle()
    {
        return mTitle;
    }

    /**
     * Any positive stored value counts as dirty; zero or a negative value counts as clean.
     */
    public final boolean isDirty()
    {
        return dirty > 0;
    }

    public final boolean isDeleted()
    {
        return deleted > 0;
    }
}
