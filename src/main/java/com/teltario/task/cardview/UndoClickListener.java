package com.teltario.task.cardview;

import android.content.ContentUris;
import android.view.View;

import com.teltario.provider.TaskInfo;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.utility.TaskUtils;

final class UndoClickListener implements View.OnClickListener {
    final DeletedTaskToast owner;

    UndoClickListener(DeletedTaskToast owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Re-inserts the backed-up row under the default account. A synced task's row is only
        // marked deleted until the next sync, so it is written back in place instead. A fade-out
        // already posted still runs after this dismiss.
        if (owner.values.getAsString("sync_id") != null) {
            owner.mActivity.startService(TaskSaveService.createSaveTaskIntent(owner.mActivity,
                    ContentUris.withAppendedId(TaskInfo.CONTENT_URI, owner.values.getAsLong("_id")),
                    owner.values, null, null));
        } else {
            owner.mActivity.startService(TaskSaveService.createNewTaskIntent(owner.mActivity,
                    owner.values, TaskUtils.getDefaultAccountId(owner.mActivity), null, null));
        }
        owner.popupWindow.dismiss();
    }
}
