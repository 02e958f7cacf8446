/*
 * Launches an authorization screen passed in by the caller and acts on its answer for one account.
 * The account is kept across recreation through the saved state bundle. Approval passes the
 * account to c.a with force and expedited flags; refusal deletes that account's rows.
 */
package com.teltario.task.google;

import android.accounts.Account;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.teltario.provider.Accounts;
import com.teltario.task.R;
import com.teltario.task.google.helper.DataCleaner;
import com.teltario.task.utility.TaskUtils;
import com.google.android.gms.common.internal.c;

public class CheckAuthActivity extends Activity {
	
	private Account account;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(TaskUtils.getThemeStyle(this));
		
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setContentView(R.layout.null_item_view);
		// Only on first creation, so a recreated activity does not launch the authorization screen
		// again; its result still arrives in onActivityResult.
		if (savedInstanceState == null) {
			Intent authIntent = intent.getParcelableExtra("extra_auth_action");
			authIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			account = intent.getParcelableExtra("extra_auth_account");
			startActivityForResult(authIntent, 763092);
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		account = savedInstanceState.getParcelable("accounts");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 763092) {
			// Falls back to the launching intent's extra when no saved account was restored.
			if(account == null) {
				intent = getIntent();
				if(intent == null) {
					finish();
					return;
				} else {
					account = intent.getParcelableExtra("extra_auth_account");
				}
			}
			if(resultCode == RESULT_OK) {
				Bundle extras = new Bundle();
				extras.putBoolean("force", true);
				extras.putBoolean("expedited", true);
				c.a(account, extras);
			} else {
				// Authorization was not granted: clean up the rows of this account
				DataCleaner.clean(this, Accounts.CONTENT_URI, "account_name = ? AND account_type = ?", new String[] {account.name, account.type});
			}
		}
		// Reached for any request code, so the activity always closes after a result.
		setIntent(null);
		finish();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle saveInstanceState) {
		super.onSaveInstanceState(saveInstanceState);
		saveInstanceState.putParcelable("accounts", account);
	}
}
