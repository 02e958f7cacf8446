/*
 * Keeps one account's sync preferences in step with the system sync settings. onCreate builds the
 * Account from the arguments and wires an observer whose callback cancels unwanted syncs and
 * refreshes the screen. onResume registers that observer and the two click listeners, and onPause
 * removes them again. Each refresh first picks which of the two preferences is on screen from the
 * master switch, then fills in its checked state and summary. The click handlers change system
 * settings or request a sync, and the observer, which watches settings, pending and active
 * changes, brings the display back in line.
 */
package com.teltario.task.settings;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;

import com.teltario.task.R;
import com.teltario.task.syncadapter.SyncAdapter;
import com.teltario.task.syncadapter.SyncTaskStatusObserver;

import java.util.Arrays;
import java.util.List;

/**
 * Sync settings for one account under the "com.teltario.task" authority. With master sync on, it shows
 * a toggle for automatic sync. With master sync off, it shows a preference that starts a manual
 * sync.
 */
public class SelectTaskSyncFragment extends PreferenceFragment {
	private static final String KEY_ACCOUNT_SYNC_NO_MASTER_SYNC = "preferences_select_account_sync_no_checkbox";
	private static final String KEY_ACCOUNT_SYNC = "preferences_select_account_sync_checkbox";

	private CheckBoxPreference mPrefSync;
	private Preference mPrefSyncNoMaster;
	private AccountChangedCallback mAccountChangedCallback;
	private SyncTaskStatusObserver mSyncObserver;
	/**
	 * Holds the handle from addStatusChangeListener; it is non-null only while the observer is
	 * registered.
	 */
	private Object mSyncObserverHandle;

	private Account mAccount;
	private Activity mActivity;

	/**
	 * Called when onResume finds the account gone from AccountManager. In that case nothing is
	 * registered.
	 */
	public interface AccountChangedCallback {
		void onAccountNotExisted();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mActivity = activity;
		// The host activity must implement the callback, otherwise this cast throws
		// ClassCastException.
		mAccountChangedCallback = ((SelectTaskSyncFragment.AccountChangedCallback) activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requires arguments holding account_name and account_type. That pair identifies the
		// account in every ContentResolver call below.
		mAccount = new Account(getArguments().getString("account_name"),
				getArguments().getString("account_type"));
		addPreferencesFromResource(R.xml.sync_preferences);

		this.mPrefSync = ((CheckBoxPreference) findPreference(KEY_ACCOUNT_SYNC));

		this.mPrefSyncNoMaster = findPreference(KEY_ACCOUNT_SYNC_NO_MASTER_SYNC);

		this.mSyncObserver = new SyncTaskStatusObserver(mAccount,
				"com.teltario.task");

		// The cancel check runs on whichever thread delivers the callback. The preference refresh
		// is posted to the UI thread because it changes views.
		this.mSyncObserver.setStatusChangedListener(new SyncTaskStatusObserver.IStatusChangedListener() {
			public void statuschanged(int state, boolean isSyncing,
					boolean isPending, boolean isError, int code,
					boolean changedValue) {
				checkSyncStatueToCancelSyncIfNeed();
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						updateAccountPreference();
					}
				});
			}
		});

		this.mActivity.getActionBar().setTitle(mAccount.name);

		// The mask limits the change to the title and up-navigation flags, so other display
		// options stay as they were.
		this.mActivity.getActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP,
				ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
	}

	/**
	 * When master sync is on but this account's automatic sync is off, any sync under way is
	 * cancelled, for example right after the user unticks the checkbox.
	 */
	private void checkSyncStatueToCancelSyncIfNeed() {
		if ((isMasterSyncAutoly()) && (!isAccountSyncAutoly()))
			ContentResolver.cancelSync(mAccount, "com.teltario.task");
	}

	public void onResume() {
		super.onResume();

		if (!isAccountExisted()) {
			if (this.mAccountChangedCallback != null)
				this.mAccountChangedCallback.onAccountNotExisted();
		} else {
			registerSyncStatusObserver();

			registerCheckBoxPreferenceClickListener(this.mPrefSync);
			registerPreferenceClickListener(this.mPrefSyncNoMaster);

			updateAccountPreference();
		}
	}

	public void onPause() {
		unregisterAllListener();
		super.onPause();
	}

	/**
	 * Layout comes first and content second, so the content step fills the preference that is now
	 * on screen.
	 */
	private void updateAccountPreference() {
		displayPreferenceForMasterSyncStatus(isMasterSyncAutoly());
		setPreferenceContentForMasterSyncStatus(isMasterSyncAutoly());
	}

	private void setPreferenceContentForMasterSyncStatus(
			boolean masterSyncStatus) {
		if (masterSyncStatus) {
			this.mPrefSync.setChecked(isAccountSyncAutoly());

			if (isAccountSyncingNow())
				this.mPrefSync.setSummary(getString(R.string.syncing));
			else
				this.mPrefSync
						.setSummary(getSummartString(isAccountSyncAutoly()));
		} else if (isAccountSyncingNow()) {
			this.mPrefSyncNoMaster.setSummary(getString(R.string.syncing));
		} else {
			String syncNow = getString(R.string.sync_touch_now);
			String offTips = getString(R.string.sync_is_off);
			String wholeTip = syncNow + "\n" + offTips;
			this.mPrefSyncNoMaster.setSummary(wholeTip);
		}
	}

	/**
	 * A swap happens only while the other state's preference is still present, so repeated calls
	 * in the same state change nothing.
	 */
	private void displayPreferenceForMasterSyncStatus(boolean masterSyncStatus) {
		if (masterSyncStatus) {
			if (getPreferenceScreen().findPreference(
					KEY_ACCOUNT_SYNC_NO_MASTER_SYNC) != null) {
				getPreferenceScreen()
						.removePreference(this.mPrefSyncNoMaster);
				getPreferenceScreen().addPreference(this.mPrefSync);
			}
		} else if (getPreferenceScreen().findPreference(
				KEY_ACCOUNT_SYNC) != null) {
			getPreferenceScreen().removePreference(this.mPrefSync);
			getPreferenceScreen().addPreference(this.mPrefSyncNoMaster);
		}
	}

	private boolean isAccountExisted() {
		AccountManager am = AccountManager.get(this.mActivity);
		Account[] accts = am.getAccounts();

		List<Account> accounts = Arrays.asList(accts);

		// Account.equals compares name and type, so both must match.
		return accounts.contains(this.mAccount);
	}

	/**
	 * A pending sync also counts, so the summary reads "syncing" as soon as a sync is queued.
	 */
	private boolean isAccountSyncingNow() {
		return (ContentResolver.isSyncActive(this.mAccount,
				"com.teltario.task"))
				|| (ContentResolver.isSyncPending(this.mAccount,
						"com.teltario.task"));
	}

	private boolean isMasterSyncAutoly() {
		return ContentResolver.getMasterSyncAutomatically();
	}

	private boolean isAccountSyncAutoly() {
		return ContentResolver.getSyncAutomatically(this.mAccount,
				"com.teltario.task");
	}

	private String getSummartString(boolean isSyncAutoly) {
		return isSyncAutoly ? getString(R.string.synced) : getString(R.string.not_synced);
	}

	private void registerSyncStatusObserver() {
		// Settings changes are included so that toggling automatic sync also triggers a refresh.
		this.mSyncObserverHandle = ContentResolver
				.addStatusChangeListener(ContentResolver.SYNC_OBSERVER_TYPE_SETTINGS
						| ContentResolver.SYNC_OBSERVER_TYPE_PENDING
						| ContentResolver.SYNC_OBSERVER_TYPE_ACTIVE, this.mSyncObserver);
	}

	private void registerCheckBoxPreferenceClickListener(CheckBoxPreference pref) {
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Writes the negation of the stored setting rather than the box's own state. The
				// observer's refresh then sets the box from the stored value.
				ContentResolver.setSyncAutomatically(mAccount,
						"com.teltario.task", !isAccountSyncAutoly());

				// Returning true marks the click as handled.
				return true;
			}
		});
	}

	private void registerPreferenceClickListener(Preference pref) {
		pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Only an active sync blocks a new request; a pending one does not.
				if (!ContentResolver.isSyncActive(mAccount,
						"com.teltario.task")) {
					SyncAdapter.requestSync(mAccount);
				}

				return true;
			}
		});
	}

	private void unregisterAllListener() {
		// The observer is only registered when the account existed on resume
		if (this.mSyncObserverHandle != null) {
			ContentResolver.removeStatusChangeListener(this.mSyncObserverHandle);
			this.mSyncObserverHandle = null;
		}
		// Both click listeners are cleared unconditionally; setting a null listener does no harm
		// when none was set.
		this.mPrefSync.setOnPreferenceClickListener(null);
		this.mPrefSyncNoMaster.setOnPreferenceClickListener(null);
	}
}
