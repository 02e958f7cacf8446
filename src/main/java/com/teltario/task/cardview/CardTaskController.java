/*
 * Turns grid card gestures into task actions: a swipe-dismissed card is backed up and removed with
 * an undo popup, and a tap runs the task's later action. onDismissed reads the card's whole row
 * through DeletedTaskToast.projection into ContentValues, hands them to a new DeletedTaskToast,
 * then asks TaskSaveService to remove the task. At most one undo popup is tracked in undoToast,
 * and each new dismissal closes the previous one first. dispatchSwipeEvent mirrors the pressed
 * state and ripple hotspot onto the touched card.
 */
package com.teltario.task.cardview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.activity.SwipeDismissTouchListener;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.utility.TaskItemEntry;
import com.teltario.task.utility.TaskUtils;

import java.io.File;

public final class CardTaskController extends SwipeDismissTouchListener<StaggeredGridView> {

    /**
     * Popup for the most recent deletion, or null once dismissed; a replaced popup is no longer
     * reachable from here.
     */
    private DeletedTaskToast undoToast = null;

    public CardTaskController(Activity activity, StaggeredGridView listView) {
        super(activity, listView);
    }

    /**
     * Calling this again after a dismissal does nothing, since the field is cleared.
     */
    public final void dismissToast() {
        if (undoToast != null) {
            undoToast.dismiss();
            undoToast = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected final void onDismissed(View view) {
        // Each card view's tag is its ViewHolder, whose item carries the task id used for both the
        // backup query and the removal.
        long taskId = ((ViewHolder) view.getTag()).item.getId();
        // Closes the earlier undo popup before a new one is made, so only the latest deletion can
        // be undone.
        dismissToast();
        // Backup the deleted Task item; the task is only removed when a backup was made
        try (Cursor cursor = mActivity.getContentResolver().query(TaskInfo.CONTENT_URI, DeletedTaskToast.projection,
                "_id = ?", new String[] { String.valueOf(taskId) }, null);) {
            if (cursor == null || cursor.getCount() == 0) {
                return;
            }
            cursor.moveToFirst();
            ContentValues values = new ContentValues();
            String[] columnNames = cursor.getColumnNames();
            int index = 0;
            // Copies each column under its stored type, pairing names with indexes by position; a
            // type outside the five cases leaves that column out of the backup.
            for (String columnName : columnNames) {
                int type = cursor.getType(index);
                switch (type) {
                    case Cursor.FIELD_TYPE_NULL:
                        values.putNull(columnName);
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        values.put(columnName, cursor.getLong(index));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        values.put(columnName, cursor.getFloat(index));
                        break;
                    case Cursor.FIELD_TYPE_STRING:
                        values.put(columnName, cursor.getString(index));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        values.put(columnName, cursor.getBlob(index));
                        break;
                    default:
                        break;
                }
                index ++;
            }
            // The popup keeps the copied values, so undo can write the row back after the service
            // has removed it.
            undoToast = new DeletedTaskToast(mActivity, values);
            undoToast.show(true);
        }

        // Removal goes through the service with a one-element id array and starts only after the
        // cursor is closed.
        mActivity.startService(TaskSaveService.createRemoveTaskIntent(mActivity, new long[] {
                ((ViewHolder) view.getTag()).item.getId()
               }, TaskActivity.class, "removeTask"));
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected final void dispatchSwipeEvent(boolean isDown, MotionEvent event) {
        if (mDownView != null) {
            ViewHolder holder = (ViewHolder) mDownView.getTag();
            mDownView.setPressed(isDown);
            // On press, moves the ripple hotspot to the touch point in the card's own coordinates,
            // e.g. a touch at raw x 500 on a card whose left edge is at screen x 200 gives hotspot
            // x 300.
            if (isDown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Drawable foreground = holder.selectorOverlay.getForeground();
                if (foreground != null) {
                    int[] location = new int[2];
                    mDownView.getLocationOnScreen(location);
                    foreground.setHotspot(event.getRawX() - location[0], event.getRawY() - location[1]);
                    holder.selectorOverlay.setForeground(foreground);
                }
            }
        }
    }

    @Override
    protected final void onTapCancelled() {
        TaskItemEntry item = ((ViewHolder) mDownView.getTag()).item;

        Uri uri = null;
        // A null intent means no app can handle the task's later action, so only a message is
        // shown.
        Intent intent = TaskUtils.getLaterIntent(mActivity, item);

        if (intent == null) {
            Toast.makeText(mActivity, R.string.later_action_no_apps, Toast.LENGTH_SHORT).show();
        } else {
            String packageName = item.getLaterPackageName();
            uri = intent.getData();
            // For photo-app actions the file behind the intent's data must still exist; a null uri
            // counts as missing.
            if (TaskUtils.isPhotoAppPackage(packageName)
                    && (uri == null || !new File(uri.getPath()).exists())) {
                Toast.makeText(mActivity, R.string.later_action_file_has_been_deleted, Toast.LENGTH_SHORT).show();
            } else {
                // Request Permission if the permission isn't granted
                boolean requestPermission = false;
                // Task type 1 needs CALL_PHONE; without it the permission is requested instead of
                // running the action.
                if (item.getTaskType() == 1 &&
                        TaskUtils.lacksPermission(mActivity, Manifest.permission.CALL_PHONE)) {
                    requestPermission = true;
                }

                if (requestPermission) {
                    // The request code is derived from the task id, e.g. id 3 gives 3 * 2309 + 102
                    // = 7029; the cast applies to the id before the int multiplication.
                    ActivityCompat.requestPermissions(mActivity,
                            new String[]{Manifest.permission.CALL_PHONE},
                            (int) item.getId() * 2309 + 102);
                } else {
                    TaskUtils.completeLaterTask(mActivity, item);
                }
            }
        }
    }
}
