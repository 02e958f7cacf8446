/*
 * Decides whether the SyncService component should be enabled and applies that choice through the
 * package manager. Once the "first_use_do_it_later" flag is set, the stored sync preference
 * decides. Before that, only a package-replaced intent is handled, and the choice depends on
 * whether Google account entries exist. On a package replace where the flag is set but sync is
 * off, it first marks Google accounts syncable for the "com.teltario.task" authority, and turns
 * the preference on when entries exist.
 */
package com.teltario.task.syncadapter;

import android.accounts.Account;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.SyncStatusUtils;
import com.teltario.task.utility.TaskUtils;

public class EnableSyncService extends IntentService {
    public EnableSyncService() {
        super(EnableSyncService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean todoSyncAdapterEnable = false;
        boolean firstUserProcessFinish = PreferenceHelper.getBoolean(this,
                "first_use_do_it_later", false);
        if (firstUserProcessFinish) {
            todoSyncAdapterEnable = PreferenceHelper.getBoolean(this,
                    "preferences_google_task_sync_enabled", false);
        } else if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())) {
            return;
        }

        if (firstUserProcessFinish
                && Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction())
                && !todoSyncAdapterEnable) {
            //Set the account can be sync
            Account[] accounts = TaskUtils.getGoogleAccounts(this);
            for (Account account : accounts) {
                // Only accounts not yet syncable are changed, so accounts that are already
                // syncable are left as they are.
                if (!SyncStatusUtils.isSyncable(account)) {
                    ContentResolver.setIsSyncable(account, "com.teltario.task", 1);
                }
            }

            if (TaskUtils.hasGoogleAccountEntries(this)) {
                PreferenceHelper.putBoolean(this,
                        "preferences_google_task_sync_enabled", true);
                todoSyncAdapterEnable = true;
            }
        }

        // Reached only on a package replace; here the stored preference is ignored.
        if (!firstUserProcessFinish) {
            todoSyncAdapterEnable = TaskUtils.hasGoogleAccountEntries(this);
        }

        // Enable or disable the SyncService component to match the sync setting
        ComponentName componentName = new ComponentName(this, SyncService.class);
        PackageManager packageManager = getPackageManager();
        int configuredState = todoSyncAdapterEnable ?
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // The setting is written only when it differs, and DONT_KILL_APP keeps the running process
        // alive.
        if (packageManager.getComponentEnabledSetting(componentName) != configuredState) {
            packageManager.setComponentEnabledSetting(componentName,
                    configuredState,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
