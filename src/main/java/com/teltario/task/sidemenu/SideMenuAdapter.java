/*
 * Builds the flat list behind the side menu from one cursor and turns each entry into a row view.
 * populate walks the cursor in three passes (filters, then accounts, then folders), chosen by
 * column 0, and appends SideMenuFolderItem entries whose itemId equals their list index. getView
 * picks a layout from each item's header flag, add flag and section type, and reuses a convertView
 * only when its tag holds the matching holder. getItems hands out the live list, so changes made
 * through it show up here.
 */
package com.teltario.task.sidemenu;

import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.task.R;
import com.teltario.task.utility.TaskUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class SideMenuAdapter extends BaseAdapter{
  
  /**
   * Entries in display order. getItemAt locks on this list, but populate and getCount do not.
   */
  private final List<SideMenuFolderItem> items = new ArrayList<>();
  
  private Context mContext;
  private final Map<String, AuthenticatorDescription> accountDescriptions;
  /**
   * Counter for the next itemId during populate, so each item's id equals its index in items.
   */
  private int nextPosition;
  private String[] filterNames;
  /**
   * Title resources for the three filters, indexed by the filter id from cursor column 9, in step
   * with filterNames.
   */
  private final static int[] filterTitleIds = new int[]{
    R.string.filter_todo,
    R.string.filter_complete,
    R.string.filter_all
  };

  public SideMenuAdapter(Context context) {
    mContext = context;
    filterNames = context.getResources().getStringArray(R.array.filterlist);
    accountDescriptions = TaskUtils.getAuthenticatorMap(context);
  }

  public final List<SideMenuFolderItem> getItems() {
    return items;
  }
  
  /**
   * Returns null for a position outside the list instead of throwing.
   */
  public final SideMenuFolderItem getItemAt(int position){
    synchronized (items) {
      return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }
  }

  @Override
  public final int getCount(){
    return items.size();
  }
  
  @Override
  public final Object getItem(int position){
    return getItemAt(position);
  }
  
  @Override
  public final long getItemId(int position){
    // The id is the list position assigned in populate, not a database id.
    return getItemAt(position).itemId;
  }

  @Override
  public final boolean areAllItemsEnabled(){
    // Every header kind is built with isEnabled false, so not all rows can be clicked.
    return false;
  }

  @Override
  public final boolean isEnabled(int position){
    return getItemAt(position).isEnabled;
  }
  
  public final void populate(Cursor c) {
    // A null or empty cursor leaves the list empty.
    items.clear();
    final String headerHome = mContext.getString(R.string.default_account_name);
    if (c != null && c.getCount() > 0) {
      nextPosition = 0; // reset position to 0

      // filter
      if (!mContext.getResources().getBoolean(R.bool.use_two_pane)) {
        // The top header row exists only in the single-pane layout.
        items.add(SideMenuFolderItem.createHeader(nextPosition++));
      }
      // For a cursor at or before its first row, this leaves it before row 0, so the first
      // moveToNext reads row 0.
      c.moveToPrevious(); // Reset
      while (c.moveToNext() && 0 == c.getInt(0)) {
        // Column 9 is the filter id. It must be a valid index into both filterNames and the
        // three-entry filterTitleIds.
        int titleId = c.getInt(9);
        String title = filterNames[titleId];
        int taskCount = c.getInt(10);
        int titleResId = filterTitleIds[titleId];
        // The filter id is passed in as the item's account id.
        items.add(SideMenuFolderItem.createFilterItem(titleId, title,
          taskCount, nextPosition++, titleResId));
      }

      //account
      items.add(SideMenuFolderItem.createAccountHeader(nextPosition++));
      // Each pass stops on the first row of the next section. Stepping back one row lets the next
      // pass's moveToNext read that row again, so the cursor must list sections in the order 0, 1,
      // 2.
      c.moveToPrevious(); // Reset
      while (c.moveToNext() && 1 == c.getInt(0)) {
        String accountType = c.getString(5);
        String name = c.getString(6);
        // Account rows that lack a type or name are skipped, and the pass goes on.
        if (TextUtils.isEmpty(accountType) || TextUtils.isEmpty(name)) {
          continue;
        }
        if (TaskUtils.isAsusPackage(accountType)) {
          name = headerHome;
        }
        long accountId = c.getLong(3);
        int color = c.getInt(7);
        // Column 8 is the check state, and getView ticks the box when it equals 1.
        int checked = c.getInt(8);
        int taskCount = c.getInt(10);
        items.add(SideMenuFolderItem.createAccountItem(accountId, accountType, name, color,
            checked, taskCount, nextPosition++));
      }
      if (TaskUtils.hasSyncAccount(mContext)) {
        // The add-account row appears only when TaskUtils.hasSyncAccount returns true.
        items.add(SideMenuFolderItem.createAddAccountItem(nextPosition++));
      }

      // These hold the account type and name of the last colored header. A new header is added
      // only when they change between neighbouring folder rows, so one account's folders must be
      // adjacent or their header repeats.
      String lastAccountType = null;
      String lastName = null;

      // Task count of the local-account folder, held for the second-account folder that follows
      // it.
      int localTodoCount = 0;

      //folder
      c.moveToPrevious(); // Reset
      while (c.moveToNext() && 2 == c.getInt(0)) {
        String accountType = c.getString(5);
        String name = c.getString(6);
        if (TaskUtils.isAsusPackage(accountType)) {
          name = headerHome;
        }
        // Unlike the account pass, a folder row without a type or name ends the folder pass.
        if (TextUtils.isEmpty(accountType) || TextUtils.isEmpty(name)) {
          break;
        }
        long accountId = c.getLong(3);
        int color = c.getInt(7);
        int checked = c.getInt(8);
        if (!accountType.equals(lastAccountType) || !name.equals(lastName)) {
          items.add(SideMenuFolderItem.createColoredHeader(accountId, accountType, name,
            color, checked, nextPosition++));
          lastAccountType = accountType;
          lastName = name;
        }

        String folderName = c.getString(2);
        long folderId = c.getLong(1);
        boolean isSpecial = c.getInt(4) != 0;
        int taskCount = c.getInt(10);
        int titleResId = -1;
        // The local-account folder gets no row of its own. For example, a local row with 3 tasks
        // followed by a second-account folder with 5 shows one default-named folder with 8, but
        // only if the local row comes first.
        if (TaskUtils.isLocalAccountType(folderId)) {
          localTodoCount = taskCount;
          continue;
        } else if (TaskUtils.isSecondAccountType(folderId)){
          folderName = mContext.getString(R.string.default_folder_name);
          titleResId = R.string.default_folder_name;
          taskCount += localTodoCount;
        }

        items.add(SideMenuFolderItem.createFolderItem(accountId, accountType, name, color,
            folderId, folderName, isSpecial, checked, taskCount, nextPosition++, titleResId));
      }
      // The add-list row closes the list whenever the cursor had rows.
      items.add(SideMenuFolderItem.createAddFolderItem(nextPosition++));
    }
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {

    View view = convertView;
    SideMenuFolderItem item = getItemAt(position);
    LayoutInflater inflater = LayoutInflater.from(mContext);
    
    // isHeader is tested before isAddItem, so an item with both flags is drawn as a header.
    if(item.isHeader){
      if (item.mType == 0) {
        // The section header is inflated fresh on every call rather than reused from convertView.
        view = inflater.inflate(R.layout.sidemenu_header, parent, false);
      } else if (1 == item.mType
                  || 2 == item.mType) {
        SubheaderViewHolder viewHolder;

        // A recycled view is reused only when its tag holds this holder type, since rows of other
        // kinds carry other holders.
        if (view != null && (view.getTag() instanceof SubheaderViewHolder)) {
          viewHolder = (SubheaderViewHolder)view.getTag();
        } else {
          viewHolder = new SubheaderViewHolder(this);
          view = inflater.inflate(R.layout.sidemenu_subheader, parent, false);
          view.setTag(viewHolder);

          viewHolder.subheaderView = (TextView)view.findViewById(R.id.subheaderText);
          viewHolder.colorView = view.findViewById(R.id.subheaderColor);
        }

        if (1 == item.mType) {
          // The account subheader hides its color bar but keeps its space, because INVISIBLE does
          // not collapse the view.
          viewHolder.colorView.setVisibility(View.INVISIBLE);
          viewHolder.subheaderView.setText(R.string.account_header);
        } else if (2 == item.mType) {
          viewHolder.colorView.setVisibility(View.VISIBLE);
          // Folder subheaders show the account's color and name.
          viewHolder.colorView.setBackgroundColor(item.color);
          viewHolder.subheaderView.setText(item.name);
        }
      }
    } else if(item.isAddItem) {
      if (1 == item.mType
              || 2 == item.mType) {
        AddItemViewHolder viewHolder;

        if (view != null && (view.getTag() instanceof AddItemViewHolder)) {
          viewHolder = (AddItemViewHolder)view.getTag();
        } else {
          viewHolder = new AddItemViewHolder(this);
          view = inflater.inflate(R.layout.sidemenu_add_item, parent, false);
          view.setTag(viewHolder);

          viewHolder.addItemView = (TextView)view.findViewById(R.id.addItemText);
        }

        // mType 1 is the add-account row and mType 2 is the add-list row.
        viewHolder.addItemView.setText((1 == item.mType)
                ? R.string.add_account : R.string.add_a_list);
      }
    } else if (1 == item.mType) {
      AccountViewHolder viewHolder;

      if (view != null && (view.getTag() instanceof AccountViewHolder)) {
        viewHolder = (AccountViewHolder)view.getTag();
      } else {
        viewHolder = new AccountViewHolder(this);
        view = inflater.inflate(R.layout.sidemenu_account_item, parent, false);
        view.setTag(viewHolder);

        viewHolder.accountTypeView = (TextView)view.findViewById(R.id.accountTypeText);
        viewHolder.accountNameView = (TextView)view.findViewById(R.id.accountNameText);
        viewHolder.taskCountView = (TextView)view.findViewById(R.id.accountTaskCount);
        viewHolder.checkBox = (CheckBox)view.findViewById(R.id.accountCheckImage);
      }

      viewHolder.accountTypeView.setText(TaskUtils.isAsusPackage(item.accountType) ?
              mContext.getString(R.string.default_account_type) : TaskUtils.getAccountTypeLabel(mContext,
              item.accountType, accountDescriptions));
      viewHolder.accountNameView.setText(item.name);
      viewHolder.taskCountView.setText(String.valueOf(item.taskCount));
      // checkState 1 means the account is checked.
      viewHolder.checkBox.setChecked(item.checkState == 1);
    } else if (2 == item.mType
              || item.mType == 0) {
      final int selectColor = TaskUtils.getThemeColor(mContext);
      final boolean isUseTwoPane = mContext.getResources().getBoolean(R.bool.use_two_pane);
      FolderViewHolder viewHolder;

      if (view != null && (view.getTag() instanceof FolderViewHolder)) {
        viewHolder = (FolderViewHolder)view.getTag();
      } else {
        viewHolder = new FolderViewHolder(this);
        view = inflater.inflate(R.layout.sidemenu_folder_filter_item, parent, false);
        view.setTag(viewHolder);

        viewHolder.iconView = (ImageView)view.findViewById(R.id.itemIcon);
        viewHolder.titleView = (TextView)view.findViewById(R.id.itemText);
        viewHolder.taskCountView = (TextView)view.findViewById(R.id.itemTaskCount);

        // Text colors are color-state lists keyed on the selected state. They are set once at
        // inflation, and setSelected below switches between them.
        applyTextColor(viewHolder.titleView, selectColor, isUseTwoPane);
        applyTextColor(viewHolder.taskCountView, selectColor, isUseTwoPane);
      }

      viewHolder.titleView.setSelected(item.isSelected);
      viewHolder.taskCountView.setSelected(item.isSelected);
      viewHolder.taskCountView.setText(String.valueOf(item.taskCount));
      if (0 == item.mType) {
        viewHolder.iconView.setVisibility(View.GONE);
        viewHolder.titleView.setText(item.name);
      } else if (2 == item.mType) {
        viewHolder.iconView.setVisibility(View.VISIBLE);
        viewHolder.titleView.setText(item.folderName);
      }

      if (item.isSelected) {
        // In two-pane mode the selection shows only through text color and typeface. In single
        // pane the row background takes the theme color.
        view.setBackgroundColor(isUseTwoPane ? Color.TRANSPARENT : selectColor);
        applyTypeface(viewHolder.titleView, R.string.roboto_medium, Typeface.BOLD);
        applyTypeface(viewHolder.taskCountView, R.string.roboto_medium, Typeface.BOLD);
      } else {
        view.setBackgroundColor(Color.TRANSPARENT);
        applyTypeface(viewHolder.titleView, R.string.roboto_regular, Typeface.NORMAL);
        applyTypeface(viewHolder.taskCountView, R.string.roboto_regular, Typeface.NORMAL);
      }
    }

    
   return view;
    
  }
  
  /**
   * Reads a font family name from a string resource and applies it with the given style.
   */
  private void applyTypeface(TextView view, int stringId, int style){
    String family = mContext.getString(stringId);
    view.setTypeface(Typeface.create(family, style));
  }
  
  /**
   * Builds a two-state color list. Selected text is white in single pane, where it sits on the
   * theme-colored background, and the theme color in two-pane. Unselected text uses
   * side_menu_text_default_color.
   */
  private void applyTextColor(TextView view, int selectColor, boolean isTwoPane){
    int[] colors = new int[]{!isTwoPane?Color.WHITE:selectColor, 
        ActivityCompat.getColor(mContext, R.color.side_menu_text_default_color)};
    // The negated attribute matches the not-selected state.
    int[][] state = new int[][]{{android.R.attr.state_selected}, {-android.R.attr.state_selected}};
    ColorStateList colorList = new ColorStateList(state, colors);
    view.setTextColor(colorList);
  }

}
