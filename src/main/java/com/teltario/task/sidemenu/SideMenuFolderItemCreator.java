/*
 * Rebuilds a SideMenuFolderItem from a Parcel by reading its fields back in exactly the order
 * writeToParcel wrote them. newArray supplies typed arrays of items.
 */
package com.teltario.task.sidemenu;

import android.os.Parcel;
import android.os.Parcelable;

/**
* Creates SideMenuFolderItem instances from a Parcel.
*/
final class SideMenuFolderItemCreator implements Parcelable.Creator{
    SideMenuFolderItemCreator(){}

    @Override
    public final Object createFromParcel(Parcel source) {
	    // Uses the public empty constructor and sets each field directly, so isSelected comes back
	    // as written.
	    SideMenuFolderItem item = new SideMenuFolderItem();
	    item.mAccountId = source.readLong();
	    item.accountType = source.readString();
	    item.name = source.readString();
	    item.color = source.readInt();
	    item.folderId = source.readLong();
	    item.folderName = source.readString();
	    // writeToParcel stored booleans with writeValue, so readValue returns a Boolean that this
	    // cast unboxes.
	    item.isHeader = (boolean)source.readValue(null);
	    item.isSpecial = (boolean)source.readValue(null);
	    item.isAddItem = (boolean)source.readValue(null);
	    item.mType = source.readInt();
	    item.checkState = source.readInt();
	    item.isSelected = (boolean)source.readValue(null);
	    item.isEnabled = (boolean)source.readValue(null);
	    item.taskCount = source.readInt();
        item.itemId = source.readInt();
        item.titleResId = source.readInt();
	    return item;
    }

    @Override
    public final Object[] newArray(int size) {
	    // The array is typed SideMenuFolderItem[] even though the method's return type is
	    // Object[].
	    return new SideMenuFolderItem[size];
    }
}
