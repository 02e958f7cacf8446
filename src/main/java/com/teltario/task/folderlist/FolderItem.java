/*
 * Holds one row of the folder list, which is a header, an add row or a folder. The fields are
 * public and written directly by FolderAdapter.
 */
package com.teltario.task.folderlist;

public final class FolderItem {
    /**
     * The default -1 and null values mean "not set". Header and add rows keep folderId -1, and
     * special rows are marked through isSpecial.
     */
    public long mAccountId = -1;
    public String accountType = null;
    public String accountName = null;
    public int color = 0;
    public long folderId = -1;
    public String folderName = null;
    public boolean isHeader = false;
    public boolean isSpecial = false;
    public boolean isAddItem = false;

    public FolderItem(long accountId, String accountType, String accountName,
            int color, long folderId, String folderName, boolean isHeader,
            boolean isSpecial, boolean isAddItem) {
        mAccountId = accountId;
        this.accountType = accountType;
        this.accountName = accountName;
        this.color = color;
        this.folderId = folderId;
        this.folderName = folderName;
        this.isHeader = isHeader;
        this.isSpecial = isSpecial;
        this.isAddItem = isAddItem;
    }
}
