/*
 * Shows loaded tasks as cards in a StaggeredGridView, or a no-task message when the adapter is
 * empty. The adapter is built in onCreate so it exists before onCreateView attaches it to the
 * grid. onCreateView also sets column count and margins from resources, installs the touch
 * controller and forwards scroll events through GridScrollListener. Loaded rows and sort changes
 * go straight to the adapter, followed by a change notification.
 */
package com.teltario.task.cardview;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltario.task.R;
import com.teltario.task.activity.TaskListFragment;
import com.teltario.task.utility.TaskItemEntry;

import java.util.Comparator;
import java.util.List;

/**
 * <code>Fragment</code> implementation for the card
 * view.
 *
 */
public final class CardViewFragment extends TaskListFragment {
    private CardViewAdapter cardAdapter;
    private StaggeredGridView gridView;
    private TextView noTaskView;
    private CardTaskController touchListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardAdapter = new CardViewAdapter(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.cardview_fragment, container, false);
        noTaskView = (TextView) rootView.findViewById(R.id.no_task);
        gridView = (StaggeredGridView) rootView.findViewById(R.id.task_staggered_grid_view);

        touchListener = new CardTaskController(getActivity(), gridView);
        final Resources resources = getResources();
        int count = resources.getInteger(R.integer.card_view_column_count);
        int cardMargin = resources.getDimensionPixelSize(R.dimen.task_card_margin);

        gridView.setItemMargin(cardMargin);
        gridView.setColumnCount(count);
        // Horizontal padding reuses the card margin; top and bottom padding are 0.
        gridView.setPadding(cardMargin, 0, cardMargin, 0);
        gridView.setAdapter(cardAdapter);
        gridView.setOnTouchListener(touchListener);
        gridView.setOnScrollListener(new GridScrollListener(this));

        return rootView;
    }

    @Override
    public void onDestroy() {
        // touchListener is created in onCreateView; its toast is dismissed before the fragment is
        // destroyed.
        touchListener.dismissToast();
        super.onDestroy();
    }

    @Override
    protected void reloadView() {
        gridView.reload();
    }

    @Override
    protected void onTasksLoaded(final List<TaskItemEntry> rows) {
        cardAdapter.setTasks(rows);
        cardAdapter.notifyDataSetChanged();
        // The count includes the footer entry, so it is zero only when setTasks received a null or
        // empty list.
        if (cardAdapter.getCount() > 0) {
            gridView.setVisibility(View.VISIBLE);
            noTaskView.setVisibility(View.GONE);
        } else {
            gridView.setVisibility(View.GONE);
            noTaskView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void applySort(final Comparator<TaskItemEntry> comparator) {
        cardAdapter.setSortOrder(comparator);
        cardAdapter.notifyDataSetChanged();
    }
}
