package com.teltario.task.cardview;

import android.view.View;

import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.utility.TaskUtils;

final class UndoClickListener implements View.OnClickListener {
    final DeletedTaskToast owner;

    UndoClickListener(DeletedTaskToast owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        // Re-inserts the backed-up row under the default account. A fade-out already posted still
        // runs after this dismiss.
        owner.mActivity.startService(TaskSaveService.createNewTaskIntent(owner.mActivity,
                owner.values, TaskUtils.getDefaultAccountId(owner.mActivity), null, null));
        owner.popupWindow.dismiss();
    }
}
