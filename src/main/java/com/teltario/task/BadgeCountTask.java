/*
 * On a background thread, counts tasks that are not completed, not deleted and visible. It then
 * broadcasts that count with this app's package and its TaskActivity class name as a badge count
 * update.
 */
package com.teltario.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.teltario.provider.TaskInfo;
import com.teltario.task.utility.ContentQueryHelper;

final class BadgeCountTask extends AsyncTask {
    final LauncherTaskBadgeUpdateReceiver receiver;
    private Context mContext;
    @Override
    protected final Object doInBackground(Object[] args) {
        Intent countIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        countIntent.putExtra("badge_count_package_name", "com.teltario.task");
        countIntent.putExtra("badge_count_class_name", "com.teltario.task.activity.TaskActivity");
        
        // In SQL a NULL in deleted makes "deleted != 1" not true, so such rows are left out of the
        // count.
        final String selection = "completed = 0 AND deleted!= 1 AND is_visible = 1";
        countIntent.putExtra("badge_count", ContentQueryHelper.countRows(mContext, TaskInfo.CONTENT_URI, selection, null));
        mContext.sendBroadcast(countIntent);
        return null;
    }
    
    public BadgeCountTask(LauncherTaskBadgeUpdateReceiver receiver, Context context){
        super();
        this.receiver = receiver;
        this.mContext = context;
    }
}
