/*
 * Keeps the default account id stored through TaskUtils in step with account broadcasts. Every
 * action stores the "account_id" extra, or 1 when the extra is absent. The delete action acts only
 * when the deleted account is the current default. In that case it picks a replacement from the
 * Accounts provider instead of storing the deleted id.
 */
package com.teltario.task;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;

import com.teltario.provider.Accounts;
import com.teltario.task.utility.TaskUtils;

public class AccountReceiver extends BroadcastReceiver{
    static private final String[] ACCOUNT_PROJECTION = { "_id" };
    
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static long getSingleAccountId(Context context) {
        long id = 1L;
        try (Cursor cursor = context.getContentResolver().query(Accounts.CONTENT_URI, ACCOUNT_PROJECTION, null, null, null)) {
            if (cursor == null) {
                return id;
            }
            cursor.moveToLast(); // In order to get "id" column in last row, if there are more than 1 rows in "account" table
            if (cursor.getCount() > 1) {
                id = cursor.getLong(0);
            }
        }
        return id;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        long id = intent.getLongExtra("account_id", 1L);
        String action = intent.getAction();
        if ("com.teltario.task.ACTION_ACCOUNT_DELETE".equals(action)) {
            // Deleting a non-default account leaves the stored default untouched.
            if (id != TaskUtils.getDefaultAccountId(context)) {
                return;
            }
            id = getSingleAccountId(context);
        }
        TaskUtils.setDefaultAccountId(context, id);
    }
}
