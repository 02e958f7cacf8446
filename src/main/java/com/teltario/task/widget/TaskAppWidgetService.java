/*
 * Feeds a home-screen list widget with the open tasks, one title row per task, sorted by the
 * comparator SortDialogFragment returns for the stored sort mode. The system gets a factory from
 * onGetViewFactory, calls onDataSetChanged to load a fresh sorted snapshot into mItems, then reads
 * count, rows and ids from that snapshot. When the same nested class is created by its no-argument
 * constructor and receives a broadcast, it only marks the list of every widget as changed, and the
 * system then calls onDataSetChanged on each widget's factory.
 */
package com.teltario.task.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.teltario.task.R;
import com.teltario.task.activity.SortDialogFragment;
import com.teltario.task.utility.TaskItemEntry;
import com.teltario.task.utility.TaskItemLoader;
import com.teltario.task.utility.TaskUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Supplies the widget rows: open tasks in the sort order chosen in the app.
 */
public class TaskAppWidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        // The factory keeps the application context and uses it for every later query and
        // RemoteViews build.
        return new TaskFactory(getApplicationContext());
    }

    /**
     * The rows of one widget. Also declared as a receiver: the sort dialog's broadcast to this
     * class makes every widget reload its rows.
     */
    public static class TaskFactory extends BroadcastReceiver implements RemoteViewsFactory {
        /**
         * Null when the receiver constructor is used; that path only runs onReceive, which uses
         * the context it is handed.
         */
        private Context mContext;
        private List<TaskItemEntry> mItems = new ArrayList<TaskItemEntry>();

        /**
         * A broadcast receiver is instantiated through a public no-argument constructor.
         */
        public TaskFactory() {
        }

        TaskFactory(Context context) {
            mContext = context;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Covers all widget ids of TaskAppWidgetProvider and names the list view, so every
            // widget's factory reloads through onDataSetChanged.
            manager.notifyAppWidgetViewDataChanged(manager.getAppWidgetIds(
                    new ComponentName(context, TaskAppWidgetProvider.class)), R.id.widget_list);
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            // The selection "completed=0" keeps only open tasks; a null result becomes an empty
            // list so the sort and getCount work with zero rows.
            List<TaskItemEntry> items = new TaskItemLoader(mContext, "completed=0", null, null).queryTaskItems();
            if (items == null) {
                items = new ArrayList<TaskItemEntry>();
            }
            Collections.sort(items, SortDialogFragment.getComparator(mContext));
            // The list is sorted before it is assigned, so the row methods never see an unsorted
            // list.
            mItems = items;
        }

        @Override
        public void onDestroy() {
            mItems.clear();
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            TaskItemEntry item = mItems.get(position);
            RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.task_widget_item);
            views.setTextViewText(R.id.widget_item_title, TaskUtils.getTitleOrDefault(mContext, item.getTitle()));
            // The fill-in intent carries only the task id under "task_id"; the system merges it
            // into the click template set for the list.
            views.setOnClickFillInIntent(R.id.widget_item_title, new Intent().putExtra("task_id", item.getId()));
            return views;
        }

        @Override
        public RemoteViews getLoadingView() {
            // Null makes the system show its default loading row.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are task ids, so hasStableIds can report true across reloads.
            return mItems.get(position).getId();
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }
    }
}
