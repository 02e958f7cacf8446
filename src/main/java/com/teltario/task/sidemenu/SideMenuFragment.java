/*
 * Builds the side menu list from a CursorLoader over the provider's mailbox_withcount rows, and
 * keeps one row highlighted to match the current task selection. onResume starts the loader and
 * registers a content observer on accounts, mailboxes and tasks that forces a reload. onPause
 * unregisters that observer. onLoadFinished refills the adapter, finds the old highlighted row
 * again in the new list and passes the result to highlightFolder, which marks the row and reports
 * it to the SideMenuListener. Rows of type 0 are matched by account id and rows of type 2 by
 * folder id, while type 1 rows act only on clicks. setListener and setSelectionInfo must be called
 * before the first load completes, because highlightFolder reads both without null checks.
 */
package com.teltario.task.sidemenu;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltario.provider.Accounts;
import com.teltario.provider.Mailbox;
import com.teltario.provider.TaskAuthorities;
import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.activity.TaskSelectionInfo;
import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.folderlist.EditFolderActivity;
import com.teltario.task.folderlist.FolderDialogFragment;
import com.teltario.task.utility.TaskLog;
import com.teltario.task.utility.TaskUtils;

public final class SideMenuFragment extends Fragment implements LoaderManager.LoaderCallbacks,
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Columns requested in onCreateLoader; the query returns the rows sorted by account_id.
     */
    public static final String[] PROJECTION;

	static {
		PROJECTION = new String[]{"DYNAMIC_ITEM_TYPE", "_id", "mailbox_displayname",
				"account_id", "mailbox_deletable", "account_type", "account_name", "account_color", "is_visible",
				"DYNAMIC_FILTER_TYPE", "DYNAMIC_TASK_COUNT"};
	}

    private SideMenuAdapter adapter;

    private Context mContext;

    private TaskSelectionInfo selectionInfo;

    private SideMenuListener listener;
    private SideMenuObserver observer;
    /**
     * Row drawn as selected, saved under "highlight_item" across recreation; after a reload it
     * still points at an object from the old list until onLoadFinished matches it again.
     */
    private SideMenuFolderItem highlightItem;
    /**
     * Package-private so SideMenuObserver can tell the current loader that its content changed.
     */
    CursorLoader cursorLoader;
    private ListView listView;
    /**
     * Set by onItemLongClick on a folder row and read when the context menu is built; they keep
     * the values of the last folder row long-pressed.
     */
    private boolean ifContextToEdit = false;
    private boolean ifContextToDelete = false;

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // populate rebuilds the item list, so the old highlightItem object is no longer in it and
        // must be matched again.
        Cursor cursor = (Cursor)data;
        adapter.populate(cursor);

        if (highlightItem != null) {
            SideMenuFolderItem previousHighlightItem = highlightItem;
            // Cleared first so that, with no match, highlightFolder receives null and picks a row
            // from selectionInfo instead.
            highlightItem = null;

            // finds a corresponding one in adapter's rebuilt list
            for (SideMenuFolderItem item : adapter.getItems()) {
                if (previousHighlightItem.mAccountId != item.mAccountId || previousHighlightItem.mType != item.mType) {
                    continue;
                }

                // If both are top-level accounts, matched. Otherwise, both must be folders underneath them.
                if (previousHighlightItem.mType == 0 ||
                        (2 == previousHighlightItem.mType &&
                                previousHighlightItem.folderId == item.folderId && !previousHighlightItem.isHeader)) {
                    highlightItem = item;
                    break;
                }
            }
        }

        // false tells the listener that the same selection was only found again; highlightFolder
        // switches it to true when it has to choose the row from selectionInfo.
        highlightFolder(highlightItem, false);
    }

    /**
     * Both onAttach overloads store the context, since older platform levels call only the
     * Activity form.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The restored row is a separate object; onLoadFinished swaps it for the matching row of
        // the loaded list.
        if (savedInstanceState != null) {
            highlightItem = savedInstanceState.getParcelable("highlight_item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sidemenu_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.sidemenu_list);
        adapter = new SideMenuAdapter(mContext);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        registerForContextMenu(listView);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Loader 0 is destroyed on every resume, so each resume runs the query again; which call
        // recreates it depends on whether the loader held before destroyLoader reports reset.
        LoaderManager manager = getLoaderManager();
        Loader<Cursor> loader = manager.getLoader(0);
        manager.destroyLoader(0);
        if (loader != null && loader.isReset()) {
            TaskLog.debug("SideMenuFragment", "restartLoader");
            manager.restartLoader(0, null, this);
        } else {
            TaskLog.debug("SideMenuFragment", "initLoader");
            manager.initLoader(0, null, this);
        }

        // onPause unregisters the observer and nulls it, so each resume registers exactly one; the
        // true flag also reports changes to descendant URIs.
        if (observer == null) {
            observer = new SideMenuObserver(this);
            ContentResolver resolver = mContext.getContentResolver();
            resolver.registerContentObserver(Accounts.CONTENT_URI, true, observer);
            resolver.registerContentObserver(Mailbox.CONTENT_URI, true, observer);
            resolver.registerContentObserver(TaskInfo.CONTENT_URI, true, observer);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (observer != null) {
            mContext.getContentResolver().unregisterContentObserver(observer);
            observer = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("highlight_item", highlightItem);
    }

    public void setListener(SideMenuListener listener) {
        this.listener = listener;
    }

    public void setSelectionInfo(TaskSelectionInfo selectionInfo) {
        this.selectionInfo = selectionInfo;
        // Before onCreateView the adapter is null, and the new selection is applied when the first
        // load finishes. Otherwise the row is chosen from selectionInfo, and if it is not listed
        // yet the highlight is cleared until the next load.
        if (adapter != null) {
            highlightFolder(null, true);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // id and args are ignored, so every loader runs the same query, grouped by account through
        // the account_id sort order.
        cursorLoader = new CursorLoader(
            mContext,
            Uri.withAppendedPath(TaskAuthorities.AUTHORITY_URI, "mailbox_withcount"),
            PROJECTION,
            null,
            null,
            "account_id");

        return cursorLoader;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    public String getHighlightedName() {
        // Valid only while a row is highlighted; type 0 rows give their name and other rows their
        // folder name.
        return (highlightItem.mType == 0)
            ? highlightItem.name
            : highlightItem.folderName;
    }

    public int getHighlightedId() {
        // Also requires a highlighted row.
        return highlightItem.titleResId;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SideMenuFolderItem item = adapter.getItemAt(position);
        // Checked before the type 1 branch, so an add row of type 2 opens the new-folder screen
        // instead of being highlighted.
        if (2 == item.mType && item.isAddItem) {
            // Add new list
            TrackerManager.sendEvent(mContext, TrackerManager.TrackerName.TRACKER_EDIT_TASK_FOLDER,
                    "folder operation", "add folder", "no label", 0L);
            startActivity(new Intent().setClass(mContext, SideMenuAddFolderActivity.class));
        } else if (1 == item.mType) {
            // Setting entry for adding accounts
            if (item.isAddItem) {
                TaskUtils.showAddAccountSettings(mContext);
            } else {
                // Toggle the account's visibility
                boolean currentState = (item.checkState != 0);
                mContext.startService(TaskSaveService.createUpdateAccountVisibilityIntent(
                        mContext, item.mAccountId, !currentState));

                listener.onSaveRequested();
            }
        } else if (!item.isHeader) {
            listView.setSelection(position);
            highlightFolder(item, true);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        Activity activity = getActivity();
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.menu.folder_contextmenu, menu);
        // The flags come from onItemLongClick, which runs before the list builds this menu.
        menu.findItem(R.id.delete).setEnabled(ifContextToDelete);
        menu.findItem(R.id.edit).setEnabled(ifContextToEdit);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo =
            (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // position indexes the adapter list as it stands when the menu item is chosen.
        int position = adapterContextMenuInfo.position;
        SideMenuFolderItem contextItem = adapter.getItemAt(position);
        boolean selected = false;

        switch (item.getItemId()) {
            case R.id.edit:
                TrackerManager.sendEvent(mContext, TrackerManager.TrackerName.TRACKER_EDIT_TASK_FOLDER,
                        "folder operation", "edit folder", "no label", 0L);
                Intent intent = new Intent();
                Intent editIntent = intent.setClass(mContext, EditFolderActivity.class);
                String accountName = contextItem.name;
                // EditFolderActivity receives the row's name under accountName, plus the account
                // type, folder label and folder id.
                Intent editExtra = editIntent.putExtra("accountName", accountName);

                String accountType = contextItem.accountType;
                editExtra = editExtra.putExtra("accountType", accountType);

                String folderName = contextItem.folderName;
                editExtra = editExtra.putExtra("folderLabel", folderName);

                long folderId = contextItem.folderId;
                editExtra = editExtra.putExtra("folderId", folderId);

                mContext.startActivity(editExtra);
                selected = true;
                break;

            case R.id.delete:
                TrackerManager.sendEvent(mContext, TrackerManager.TrackerName.TRACKER_EDIT_TASK_FOLDER,
                        "folder operation", "delete folder", "no label", 0L);

                long mailboxId = contextItem.folderId;
                String folderLabel = contextItem.folderName;

                Bundle bundle = new Bundle();
                bundle.putInt("dialog_type", 3);
                bundle.putString("folder_name", folderLabel);
                // Example: folderId 17 gives Mailbox.CONTENT_URI with /17 appended, which is the
                // row the dialog acts on.
                Uri folderUri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailboxId);
                bundle.putParcelable("folder_uri", folderUri);
                FolderDialogFragment dialog = FolderDialogFragment.newInstance(bundle);
                dialog.setArguments(bundle);
                dialog.show(getFragmentManager(), "deletedialog");

                selected = true;
                break;

            default:
                selected = super.onContextItemSelected(item);
                break;
        }

        return selected;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        SideMenuFolderItem contextItem = adapter.getItemAt(position);
        boolean selected = false;

        // Returning true consumes the long press, so the registered context menu is not shown for
        // non-folder, header or add rows; returning false lets the list open it with the flags set
        // below.
        if ((contextItem.mType != 2)
                || contextItem.isHeader || contextItem.isAddItem) {
            selected = true;
        } else {
            ifContextToDelete = contextItem.isSpecial;
            // Delete follows isSpecial alone, while edit is also allowed for Google account types.
            ifContextToEdit = (contextItem.isSpecial) || (TaskUtils.isGooglePackage(contextItem.accountType));
        }

        return selected;
    }

    private void highlightFolder(SideMenuFolderItem item, boolean updateDirectly) {
        // The previous row is unmarked even when the same row is chosen again below.
        if (highlightItem != null)
            highlightItem.isSelected = false;

        if (item == null) {
            // Falls back to the filter with id 0 when nothing matches the selection
            SideMenuFolderItem defaultItem = new SideMenuFolderItem();
            for (SideMenuFolderItem folderItem : adapter.getItems()) {
                boolean skip = true;
                switch (folderItem.mType) {
                    case 0: {
                        if (0L == folderItem.mAccountId) {
                            defaultItem = folderItem;
                        }

                        // A folder selection (mMailboxId set) also carries mCompleted 2, so
                        // filters match only while no folder is selected.
                        if (-1L != selectionInfo.mCompleted && -1L == selectionInfo.mMailboxId) {
                            // Example: mCompleted 1 with mMailboxId -1 selects the type 0 row
                            // whose account id is 1.
                            if (selectionInfo.mCompleted == folderItem.mAccountId) {
                                skip = false;
                            }
                        }

                        break;
                    }
                    case 2: {
                        if (-1L != selectionInfo.mMailboxId) {
                            // Example: mMailboxId 17 selects the type 2 row with folder id 17.
                            if (selectionInfo.mMailboxId == folderItem.folderId) {
                                skip = false;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                if (!skip) {
                    item = folderItem;
                    break;
                }
            }

            // From setSelectionInfo (updateDirectly), a missing row (list not loaded yet, or a new
            // folder not listed yet) waits for onLoadFinished, which picks again from selectionInfo.
            // Otherwise filter 0 is the fallback, e.g. when the selected folder was deleted.
            if (item == null) {
                if (updateDirectly) {
                    highlightItem = null;
                    return;
                }
                item = defaultItem;
            }

            // A row chosen from selectionInfo is always reported with true, even when called from
            // onLoadFinished.
            updateDirectly = true;
        }

        highlightItem = item;
        highlightItem.isSelected = true;

        // Redraws the rows so the isSelected changes above appear.
        adapter.notifyDataSetChanged();

        // Type 1 rows produce no callback.
        if (highlightItem.mType == 0) {
            listener.onAccountSelected(highlightItem.mAccountId, updateDirectly);
        } else if (2 == highlightItem.mType) {
            listener.onFolderSelected(highlightItem.mAccountId, highlightItem.folderId, updateDirectly);
        }
    }
}
