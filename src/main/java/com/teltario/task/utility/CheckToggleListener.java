/*
 * Flips a task's completion mark when its check image is tapped. The image and the in-memory entry
 * change at once, then a save request carrying only the completed column goes to TaskSaveService
 * for that task's row. The direction of the flip comes from the checked flag captured at
 * construction, not from the entry's current state.
 */
package com.teltario.task.utility;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;

final class CheckToggleListener implements View.OnClickListener {
    /**
     * State before the tap; onClick always writes its opposite.
     */
    final boolean checked;
    final ImageView checkImage;
    final TaskItemEntry entry;
    final Context context;

    CheckToggleListener(boolean checked, ImageView checkImage, TaskItemEntry entry, Context context) {
        this.checked = checked;
        this.checkImage = checkImage;
        this.entry = entry;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        boolean isCompleted;
        if (this.checked) {
            this.checkImage.setImageResource(R.drawable.asus_alltask_unchose);
            this.entry.setChecked(false);
            isCompleted = false;
        } else {
            this.checkImage.setImageResource(R.drawable.asus_alltask_chose);
            this.entry.setChecked(true);
            isCompleted = true;
        }
        ContentValues cv = new ContentValues();
        // Stored as 1 or 0; e.g. a listener built with checked true writes completed = 0.
        cv.put("completed", isCompleted ? 1 : 0);
        // The id appended to TaskInfo.CONTENT_URI limits the update to this one task's row; the
        // activity class and "viewTask" are handed to createSaveTaskIntent along with the values.
        this.context.startService(TaskSaveService.createSaveTaskIntent(this.context, ContentUris.withAppendedId(TaskInfo.CONTENT_URI, this.entry.getId()), cv, TaskActivity.class, "viewTask"));
    }
}
