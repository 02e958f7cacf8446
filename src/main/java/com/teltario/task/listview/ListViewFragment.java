/*
 * Shows the task list as a swipeable ListView, or an empty-state text when there are no tasks. Its
 * overrides of the TaskListFragment hooks do the work: onTasksLoaded hands in new entries,
 * applySort a new order and reloadView a jump to the top. SwipeTouchListener handles the swipe and
 * undo rows on the same list. The adapter lives as long as the fragment and is attached to each
 * newly inflated list.
 */
package com.teltario.task.listview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.task.R;
import com.teltario.task.utility.TaskItemEntry;

import java.util.Comparator;
import java.util.List;

public final class ListViewFragment extends com.teltario.task.activity.TaskListFragment {

    private TaskAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private SwipeTouchListener touchListener;

    /**
     * Removes the task waiting behind an undo row for good, if there is one.
     */
    public final void commitPendingDelete() {
        // touchListener exists only after onCreateView, so a call before the view is built does
        // nothing.
        if (touchListener != null) {
            touchListener.commitDelete();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created once per fragment, not once per view, so the loaded items outlive
        // a destroyed and re-inflated list.
        adapter = new TaskAdapter(mContext);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.listview_fragment, container, false);
        emptyView = (TextView) view.findViewById(R.id.no_task);
        listView = (ListView) view.findViewById(R.id.task_list_view);
        // The footer is not selectable, has no tag, and is not counted by the adapter. A touch on
        // it commits a pending delete.
        listView.addFooterView(inflater.inflate(R.layout.task_item_footer, null), null, false);
        listView.setAdapter(adapter);
        // The touch listener is bound to the list it swipes on, so a new one is made for each
        // inflated view.
        touchListener = new SwipeTouchListener(mContext, listView);
        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener(new ScrollListener(this));
        return view;
    }

    /** {@inheritDoc} */
    @Override
    public final void onStart() {
        super.onStart();
        // Brings a half-swiped row back. A row waiting for undo is left as it is.
        touchListener.resetSwipe();
    }

    @Override
    protected final void reloadView() {
        // Scrolls back to the first row and leaves the items unchanged.
        listView.setSelection(0);
    }

    @Override
    protected final void onTasksLoaded(List<TaskItemEntry> taskList) {
        adapter.setItems(taskList);
        adapter.notifyDataSetChanged();
        // getCount includes headers but no footer. It is zero only when no tasks were loaded.
        if (adapter.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected final void applySort(Comparator<TaskItemEntry> comparator) {
        // Regroups and re-sorts the current items with the new order, then redraws.
        adapter.setComparator(comparator);
        adapter.notifyDataSetChanged();
    }
}
