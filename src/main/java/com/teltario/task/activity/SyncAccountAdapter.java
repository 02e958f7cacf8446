/*
 * Backs the account list with an array copy of the TaskAccount values in the given map, one
 * SyncAccountItemView row per account. Row ids are the account ids. The authenticator map is
 * loaded once at construction and shared by every row.
 */
package com.teltario.task.activity;

import android.accounts.AuthenticatorDescription;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teltario.task.utility.TaskUtils;

import java.util.Map;

final class SyncAccountAdapter extends BaseAdapter {

	final SelectSyncedMultiAccountActivity activity;
	private TaskAccount accounts[];
	private final Map<String, AuthenticatorDescription> authenticators;

	public SyncAccountAdapter(SelectSyncedMultiAccountActivity activity,
			Map map) {
		this.activity = activity;
		// Order follows the map's iteration order, and later changes to the map are not seen.
		accounts = (TaskAccount[]) map.values().toArray(
				new TaskAccount[map.size()]);
		authenticators = TaskUtils.getAuthenticatorMap(activity
				.getApplicationContext());
	}

	public final Object getItem(int position) {
		return accounts[position];
	}

	public final long getItemId(int position) {
		return accounts[position].id;
	}

	public final int getCount() {
		return accounts.length;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		SyncAccountItemView itemView;
		if (convertView == null)
			itemView = new SyncAccountItemView(activity,
					activity.getApplicationContext());
		else
			itemView = (SyncAccountItemView) convertView;
		itemView.bind(accounts[position], authenticators);
		return itemView;
	}
}
