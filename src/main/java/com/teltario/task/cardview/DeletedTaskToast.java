/*
 * Shows a toast-like popup with an undo button after a task is deleted, holding the deleted row's
 * values for UndoClickListener to restore. A Toast that is never shown supplies the popup's
 * background, gravity and offsets, so it sits where a normal toast would. show lifts the popup
 * above the navigation bar when one is found, fades it in, and starts the chain
 * ToastHideScheduler, ToastFadeOutStarter, ToastFadeOutListener that fades it out after three
 * seconds and disables undo.
 */
package com.teltario.task.cardview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.task.R;

import java.lang.reflect.Method;

public final class DeletedTaskToast {
    /**
     * Columns read from the task row when a card is dismissed; the copied values are what undo
     * writes back.
     */
    public static final String[] projection = new String[] {
        "_id",
        "title",
        "subtitle",
        "description",
        "completed",
        "importance",
        "sensitivity",
        "date_completed",
        "start_date",
        "due_date",
        "due_jday",
        "has_reminder",
        "info_reminder_time_millis",
        "info_reminder_time_jday",
        "is_recurrence",
        "recurrence",
        "recurrence_due_date",
        "timezone",
        "rrule",
        "mailbox_id",
        "dirty",
        "deleted",
        "sync_id",
        "sync_key",
        "sync_time",
        "image",
        "later_package_name",
        "later_data1",
        "later_callback",
        "later_time",
        "task_type"
    };

    /**
     * Package-private so the listener and scheduler classes can reach the popup, activity,
     * handler, values and views directly.
     */
    PopupWindow popupWindow;
    Activity mActivity;
    /**
     * Created on the constructing thread, so that thread's Looper runs the delayed fade-out even
     * though the delay is posted from a background thread.
     */
    Handler mHandler;
    ContentValues values;
    TextView undoButton;
    View container;
    /**
     * Static and replaced by each new popup; it is only read for layout hints.
     */
    private static Toast baseToast = null;

    public DeletedTaskToast(Activity activity, ContentValues contentValues) {
        popupWindow = new PopupWindow(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mActivity = activity;
        mHandler = new Handler();
        values = contentValues;
        baseToast = Toast.makeText(mActivity, "", Toast.LENGTH_SHORT);
        View view = mActivity.getLayoutInflater().inflate(R.layout.deleted_task_toast, null);
        container = view.findViewById(R.id.delete_task_toast_container);
        // Text toasts of apps targeting API 30+ carry no view, so there is no background to copy.
        if (baseToast.getView() != null) {
            container.setBackground(baseToast.getView().getBackground());
        }
        popupWindow.setContentView(view);
        undoButton = (TextView) view.findViewById(R.id.undo_button);
        undoButton.setOnClickListener(new UndoClickListener(this));
    }

    /**
     * Asks the window manager service through reflection for hidden platform methods; any failure,
     * such as a missing method, is printed and reported as no navigation bar.
     */
    private static boolean hasNavigationBar() {
        boolean hasNavigationBar = false;
        try {
            Class clazz = Class.forName("android.view.WindowManagerGlobal");
            Method getServiceMethod = clazz.getDeclaredMethod("getWindowManagerService");
            Object windowManagerService = getServiceMethod.invoke(null);
            Class windowManagerServiceClz = windowManagerService.getClass();
            Method hasNavigationBarMethod = windowManagerServiceClz.getDeclaredMethod("hasNavigationBar");
            hasNavigationBar = (boolean) hasNavigationBarMethod.invoke(windowManagerService);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    public final void show(boolean animate) {
        // Extra lift added to the toast's own y offset, left at 0 unless a navigation bar height
        // is found.
        int bottomOffset = 0;
        int gravity = baseToast.getGravity();
        int xOffset = baseToast.getXOffset();
        int yOffset = baseToast.getYOffset();

        if (hasNavigationBar()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Resources resources = mActivity.getResources();
                int orientation = mActivity.getResources().getConfiguration().orientation;
                // Phones in landscape add no offset; tablets in landscape use the landscape
                // dimension and any device in portrait uses the portrait one.
                if (!mActivity.getResources().getBoolean(R.bool.is_tablet)
                        && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // There is no NavigationBarHeight on phones with landscape orientation.
                } else {
                    // Get NavigationBarHeight
                    int resourceId;
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                    } else {
                        resourceId = resources.getIdentifier("navigation_bar_height_landscape", "dimen", "android");
                    }
                    // getIdentifier returns 0 when the platform has no such dimension, which
                    // leaves the offset at 0.
                    if (resourceId > 0) {
                        bottomOffset = mActivity.getResources().getDimensionPixelSize(resourceId);
                    }
                }
            }
        }

        // Anchored to the activity's content view with the toast's gravity, e.g. a toast y offset
        // of 64 px and a 48 px navigation bar place the popup 112 px from that edge.
        popupWindow.showAtLocation((View) mActivity.findViewById(android.R.id.content), gravity, xOffset, bottomOffset + yOffset);
        container.setVisibility(View.VISIBLE);
        container.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.deleted_task_toast_fade_in));
        // The thread only posts the delayed fade-out to mHandler and then ends.
        new Thread(new ToastHideScheduler(this)).start();
    }

    /**
     * Only hides the window; a fade-out already posted still runs later.
     */
    public final void dismiss() {
        popupWindow.dismiss();
    }


}
