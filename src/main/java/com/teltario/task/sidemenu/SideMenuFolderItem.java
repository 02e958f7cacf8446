/*
 * One entry of the side menu list: a header, filter, account, folder or add row, told apart by
 * isHeader, isAddItem and mType. Each static factory fills every field for its kind through one
 * private constructor. SideMenuAdapter reads the fields to pick and fill a row layout. The object
 * also travels as a Parcelable, whose field order writeToParcel and SideMenuFolderItemCreator must
 * share exactly.
 */
package com.teltario.task.sidemenu;

import android.os.Parcel;
import android.os.Parcelable;

public class SideMenuFolderItem implements Parcelable {
  /**
   * The creator reads fields back in the same order writeToParcel writes them.
   */
  public static final Parcelable.Creator<SideMenuFolderItem> CREATOR = new SideMenuFolderItemCreator();
    
  /**
   * The account id, or the filter id for filter items, and -1 where no account applies.
   */
  public long mAccountId;
  public String accountType = null;
  public String name = null;
  /**
   * Account color, or -1 for the section headers, filter rows and add rows.
   */
  public int color = 0;
  /**
   * -1 for every item that is not a folder.
   */
  public long folderId;
  public String folderName = null;
  public boolean isHeader = false;
  public boolean isSpecial = false;
  public boolean isAddItem = false;
  // 0: filter section, 1: account section, 2: folder section
  public int mType = 0;
  /**
   * 1 marks a checked account. It is fixed at 1 for filters, add rows and the non-colored headers.
   */
  public int checkState = 0;
  /**
   * Starts false on every factory-made item, and getView highlights the row when it is true.
   */
  public boolean isSelected = false;
  /**
   * False for all three header kinds, so those rows cannot be clicked.
   */
  public boolean isEnabled = true;
  public int taskCount = 0;
  
  /**
   * The list position assigned by SideMenuAdapter.populate, also returned as the row id.
   */
  public int itemId = 0;
  /**
   * String resource for the title, or -1 when the title comes from name or folderName.
   */
  public int titleResId = -1;
  
  /**
   * Empty constructor used by the parcel creator, which then sets each field itself.
   */
  public SideMenuFolderItem() {}
  
	private SideMenuFolderItem(long accountId, String accountType, String name, int color, long folderId, String folderName,
			boolean isHeader, boolean isSpecial, boolean isAddItem, int type, int checkState,
			boolean isSelected, boolean isEnabled, int taskCount, int itemId, int titleResId) {
    this.mAccountId = accountId;
    this.accountType = accountType;
    this.name = name;
    this.color = color;
    this.folderId = folderId;
    this.folderName = folderName;
    this.isHeader = isHeader;
    this.isSpecial = isSpecial;
    this.isAddItem = isAddItem;
    this.mType = type;
    this.checkState = checkState;
    this.isSelected = false;
    this.isEnabled = isEnabled;
    this.taskCount = taskCount;
    this.itemId = itemId;
    this.titleResId = titleResId;
  }
  
  @Override
  public int describeContents(){
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel dest, int flags){
    dest.writeLong(mAccountId);
    dest.writeString(accountType);
    dest.writeString(name);
    dest.writeInt(color);
    dest.writeLong(folderId);
    dest.writeString(folderName);
    // Booleans are written as boxed values, and the creator casts them back.
    dest.writeValue(Boolean.valueOf(isHeader));
    dest.writeValue(Boolean.valueOf(isSpecial));
    dest.writeValue(Boolean.valueOf(isAddItem));
    dest.writeInt(mType);
    dest.writeInt(checkState);
    dest.writeValue(Boolean.valueOf(isSelected));
    dest.writeValue(Boolean.valueOf(isEnabled));
    dest.writeInt(taskCount);
    dest.writeInt(itemId);
    dest.writeInt(titleResId);
  }
  
  /**
   * Subheader of the account section. getView draws it as a header with the account title and no
   * color bar.
   */
  public static SideMenuFolderItem createAccountHeader(int itemId){
    return new SideMenuFolderItem(
        -1L,
        "",
        "",
        -1,
        -1L,
        null,
        true,
        false,
        true,
        1,
        1,
        false,
        false,
        0,
        itemId,
        -1);
  }
  
  /**
   * One account row, where checked becomes checkState.
   */
  public static SideMenuFolderItem createAccountItem(long accountId, String accountType, String name,
      int color, int checked, int taskCount, int itemId){
    return new SideMenuFolderItem(
        accountId,
        accountType,
        name,
        color,
        -1L,
        null,
        false,
        false,
        false,
        1,
        checked,
        false,
        true,
        taskCount,
        itemId,
        -1);
  }

  /**
   * Row that offers adding an account. Its mType 1 selects the add-account text.
   */
  public static SideMenuFolderItem createAddAccountItem(int itemId){
    return new SideMenuFolderItem(
        -1L,
        "",
        "",
        -1,
        -1L,
        null,
        false,
        false,
        true,
        1,
        1,
        false,
        true,
        0,
        itemId,
        -1);
  }

  /**
   * Top header of the filter section, added only in the single-pane layout.
   */
  public static SideMenuFolderItem createHeader(int itemId){
    return new SideMenuFolderItem(
      -1L,
      "",
      "",
      -1,
      -1L,
      null,
      true,
      false,
      false,
      0,
      1,
      false,
      false,
      0,
      itemId,
      -1);
  }

  /**
   * Filter row. accountId carries the filter id, and titleResId carries its title resource.
   */
  public static SideMenuFolderItem createFilterItem(long accountId, String name, int taskCount,
    int itemId, int titleResId){
    return new SideMenuFolderItem(
      accountId,
      "",
      name,
      -1,
      -1L,
      null,
      false,
      false,
      false,
      0,
      1,
      false,
      true,
      taskCount,
      itemId,
      titleResId);
  }

  /**
   * Folder-section subheader that shows the account name over the account color.
   */
  public static SideMenuFolderItem createColoredHeader(long accountId, String accountType, String name,
      int color, int checked, int itemId){
    return new SideMenuFolderItem(
        accountId,
        accountType,
        name,
        color,
        -1L,
        null,
        true,
        false,
        false,
        2,
        checked,
        false,
        false,
        0,
        itemId,
        -1);
  }

  /**
   * Folder row. accountName is stored in name, and populate sets titleResId only for the renamed
   * default folder.
   */
  public static SideMenuFolderItem createFolderItem(long accountId, String accountType, String accountName,
    int color, long folderId, String folderName, boolean isSpecial, int checked,
      int taskCount, int itemId, int titleResId){
    return new SideMenuFolderItem(
        accountId,
        accountType,
        accountName,
        color,
        folderId,
        folderName,
        false,
        isSpecial,
        false,
        2,
        checked,
        false,
        true,
        taskCount,
        itemId,
        titleResId);
  }

  /**
   * Last row of the list, offering to add a list. Its mType 2 selects the add-list text.
   */
  public static SideMenuFolderItem createAddFolderItem(int itemId){
    return new SideMenuFolderItem(
      -1L,
      "",
      "",
      -1,
      -1L,
      null,
      false,
      false,
      true,
      2,
      1,
      false,
      true,
      0,
      itemId,
      -1);
  }

}
