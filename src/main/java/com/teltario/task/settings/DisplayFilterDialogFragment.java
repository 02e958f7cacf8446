/*
 * Shows a dialog that lists the non-deleted rows of TaskContract.Accounts, each with a color block
 * and a check box, and lets the user choose which accounts are visible. A CursorLoader, restarted
 * on each start, feeds the adapter. The adapter's changeCursor rebuilds the shared mChecked map
 * from the is_visible column but keeps choices the user has already made. bindView and row clicks
 * read and write that same map, and the map survives recreation through the saved state. Pressing
 * OK turns the map into two id lists and hands them to TaskSaveService through a started service
 * intent.
 */
package com.teltario.task.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.teltario.contract.TaskContract;
import com.teltario.task.R;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.utility.GeneralUtils;

import java.util.HashMap;
import java.util.Map;

public class DisplayFilterDialogFragment extends DialogFragment implements
		LoaderManager.LoaderCallbacks<Cursor>, DialogInterface.OnClickListener {
	private static final String TAG = DisplayFilterDialogFragment.class
			.getSimpleName();

	/**
	 * The cursor is read by position only, so this column order must match the *_INDEX constants
	 * below.
	 */
	private static final String[] PROJECTION = new String[] {
			"_id", // 0
			"account_name", // 1
			"account_type", // 2
			"is_visible", // 3
			"account_color", // 4

	};

	/**
	 * Rows flagged as deleted are left out, so they never appear in the list or in mChecked.
	 */
	private static final String SELECTION = "deleted != 1";

	private static final int ACCOUNT_ID_INDEX = 0;
	private static final int ACCOUNT_NAME_INDEX = 1;
	private static final int ACCOUNT_TYPE_INDEX = 2;
	private static final int ACCOUNT_VISIBLE_INDEX = 3;
	private static final int ACCOUNT_COLOR = 4;

	private ListView mList;
	private Cursor mCursor;
	private Context mContext;
	/**
	 * Maps each account id to its chosen visibility. It is null until the first load or a restore,
	 * and it is rebuilt on every cursor change.
	 */
	private HashMap<Integer, Boolean> mChecked;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mContext = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On recreation the user's unsaved ticks come back here before the loader delivers.
		// changeCursor then lets them win over the stored is_visible values.
		if (savedInstanceState != null)
			this.mChecked = (HashMap<Integer, Boolean>) savedInstanceState
					.getSerializable(KEY_CHECK_STATE);
	}

	@Override
	public void onStart() {
		super.onStart();
		// restartLoader discards any earlier loader, so the accounts are queried again every time
		// the dialog starts.
		getLoaderManager().restartLoader(0, null, this);
	}

	private static final String KEY_CHECK_STATE = "key_check_state";

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putSerializable(KEY_CHECK_STATE, this.mChecked);
		super.onSaveInstanceState(outState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedState) {
		View view = LayoutInflater.from(this.mContext).inflate(
				R.layout.display_filter, null);
		this.mList = ((ListView) view.findViewById(android.R.id.list));
		// 2 is ListView.CHOICE_MODE_MULTIPLE. The state that is actually sent on OK comes from
		// mChecked, not from the list's checked positions.
		this.mList.setChoiceMode(2);
		this.mList.setAdapter(new DisplayFilterDialogFragment.AccountAdapter(
				this.mContext));
		// Cancel has no listener, so it only dismisses the dialog and nothing is written. Only OK
		// reaches onClick.
		AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setView(view)
				.setTitle(this.mContext.getString(R.string.todo_display_menu))
				.setPositiveButton(android.R.string.ok, this)
				.setNegativeButton(android.R.string.cancel, null).create();

		return dialog;
	}

	public void onClick(DialogInterface dialog, int which) {
		StringBuilder visibleSelection = new StringBuilder();
		StringBuilder invisibleSelection = new StringBuilder();

		// If mChecked is null or empty, both builders stay empty and the service receives two
		// empty strings.
		buildInSelection("_id", visibleSelection,
				invisibleSelection);

		Intent intent = TaskSaveService.createUpdateAccountVisiblityIntent(
				this.mContext, TaskContract.Accounts.CONTENT_URI,
				visibleSelection.toString(), invisibleSelection.toString());

		this.mContext.startService(intent);
	}

	/**
	 * Appends one "in (...)" clause per builder. For example, {3=true, 5=false, 7=true} gives "_id
	 * in (3,7)" and "_id in (5)". The order of ids follows the map's key iteration.
	 */
	public void buildInSelection(String columnName,
			StringBuilder visibleSelection, StringBuilder invisibleSelection) {
		if ((this.mChecked == null) || (this.mChecked.size() == 0)) {
			return;
		}

		visibleSelection.append(columnName);
		visibleSelection.append(" in (");

		invisibleSelection.append(columnName);
		invisibleSelection.append(" in (");

		// Each separator starts empty and becomes a comma after its first id, so no leading comma
		// is written.
		String visibleSep = "";
		String invisibleSep = "";

		for (int accountID : this.mChecked.keySet()) {
			if (this.mChecked.get(Integer.valueOf(accountID)).booleanValue()) {
				visibleSelection.append(visibleSep);
				visibleSelection.append(accountID);
				visibleSep = ",";
			} else {
				invisibleSelection.append(invisibleSep);
				invisibleSelection.append(accountID);
				invisibleSep = ",";
			}
		}

		visibleSelection.append(')');
		invisibleSelection.append(')');
	}

	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(this.mContext,
				TaskContract.Accounts.CONTENT_URI, PROJECTION, SELECTION, null,
				null);
	}

	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		this.mCursor = data;
		// 8 is View.GONE, which hides the layout's progress bar once data arrives. The adapter's
		// own changeCursor then rebuilds mChecked before any row is bound.
		getDialog().findViewById(R.id.progress_bar).setVisibility(8);
		((CursorAdapter) this.mList.getAdapter()).changeCursor(data);
	}

	public void onLoaderReset(Loader<Cursor> loader) {
	}

	private class AccountAdapter extends ResourceCursorAdapter implements
			View.OnClickListener {
		public AccountAdapter(Context context) {
			super(context, R.layout.simple_multi_choice_layout, null, false);
		}

		/**
		 * For each account in the cursor, a value already in mChecked is kept; otherwise
		 * is_visible == 1 is used. Ids absent from the cursor are dropped. For example, a map of
		 * {4=false} and rows 4 (is_visible 1) and 6 (is_visible 0) give {4=false, 6=false}. A null
		 * cursor just clears the map.
		 */
		public void changeCursor(Cursor cursor) {
			if (cursor == null) {
				if (DisplayFilterDialogFragment.this.mChecked != null) {
					DisplayFilterDialogFragment.this.mChecked.clear();
				}
			} else {
				Map<Integer, Boolean> temp = new HashMap();

				if (DisplayFilterDialogFragment.this.mChecked != null) {
					temp.putAll(DisplayFilterDialogFragment.this.mChecked);
					DisplayFilterDialogFragment.this.mChecked.clear();
				}

				DisplayFilterDialogFragment.this.mChecked = new HashMap();

				// Walks forward from the cursor's current position. A freshly queried cursor
				// starts before the first row.
				while (cursor.moveToNext()) {
					int accountID = cursor
							.getInt(DisplayFilterDialogFragment.ACCOUNT_ID_INDEX);

					boolean checked = cursor
							.getInt(DisplayFilterDialogFragment.ACCOUNT_VISIBLE_INDEX) == 1;

					if (temp.get(Integer.valueOf(accountID)) == null) {
						DisplayFilterDialogFragment.this.mChecked.put(
								Integer.valueOf(accountID),
								Boolean.valueOf(checked));
					} else {
						DisplayFilterDialogFragment.this.mChecked.put(
								Integer.valueOf(accountID),
								(Boolean) temp.get(Integer.valueOf(accountID)));
					}
				}
			}

			// This runs only after the map is complete, so bindView finds an entry for every row.
			// Unboxing a missing entry would throw NullPointerException.
			super.changeCursor(cursor);
		}

		public void bindView(View view, Context context, Cursor cursor) {
			TextView checkText = (TextView) view
					.findViewById(android.R.id.text1);
			String account = "";
			// Rows accepted by GeneralUtils.isLocalAccount show the default_account_name string
			// instead of their stored name.
			if (GeneralUtils.isLocalAccount(cursor
					.getString(DisplayFilterDialogFragment.ACCOUNT_TYPE_INDEX)))
				account = mContext.getString(R.string.default_account_name);
			else
				account = cursor.getString(ACCOUNT_NAME_INDEX);
			checkText.setText(account);
			CheckBox box = (CheckBox) view.findViewById(R.id.checkbox);
			View colorBlock = (View) view.findViewById(R.id.color);
			colorBlock
					.setBackgroundColor(cursor
							.getInt(DisplayFilterDialogFragment.ACCOUNT_COLOR));
			int accountID = cursor
					.getInt(DisplayFilterDialogFragment.ACCOUNT_ID_INDEX);

			box.setChecked(DisplayFilterDialogFragment.this.mChecked.get(
					accountID).booleanValue());

			String accountType = cursor
					.getString(DisplayFilterDialogFragment.ACCOUNT_TYPE_INDEX);

			// Such rows are shown but locked: their controls are disabled and the click listener
			// is removed, so the dialog never changes their value in mChecked. Views are recycled,
			// so both branches reset the enabled state and the listener.
			if (GeneralUtils.isLocalAccount(accountType)) {
				checkText.setEnabled(false);
				box.setEnabled(false);
				view.setOnClickListener(null);
			} else {
				checkText.setEnabled(true);
				box.setEnabled(true);
				// The tag carries the account id to onClick.
				view.setTag(Integer.valueOf(accountID));
				view.setOnClickListener(this);
			}
		}

		/**
		 * The whole row is the click target, so the box is toggled by hand. The new state is then
		 * stored under the row's id.
		 */
		public void onClick(View v) {
			CheckBox box = (CheckBox) v.findViewById(R.id.checkbox);
			box.toggle();
			DisplayFilterDialogFragment.this.mChecked.put(
					(Integer) v.getTag(),
					Boolean.valueOf(box.isChecked()));
		}
	}
}
