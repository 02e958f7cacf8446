/*
 * Backs the folder list by flattening a cursor of folder rows into FolderItem entries, grouped by
 * account. Each account group starts with a header row, then lists its folders, and for some
 * account types ends with an add-folder row. updateFromCursor rebuilds this list. getView turns
 * each entry into a header, add-row or folder view, and lookups work on positions or folder ids.
 * openEditFolder launches EditFolderActivity with the extras that activity reads.
 */
package com.teltario.task.folderlist;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.task.R;
import com.teltario.task.utility.TaskUtils;

import java.util.ArrayList;
import java.util.List;

public final class FolderAdapter extends BaseAdapter implements View.OnClickListener {
    private Context mContext;
    /**
     * Replaced as a whole by updateFromCursor rather than edited in place, and read under a lock
     * on the current list object.
     */
    private List<FolderItem> folderItems;

    public FolderAdapter(Context context) {
        mContext = context;
        folderItems = new ArrayList<FolderItem>();
    }

    @Override
    public Object getItem(int position) {
        return getFolderItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Position must be in range, because getFolderItem returns null otherwise.
        return getFolderItem(position).folderId;
    }

    public FolderItem getFolderItem(int position) {
        synchronized (folderItems) {
            return (position >= 0 && position < folderItems.size()) ? folderItems
                    .get(position) : null;
        }
    }

    /**
     * Header and add rows carry folder id -1, so looking up -1 returns the first such row. The
     * "All" row uses Long.MAX_VALUE as its id.
     */
    public int findPositionByFolderId(long folderId) {
        for (int i = 0; i < folderItems.size(); i++) {
            if (folderItems.get(i).folderId == folderId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers cannot be selected, while folder and add rows can. As with getItemId, the
        // position must be valid.
        return !getFolderItem(position).isHeader;
    }

    @Override
    public int getCount() {
        return folderItems.size();
    }

    /**
     * The cursor is read by column index: 0 is the folder id, 1 the folder name, 2 the account id,
     * 3 a flag that is non-zero for special folders, 4 the account type, 5 the account name and 6
     * the color. A null cursor leaves the current list unchanged.
     */
    public void updateFromCursor(Cursor cursor) {
        String preAccountType = "";
        String preAccountName = "";
        ArrayList<FolderItem> items = new ArrayList<FolderItem>();

        // These hold the last row's account id and color, which are used for the trailing add row
        // once the loop ends.
        long accountId = -1;
        int accountColor = -1;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String accountType = cursor.getString(4);
                String accountName = cursor.getString(5);
                accountId = cursor.getLong(2);
                accountColor = cursor.getInt(6);
                // A new group starts whenever the type or the name changes. Rows must therefore
                // arrive sorted by account, or the same account would get several headers.
                if (!preAccountType.equals(accountType)
                        || !preAccountName.equals(accountName)) {
                    // Account types accepted by this package check get a header showing the
                    // default_account_name string instead of their own name. No add row is
                    // appended for the preceding account in this branch.
                    if (TaskUtils.isAsusPackage(accountType)) {
                        String asusName = mContext.getString(R.string.default_account_name);
                        items.add(new FolderItem(cursor.getLong(2), accountType, asusName,
                                cursor.getInt(6), -1, null, true, false, false));
                        // In two-pane mode an "All" row with folder id Long.MAX_VALUE follows that
                        // header.
                        if (mContext.getResources().getBoolean(R.bool.use_two_pane)) {
                            items.add(new FolderItem(-1, null, null, -1, Long.MAX_VALUE,
                                    mContext.getResources().getString(R.string.tab_all), false,
                                    false, false));
                        }
                    } else {
                        // Switching from account A to account B appends A's add row and then B's
                        // header, unless A is an Exchange account or there is no A yet.
                        if (!preAccountType.isEmpty() && !TaskUtils.isExchangePackage(preAccountType)) {
                            // The closing add row takes the previous account's type and name, but
                            // the account id and color of the current cursor row.
                            items.add(new FolderItem(cursor.getLong(2), preAccountType,
                                    preAccountName, cursor.getInt(6), -1, null, false, false, true));
                        }
                        items.add(new FolderItem(cursor.getLong(2), accountType, accountName,
                                cursor.getInt(6), -1, null,
                                true, false, false));
                    }
                }

                long folderId = cursor.getLong(0);
                // For folder ids that isLocalAccountType accepts, the stored name is replaced by
                // the default_folder_name string.
                String folderName = TaskUtils.isLocalAccountType(folderId) ?
                        mContext.getString(R.string.default_folder_name) : cursor.getString(1);
                items.add(new FolderItem(cursor.getLong(2), accountType, accountName,
                        cursor.getInt(6), folderId, folderName, false, cursor.getInt(3) != 0,
                        false));

                preAccountType = accountType;
                preAccountName = accountName;
            }
            // The last account's add row is appended here, because no later account switch will
            // close its group. It uses the same type test as a switch does.
            if (!TaskUtils.isExchangePackage(preAccountType)) {
                items.add(new FolderItem(accountId, preAccountType,
                        preAccountName, accountColor, -1, null, false, false, true));
            }

            folderItems = items;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FolderItem item = getFolderItem(position);
        View ret = null;
        // A new view is inflated for every call and convertView is not reused. A position out of
        // range returns null.
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (item == null) {
            ret = null;
        } else if (item.isHeader) {
            // In two-pane mode, headers are inflated through a context themed with
            // FolderList_DarkBg, so they pick up the dark background style.
            if (mContext.getResources().getBoolean(R.bool.use_two_pane)) {
                Context holoDark = new ContextThemeWrapper(mContext,
                          R.style.FolderList_DarkBg);
                ret = inflater.cloneInContext(holoDark).inflate(
                            R.layout.folderlist_header, parent, false);
            } else {
                ret = inflater.inflate(R.layout.folderlist_header, parent, false);
            }
            TextView accountType = (TextView) ret.findViewById(R.id.accountTypeText);
            TextView accountName = (TextView) ret.findViewById(R.id.accountNameText);
            View color = ret.findViewById(R.id.color);

            String name = item.accountName;
            String type = item.accountType;

            color.setBackgroundColor(item.color);
            accountType.setText(TaskUtils.getAccountTypeName(mContext, type));
            accountName.setText(name);
        } else if (item.isAddItem) {
            ret = inflater.inflate(R.layout.folderlist_additem, parent, false);
        } else {
            ret = inflater.inflate(R.layout.folderlist_item, parent, false);
            TextView folderText = (TextView) ret.findViewById(R.id.foldertext);
            folderText.setText(item.folderName);
        }

        return ret;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Returns the first row that is neither a header nor special, which can be an add row. It
     * returns null when no such row exists.
     */
    public FolderItem getFirstSelectableItem() {
        for (FolderItem f : folderItems) {
            if (!f.isHeader && !f.isSpecial) {
                return f;
            }
        }
        return null;
    }

    /**
     * A folderId of -1 opens EditFolderActivity in add mode. Any other id opens it in rename mode,
     * with folderName as the prefilled label.
     */
    public void openEditFolder(String accountName, String accountType, String folderName,
            long folderId) {
        Intent intent = new Intent();
        intent.setClass(mContext, EditFolderActivity.class);
        intent.putExtra("accountName", accountName);
        intent.putExtra("accountType", accountType);
        intent.putExtra("folderLabel", folderName);
        intent.putExtra("folderId", folderId);
        mContext.startActivity(intent);
    }

}
