/*
 * A list row for one sync account, inflated from a layout and given a selectable background and
 * padding. bind fills it for each account with a color swatch, name and type labels, a row click
 * handler and sync controls that depend on the global auto-sync switch. Because rows are recycled,
 * bind sets listeners and visibilities on every call.
 */
package com.teltario.task.activity;

import android.accounts.Account;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.TypedArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltario.task.R;
import com.teltario.task.utility.SyncStatusUtils;
import com.teltario.task.utility.TaskUtils;

import java.util.Map;

final class SyncAccountItemView extends RelativeLayout {
	final SelectSyncedMultiAccountActivity activity;

	private TaskAccount account;
	private TextView nameView;
	private TextView typeView;
	private ImageView colorView;
	private CheckBox syncCheckBox;
	private TextView syncStatusView;

	public SyncAccountItemView(
			SelectSyncedMultiAccountActivity activity,
			Context context) {
		super(context);
		this.activity = activity;
		activity.getLayoutInflater().inflate(
				R.layout.select_synced_multi_account_item, this, true);
		// The theme's selectableItemBackground gives the row touch feedback; the TypedArray is
		// recycled right after it is read.
		TypedArray attributes = activity
				.obtainStyledAttributes(new int[] { android.R.attr.selectableItemBackground });
		setBackground(attributes.getDrawable(0));
		attributes.recycle();
		int paddingLeftRight = getResources().getDimensionPixelSize(
				R.dimen.account_item_padding_left_right);
		int paddingTopBottom = getResources().getDimensionPixelSize(
				R.dimen.account_item_padding_top_bottom);
		setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
		setClickable(true);
		setFocusable(true);
		nameView = (TextView) findViewById(R.id.account_name);
		typeView = (TextView) findViewById(R.id.account_type);
		colorView = (ImageView) findViewById(R.id.account_color);
		syncCheckBox = (CheckBox) findViewById(R.id.sync_checkbox);
		syncStatusView = (TextView) findViewById(R.id.sync_status);
	}

	public final void bind(TaskAccount account, Map<String, AuthenticatorDescription> authenticators) {
		this.account = account;
		final long accountId = account.id;
		final int accountColor = account.color;
		// A color of -1 means no color: a border is shown and the swatch listener is cleared, so a
		// recycled row does not keep another account's picker.
		if (accountColor == -1) {
			colorView.setBackgroundResource(R.drawable.account_color_border);
			colorView.setOnClickListener(null);
		} else {
			colorView.setBackgroundColor(accountColor);
			colorView.setOnClickListener(new AccountColorClickListener(this,
					accountId, accountColor));
		}
		// Accounts for which isAsusPackage returns true show fixed default name and type strings,
		// with no sync controls and no row click.
		if (TaskUtils.isAsusPackage(account.account.type)) {
			typeView.setText(R.string.default_account_type);
			nameView.setText(R.string.default_account_name);
			syncStatusView.setVisibility(View.GONE);
			syncCheckBox.setVisibility(View.GONE);
			setOnClickListener(null);
		} else {
			CharSequence typeLabel = TaskUtils.getAccountTypeLabel(
					activity.getApplicationContext(), account.account.type,
					authenticators);
			typeView.setText(typeLabel);
			nameView.setText(account.account.name);
			setOnClickListener(new AccountSyncClickListener(this, account.account));
			// When master sync is on but this account's auto-sync for the com.teltario.task
			// authority is off, any sync for it is cancelled each time the row binds.
			if (ContentResolver.getMasterSyncAutomatically()
					&& !ContentResolver.getSyncAutomatically(account.account,
							"com.teltario.task"))
				ContentResolver.cancelSync(account.account, "com.teltario.task");
			syncStatusView.setVisibility(View.VISIBLE);
			if (ContentResolver.getMasterSyncAutomatically()) {
				syncCheckBox.setVisibility(View.VISIBLE);
				syncCheckBox.setChecked(ContentResolver.getSyncAutomatically(
						account.account, "com.teltario.task"));
				// Precedence is syncing, then synced if the checkbox is checked, then not synced;
				// the checkbox was just set from the account's auto-sync flag.
				syncStatusView
						.setText(SyncStatusUtils.isSyncing(account.account) ? activity
								.getString(R.string.syncing) : syncCheckBox
								.isChecked() ? activity
								.getString(R.string.synced) : activity
								.getString(R.string.not_synced));
			} else {
				// With master sync off, the text joins sync_touch_now and sync_is_off with a comma
				// unless a sync is running.
				syncCheckBox.setVisibility(View.GONE);
				syncStatusView
						.setText(SyncStatusUtils.isSyncing(account.account) ? activity
								.getString(R.string.syncing) : (new StringBuilder())
								.append(activity
										.getString(R.string.sync_touch_now))
								.append(", ")
								.append(activity
										.getString(R.string.sync_is_off))
								.toString());
			}
		}
	}
}
