/*
 * Builds the flat list for a task ListView. setItems splits tasks into today, tomorrow, upcoming
 * and other buckets through TaskUtils and orders the buckets by the saved sort mode. It adds a
 * header entry, made by TaskItemEntry.ofId from the title string resource, before each non-empty
 * bucket, and sorts each bucket with the comparator. getView inflates header or task rows and
 * binds text, reminder, tints and click listeners onto each row's ItemViewHolder. That holder is
 * shared with SwipeTouchListener, and its restoring flag is acted on here at rebind.
 */
package com.teltario.task.listview;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.task.R;
import com.teltario.task.activity.SortDialogFragment;
import com.teltario.task.utility.RecurrenceUtils;
import com.teltario.task.utility.TaskItemEntry;
import com.teltario.task.utility.TaskUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This adapter is used in {@link ListViewFragment}; it groups tasks under date headers.
 */
public final class TaskAdapter extends ArrayAdapter<TaskItemEntry> {

    /**
     * The unsplit task list, kept so setComparator can rebuild the groups.
     */
    private List<TaskItemEntry> items;
    /**
     * Orders tasks inside each group only; the group order comes from the sort mode.
     */
    private Comparator<TaskItemEntry> comparator;
    /**
     * Package-visible so the row click listeners can reach the context.
     */
    Context mContext;

    /**
     * @return {@code true} if the given list item is a header
     */
    private static boolean isHeader(TaskItemEntry task) {
        // Header entries are recognized by task type -2.
        return -2 == task.getTaskType();
    }

    public TaskAdapter(Context context) {
        // The comparator is read from the saved sort settings once, at construction.
        this(context, SortDialogFragment.getComparator(context));
    }

    private TaskAdapter(Context context, Comparator<TaskItemEntry> comparator) {
        // Resource 0 because getView inflates its own layouts.
        super(context, 0);
        mContext = context;
        this.comparator = comparator;
    }

    @Override
    public final boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return !isHeader(getItem(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = convertView;
        TaskItemEntry taskItem = getItem(position);
        // For a header this is the title string resource; for a task it is stored in the holder.
        int taskId = (int) taskItem.getId();
        if (isHeader(taskItem)) {
            HeaderHolder headerHolder;
            // A convert view may come from either layout, so one with the other holder type is
            // discarded and a new one inflated.
            if (view == null || !(view.getTag() instanceof HeaderHolder)) {
                view = layoutInflater.inflate(R.layout.task_item_header, parent, false);
                headerHolder = new HeaderHolder();
                headerHolder.headerText = (TextView) view.findViewById(R.id.task_item_header_text);
                view.setTag(headerHolder);
            } else {
                headerHolder = (HeaderHolder) view.getTag();
            }
            // setText with an int treats the id as a string resource.
            headerHolder.headerText.setText(taskId);
        } else {
            ItemViewHolder itemViewHolder;
            if (view == null || !(view.getTag() instanceof ItemViewHolder)) {
                view = layoutInflater.inflate(R.layout.task_item, parent, false);

                itemViewHolder = new ItemViewHolder();
                itemViewHolder.contentContainer = (ViewGroup) view.findViewById(R.id.task_item_content_container);
                itemViewHolder.actionContainer = (ViewGroup) view.findViewById(R.id.task_item_action_container);
                itemViewHolder.trashContainer = (ViewGroup) view.findViewById(R.id.task_item_trash_icon_container);
                itemViewHolder.deletedContainer = (ViewGroup) view.findViewById(R.id.task_item_deleted_item_container);
                itemViewHolder.headerDivider = view.findViewById(R.id.header_divider);
                itemViewHolder.checkIcon = (ImageView) view.findViewById(R.id.check_icon);
                itemViewHolder.importanceIcon = (ImageView) view.findViewById(R.id.importance_icon);
                itemViewHolder.accountColorView = (ImageView) view.findViewById(R.id.account_color);
                itemViewHolder.trashIcon = (ImageView) view.findViewById(R.id.task_item_trash_icon);
                itemViewHolder.title = (TextView) view.findViewById(R.id.task_title);
                itemViewHolder.descriptionText = (TextView) view.findViewById(R.id.task_description);
                itemViewHolder.reminderText = (TextView) view.findViewById(R.id.reminder_time);
                itemViewHolder.deletedLabel = (TextView) view.findViewById(R.id.task_item_deleted_label);
                itemViewHolder.undoButton = (TextView) view.findViewById(R.id.undo_button);
                itemViewHolder.recurrenceIcon = (ImageView) view.findViewById(R.id.recurrence_icon);

                view.setTag(itemViewHolder);
            } else {
                itemViewHolder = (ItemViewHolder) view.getTag();
                // Undoes divider hiding and alpha changes from an earlier bind; the divider is
                // hidden again below if this row follows a header.
                itemViewHolder.headerDivider.setVisibility(View.VISIBLE);
                view.setAlpha(1);
            }

            // Written on every bind so swipe and undo code act on the task the view now shows.
            itemViewHolder.taskId = taskId;
            itemViewHolder.position = position;

            // A view whose delete was committed has its undo UI cleared before it shows another
            // task.
            if (itemViewHolder.restoring) {
                itemViewHolder.restore();
            }

            Resources resources = mContext.getResources();
            int themeColor = TaskUtils.getThemeColor(mContext);

            itemViewHolder.title.setText(TaskUtils.getTitleOrDefault(mContext, taskItem.getTitle()));

            String description = taskItem.getDescription();
            // A null or empty description hides the line entirely.
            if (TextUtils.isEmpty(description)) {
                itemViewHolder.descriptionText.setVisibility(View.GONE);
            } else {
                itemViewHolder.descriptionText.setText(description);
                itemViewHolder.descriptionText.setVisibility(View.VISIBLE);
            }

            final boolean checked = taskItem.isChecked();
            if (checked) {
                itemViewHolder.checkIcon.setColorFilter(themeColor);
            } else {
                itemViewHolder.checkIcon.clearColorFilter();
            }

            // A new listener per bind captures the current checked state.
            itemViewHolder.checkIcon
                    .setOnClickListener(new CompleteClickListener(this, checked, itemViewHolder, taskItem, themeColor));

            // The recurrence icon needs a non-empty rule, a start date other than -1, and an
            // account type accepted by TaskUtils.
            final boolean recurring = !TextUtils.isEmpty(taskItem.getRrule())
                    && taskItem.getStartDate() != -1 && TaskUtils.isAsusPackage(taskItem.getAccountType());
            itemViewHolder.recurrenceIcon.setVisibility(recurring ? View.VISIBLE : View.GONE);
            long taskReminderTime = taskItem.getReminderTimeMillis();
            // For a recurring task the reminder lead time is passed on. For example, a start of
            // 10:00 and a reminder at 9:45 give a 15-minute lead for RecurrenceUtils to apply to
            // the next occurrence.
            if (recurring && taskReminderTime != -1) {
                taskReminderTime = RecurrenceUtils.getNextReminderTime(mContext, itemViewHolder.taskId,
                        taskItem.getStartDate() - taskReminderTime);
            }

            // -1 means no reminder, so the line is hidden.
            if (taskReminderTime == -1) {
                itemViewHolder.reminderText.setVisibility(View.GONE);
            } else {
                itemViewHolder.reminderText.setText(
                        DateUtils.formatDateTime(mContext, taskReminderTime,
                                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_NUMERIC_DATE));
                itemViewHolder.reminderText.setVisibility(View.VISIBLE);
            }

            // Only importance 2 counts as high and gets the tint.
            final boolean priority = (2 == taskItem.getImportance());
            if (priority) {
                itemViewHolder.importanceIcon.setColorFilter(themeColor);
            } else {
                itemViewHolder.importanceIcon.clearColorFilter();
            }

            itemViewHolder.importanceIcon
                    .setOnClickListener(new ImportanceClickListener(this, priority, itemViewHolder, taskItem, themeColor));

            itemViewHolder.accountColorView.setBackgroundColor(taskItem.getAccountColor());

            // The undo listener restores this row's content.
            itemViewHolder.undoButton.setOnClickListener(new UndoClickListener(this, itemViewHolder, resources));

            // The first task after a header hides its divider.
            if (position > 0 && isHeader(getItem(position - 1))) {
                itemViewHolder.headerDivider.setVisibility(View.INVISIBLE);
            }

        }
        return view;
    }

    public final void setItems(List<TaskItemEntry> tasks) {
        items = tasks;

        // The list is cleared even for null or empty input, which leaves the adapter empty.
        clear();

        if (tasks == null || tasks.isEmpty()) return;

        List<TaskItemEntry> todayTaskList = new ArrayList<>();
        List<TaskItemEntry> tomorrowTaskList = new ArrayList<>();
        List<TaskItemEntry> upcomingTaskList = new ArrayList<>();
        List<TaskItemEntry> otherTaskList = new ArrayList<>();

        TaskUtils.sortTasksByDate(tasks, todayTaskList, tomorrowTaskList, upcomingTaskList,
                otherTaskList);

        // Mode 1 lists upcoming, tomorrow, today, then other; mode 2 lists other first; any other
        // mode starts with today.
        switch (SortDialogFragment.getSortMode(mContext)) {
            case 1:
                addGroup(upcomingTaskList, R.string.group_title_upcoming);
                addGroup(tomorrowTaskList, R.string.tomorrow);
                addGroup(todayTaskList, R.string.today);
                addGroup(otherTaskList, R.string.group_title_other);
                break;
            case 2:
                addGroup(otherTaskList, R.string.group_title_other);
                addGroup(todayTaskList, R.string.today);
                addGroup(tomorrowTaskList, R.string.tomorrow);
                addGroup(upcomingTaskList, R.string.group_title_upcoming);
                break;
            default:
                addGroup(todayTaskList, R.string.today);
                addGroup(tomorrowTaskList, R.string.tomorrow);
                addGroup(upcomingTaskList, R.string.group_title_upcoming);
                addGroup(otherTaskList, R.string.group_title_other);
                break;
        }
    }

    public final void setComparator(Comparator<TaskItemEntry> comparator) {
        this.comparator = comparator;
        // Rebuilds every group from the stored list so the new order shows at once.
        setItems(items);
    }

    private void addGroup(List<TaskItemEntry> taskList, int titleResId) {
        // Empty buckets get no header.
        if (taskList.isEmpty()) return;

        add(TaskItemEntry.ofId(titleResId));
        // Sorts the fresh bucket list in place before appending it after its header.
        Collections.sort(taskList, comparator);
        addAll(taskList);
    }
}
