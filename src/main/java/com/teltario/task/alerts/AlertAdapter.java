/*
 * Binds each alert cursor row into the alert_item layout for AlertDialogActivity: an account
 * colour strip, the title, a task-type icon, an optional subtitle, an importance mark and a
 * selection checkbox. Checkbox state is kept per task id in checkedStates, which
 * AlertItemClickListener updates on click and the activity can replace or read. Every bound view
 * is also collected in boundViews and exposed through getBoundViews.
 */
package com.teltario.task.alerts;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.teltario.task.R;
import com.teltario.task.utility.TaskUtils;

import java.util.HashMap;
import java.util.HashSet;

public final class AlertAdapter extends ResourceCursorAdapter {
    AlertDialogActivity activity;
    /**
     * Keyed by task id from cursor column 0; bindView unboxes the entry, so every id bound while
     * more than one row is shown needs an entry first.
     */
    HashMap<Long, Boolean> checkedStates = new HashMap<Long, Boolean>();
    private HashSet<View> boundViews = new HashSet<>();

    public AlertAdapter(AlertDialogActivity activity, int unusedResource,
            Cursor cursor) {
        // Always inflates alert_item and starts with no cursor; autoRequery true makes the adapter
        // observe its cursor, so onContentChanged runs when the data changes.
        super(activity, R.layout.alert_item, null, true);
        this.activity = activity;
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        // Columns read here: 0 task id, 1 title, 2 subtitle, 3 account colour, 4 priority, 5
        // later-callback string, whose non-empty value selects the later-task icon.
        long currTaskId = cursor.getLong(0);
        View accountBackground = view.findViewById(R.id.event_account_color);
        accountBackground.setBackgroundColor(cursor.getInt(3));
        TextView titleText = view.findViewById(R.id.event_title);
        titleText.setText(TaskUtils.getTitleOrDefault(context, cursor.getString(1)));
        String laterCallback = cursor.getString(5);
        ImageView eventImage = view.findViewById(R.id.event_type);
        boolean isLaterTask = !TextUtils.isEmpty(laterCallback);
        eventImage.setImageDrawable(ActivityCompat.getDrawable(context, isLaterTask ? R.drawable.asus_ic_notification_doitlater_later_task
                : R.drawable.asus_ic_notification_doitlater_normal_task));
        String subtitle = cursor.getString(2);
        TextView subtitleText = view.findViewById(R.id.event_subtitle);
        if (TextUtils.isEmpty(subtitle)) {
            subtitleText.setVisibility(View.GONE);
        } else {
            subtitleText.setVisibility(View.VISIBLE);
            subtitleText.setText(subtitle);
        }
        // is important.
        int priority = cursor.getInt(4);
        // Only priority 2 shows the tinted importance icon; any other value hides it.
        boolean important = 2 == priority;
        ImageView accountImportance = view.findViewById(R.id.event_account_importance);
        if (important) {
            accountImportance.setColorFilter(TaskUtils.getThemeColor(activity));
            accountImportance.setVisibility(View.VISIBLE);
        } else {
            accountImportance.setVisibility(View.GONE);
        }
        CheckBox checkBox = view.findViewById(R.id.event_checkbox);
        // With a single alert row the checkbox is hidden.
        if (cursor.getCount() > 1) {
            checkBox.setVisibility(View.VISIBLE);
            // A new listener on each bind captures this row's task id, so a recycled view reports
            // the id of the row it shows now.
            checkBox.setOnClickListener(new com.teltario.task.alerts.AlertItemClickListener(this, currTaskId));
            // set checkbox state
            checkBox.setChecked(checkedStates.get(currTaskId));
        } else {
            checkBox.setVisibility(View.GONE);
        }
        boundViews.add(view);
    }

    @TargetApi(19)
    @Override
    protected final void onContentChanged() {
        // The activity reloads its alerts before the base class handles the change.
        activity.reloadAlerts();
        super.onContentChanged();
    }

    public final void setCheckedStates(HashMap<Long, Boolean> checkedStates) {
        this.checkedStates = checkedStates;
    }

    public final HashMap<Long, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public final HashSet<View> getBoundViews() {
        return boundViews;
    }
}
