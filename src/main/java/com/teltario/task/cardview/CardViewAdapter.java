/*
 * Binds sorted task entries to card views for the staggered grid and keeps a small cache of
 * thumbnail blobs read from the task provider. setTasks sorts the given list with the current
 * comparator, loads it into the adapter and appends a placeholder entry. getView fills a reused or
 * newly inflated card through a ViewHolder and attaches per-card click listeners that use this
 * adapter's context. It also calls prefetchThumbnails so the card's image can be read from
 * thumbnailCache. setSortOrder replaces the comparator and rebuilds through setTasks, which also
 * empties the cache.
 */
package com.teltario.task.cardview;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.calendarcommon2.EventRecurrence;
import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.activity.SortDialogFragment;
import com.teltario.task.recurrencepicker.RecurrenceFormatter;
import com.teltario.task.utility.BitmapUtils;
import com.teltario.task.utility.TaskItemEntry;
import com.teltario.task.utility.TaskUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Custom <code>ArrayAdapter</code> for displaying tasks
 * in the cardview.
 *
 */
public final class CardViewAdapter extends ArrayAdapter<TaskItemEntry> {
    /**
     * Package-visible so the click listeners can start services and activities and show toasts
     * with it.
     */
    Context mContext;
    private Comparator<TaskItemEntry> sortComparator;
    /**
     * Columns read by position in prefetchThumbnails: index 0 is the task id and index 1 is the
     * image blob.
     */
    private static final String[] projection = {"_id", "image"};

    /**
     * The list last passed to setTasks, kept so setSortOrder can re-sort and reload it; null until
     * setTasks is first called.
     */
    private List<TaskItemEntry> tasks;
    /**
     * Thumbnail bytes keyed by task id, holding only entries for the window last fetched; a task
     * with no image row is absent, and its image view is hidden.
     */
    private HashMap<Long, byte[]> thumbnailCache = new HashMap<>();

    /**
     * Makes thumbnailCache cover the items within diff + 15 positions on each side of position. It
     * returns at once when the item is already cached and position is not a multiple of 15, so
     * while scrolling over cached items a refresh runs only at every 15th position. For position
     * 30 and diff 0 it visits indices 15 to 45, clipped to 0..getCount()-1, and queries only the
     * ids not yet cached. The query runs synchronously on the calling thread.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void prefetchThumbnails(final int position, final int diff) {
        if (position % 15 != 0 && thumbnailCache.containsKey(getItem(position).getId())) {
            return;
        }

        final HashMap<Long, byte[]> tempCache = new HashMap<>();
        // Builds a selection such as _id IN (4,7,9) from the missing ids; the ids are numbers
        // appended directly, so no selection arguments are passed.
        final StringBuilder whereClause = new StringBuilder("_id IN (");
        for (int i = (diff + 15) * -1; i <= diff + 15; i++) {
            final int startIndex = position + i;
            if (startIndex < 0 || startIndex >= getCount()) {
                continue;
            }

            final long itemId = getItem(startIndex).getId();
            if (!thumbnailCache.containsKey(itemId)) {
                whereClause.append(itemId).append(",");
            } else {
                // Entries already cached are carried over so they survive the cache replacement at
                // the end.
                tempCache.put(itemId, thumbnailCache.get(itemId));
            }
        }

        final int commaIndex = whereClause.lastIndexOf(",");
        // No comma means every id in the window was already cached; the cache is then left
        // untouched, including entries outside the window.
        if (commaIndex == -1) {
            return;
        }
        // Drops the trailing comma before closing the list.
        whereClause.deleteCharAt(commaIndex).append(")");

        try (Cursor c = mContext.getContentResolver().query(TaskInfo.CONTENT_URI, projection,
                whereClause.toString(), null, null)) {
            // With no cursor the method returns before touching the cache, so the old entries
            // stay.
            if (c == null) {
                return;
            }
            while (c.moveToNext()) {
                tempCache.put(c.getLong(0), c.getBlob(1));
            }
        }

        // Clearing and refilling evicts thumbnails outside the window, so the cache holds at most
        // 2 × (diff + 15) + 1 entries, which is 31 for diff 0.
        thumbnailCache.clear();
        thumbnailCache.putAll(tempCache);
    }

    /**
     * ArrayAdapter gets resource 0 because getView inflates its own layouts; the public
     * constructor supplies the comparator from SortDialogFragment.
     */
    private CardViewAdapter(final Context context, final Comparator<TaskItemEntry> sorter) {
        super(context, 0);
        mContext = context;
        sortComparator = sorter;
    }

    public CardViewAdapter(final Context context) {
        this(context, SortDialogFragment.getComparator(context));
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(mContext);
        final TaskItemEntry item = getItem(position);
        // Entries with task type -3 are drawn as a footer: its span is set to the grid's column
        // count so it fills a whole row, and it gets no ViewHolder tag.
        if (-3 == item.getTaskType()) {
            convertView = inflater.inflate(R.layout.task_item_footer, parent, false);
            final StaggeredLayoutParams params =
                    (StaggeredLayoutParams) convertView.getLayoutParams();
            final StaggeredGridView gridView =
                    (StaggeredGridView) parent.findViewById(R.id.task_staggered_grid_view);
            params.span = gridView.getColumnCount();
            convertView.setLayoutParams(params);
            return convertView;
        }

        ViewHolder holder;
        // A footer view carries no ViewHolder tag, so it is never reused for a card and a fresh
        // card is inflated instead.
        if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
            convertView = inflater.inflate(R.layout.task_card, parent, false);
            holder = new ViewHolder();
            holder.selectorOverlay =
                    (FrameLayout) convertView.findViewById(R.id.card_selector_overlay);
            holder.contentContainer =
                    convertView.findViewById(R.id.content_container);
            holder.appNameDivider =
                    convertView.findViewById(R.id.task_later_app_name_divider);
            holder.title =
                    (TextView) convertView.findViewById(R.id.title);
            holder.subtitle =
                    (TextView) convertView.findViewById(R.id.subtitle);
            holder.description =
                    (TextView) convertView.findViewById(R.id.description);
            holder.laterTime =
                    (TextView) convertView.findViewById(R.id.later_time);
            holder.laterAppName =
                    (TextView) convertView.findViewById(R.id.later_app_name);
            // The app name colour depends only on the theme, so it is set once at inflation.
            holder.laterAppName.setTextColor(TaskUtils.getThemeColor(mContext));
            holder.dueDate =
                    (TextView) convertView.findViewById(R.id.due_date);
            holder.image =
                    (ImageView) convertView.findViewById(R.id.image);
            holder.completeCheckbox =
                    (ImageView) convertView.findViewById(R.id.complete_checkbox);
            holder.importanceButton =
                    (ImageView) convertView.findViewById(R.id.importance_button);
            holder.editButton =
                    (ImageView) convertView.findViewById(R.id.edit_button);
            holder.recurrenceRule =
                    (TextView) convertView.findViewById(R.id.recurrence_rule);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // A recycled card may carry an alpha or horizontal offset from its previous use; these
            // are reset to fully opaque and unshifted.
            convertView.setAlpha(1.0f);
            convertView.setTranslationX(0.0f);
        }

        final int themeColor = TaskUtils.getThemeColor(mContext);
        holder.item = item;

        final String title = item.getTitle();
        holder.title.setText(TaskUtils.getTitleOrDefault(mContext, title));

        final String subtitle = item.getSubtitle();
        if (TextUtils.isEmpty(subtitle)) {
            holder.subtitle.setVisibility(View.GONE);
        } else {
            holder.subtitle.setVisibility(View.VISIBLE);
            holder.subtitle.setText(subtitle);
        }

        final String description = item.getDescription();
        if (TextUtils.isEmpty(description)) {
            holder.description.setVisibility(View.GONE);
        } else {
            holder.description.setVisibility(View.VISIBLE);
            holder.description.setText(description);
        }

        final long laterTime = item.getLaterTime();
        // The label shows only when a later time is set and lies more than a minute in the past. A
        // time 30 seconds ago, or any future time, gives a difference of at most 60000 ms and is
        // hidden. A time 5 minutes ago shows a relative span.
        if (laterTime == -1 || System.currentTimeMillis() - laterTime <= DateUtils.MINUTE_IN_MILLIS) {
            holder.laterTime.setVisibility(View.GONE);
        } else {
            holder.laterTime.setVisibility(View.VISIBLE);
            final CharSequence relativeTime = DateUtils
                    .getRelativeTimeSpanString(laterTime);
            holder.laterTime.setText(relativeTime);
        }

        final String name = TaskUtils
                .getAppLabel(mContext, item.getLaterPackageName());
        if (TextUtils.isEmpty(name)) {
            holder.laterAppName.setVisibility(View.GONE);
        } else {
            holder.laterAppName.setVisibility(View.VISIBLE);
            holder.laterAppName.setText(name);
        }

        final long dueDate = item.getDueDate();
        if (dueDate == -1) {
            holder.dueDate.setVisibility(View.GONE);
        } else {
            holder.dueDate.setVisibility(View.VISIBLE);
            // Abbreviated weekday, date and year
            final String formattedDate = DateUtils
                    .formatDateTime(mContext, dueDate, DateUtils.FORMAT_SHOW_WEEKDAY
                            | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL);
            holder.dueDate.setText(String.format("%s: %s", mContext.getString(R.string.task_card_due), formattedDate));
        }

        // The divider shows when either the app name or the due date is shown.
        holder.appNameDivider.setVisibility((TextUtils.isEmpty(name) &&
                dueDate == -1) ? View.GONE : View.VISIBLE);

        holder.editButton.setOnClickListener(new OpenEditClickListener(this, item));

        final String rrule = item.getRrule();
        if (TextUtils.isEmpty(rrule)) {
            holder.recurrenceRule.setVisibility(View.GONE);
        } else {
            holder.recurrenceRule.setVisibility(View.VISIBLE);
            // The rule is parsed with the task's start date as its start, and the formatter gets
            // the default timezone held by the new Time.
            final EventRecurrence rule = new EventRecurrence();
            final Time startTime = new Time();
            startTime.set(item.getStartDate());
            rule.startDate = startTime;
            rule.parse(rrule);
            holder.recurrenceRule.setText(RecurrenceFormatter.getRepeatString(
                    mContext, rule, startTime.timezone));
        }

        final boolean isChecked = item.isChecked();
        if (isChecked) {
            holder.completeCheckbox.setColorFilter(themeColor);
        } else {
            holder.completeCheckbox.clearColorFilter();
        }
        // Listeners capture the checked and importance state at bind time, which fixes the
        // direction of a click's toggle; every bind replaces them.
        holder.completeCheckbox.setOnClickListener(new CompleteClickListener(this, isChecked,
                holder, item, themeColor));

        // Only importance value 2 counts as important and is tinted with the theme colour.
        final boolean isImportance = 2 == item.getImportance();
        if (isImportance) {
            holder.importanceButton.setColorFilter(themeColor);
        } else {
            holder.importanceButton.clearColorFilter();
        }
        holder.importanceButton.setOnClickListener(new ImportanceClickListener(this,
                isImportance, holder, item, themeColor));

        // Thumbnails come only from the cache, so the window around this card is fetched first.
        prefetchThumbnails(position, 0);
        // Null when the task had no image row or the window query could not run.
        final byte[] thumbnail = thumbnailCache.get(item.getId());
        if (thumbnail == null) {
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // The bytes are decoded again on every bind; no decoded bitmap is kept between calls.
            holder.image.setImageBitmap(BitmapUtils.decodeSampled(thumbnail, 256, 256));
        }

        // Both branches set every text colour, because a recycled card keeps the colours of the
        // item it showed before.
        if (isChecked) {
            final int titleColor = ActivityCompat.getColor(mContext,
                    R.color.task_card_title_completed_color);
            holder.title.setTextColor(titleColor);
            holder.subtitle.setTextColor(titleColor);
            holder.description.setTextColor(titleColor);

            holder.laterTime.setTextColor(titleColor);
            holder.dueDate.setTextColor(titleColor);

            // A completed task's thumbnail is drawn through a grayscale filter built with 80.0f;
            // the other branch clears it for uncompleted tasks.
            if (thumbnail != null) {
                holder.image.setColorFilter(TaskUtils.createGrayscaleFilter(
                        80.0f));
            }
        } else {
            final int titleColor = ActivityCompat.getColor(mContext,
                    R.color.task_card_title_uncompleted_color);
            final int appNameColor = ActivityCompat.getColor(mContext,
                    R.color.task_card_later_time_text_color);
            holder.title.setTextColor(titleColor);
            holder.subtitle.setTextColor(titleColor);
            holder.description.setTextColor(titleColor);

            holder.laterTime.setTextColor(appNameColor);
            holder.dueDate.setTextColor(titleColor);

            if (thumbnail != null) {
                holder.image.clearColorFilter();
            }
        }

        return convertView;
    }

    /**
     * Sorts the caller's list in place, so the passed list is reordered. Null or empty input
     * leaves the adapter with no entries, not even the footer, which lets the fragment show its
     * empty view. The thumbnail cache is cleared because positions now map to different tasks.
     */
    public void setTasks(final List<TaskItemEntry> tasks) {
        this.tasks = tasks;
        clear();
        thumbnailCache.clear();
        if (tasks != null && !tasks.isEmpty()) {
            Collections.sort(tasks, sortComparator);
            addAll(tasks);
            // Add a dummy footer after the last row
            add(TaskItemEntry.createPlaceholder());
        }
    }

    /**
     * Re-sorting goes through setTasks with the stored list, so the adapter is rebuilt and the
     * thumbnail cache emptied; before any setTasks call the stored list is null and the adapter
     * stays empty.
     */
    public void setSortOrder(final Comparator<TaskItemEntry> sorter) {
        sortComparator = sorter;
        setTasks(tasks);
    }
}
