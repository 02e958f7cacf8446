package com.teltario.task.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Bundle;
import android.util.Pair;

import com.teltario.task.utility.AsusDeviceUtils;
import com.teltario.task.utility.TaskItemEntry;
import com.teltario.task.utility.TaskItemLoader;

import java.util.Comparator;
import java.util.List;

/**
 * Base class for task list fragments.
 * <p>
 * It exposes two properties:
 * <ul>
 * <li>sorting mode: to be properly implemented by subclasses through
 * {@link #applySort(Comparator)} and {@link #reloadView()}</li>
 * <li>cursor selection</li>
 * </ul>
 * <p>
 */
public abstract class TaskListFragment extends Fragment implements LoaderManager.LoaderCallbacks<List<TaskItemEntry>> {


    ScrollDirectionListener mCallback;
    public ListScrollDetector mObserver = new ListScrollDetector(this);

    protected Context mContext;
    private boolean mInitialized = false;

    /** the loader ID of the task list loader. */
    private int mLoaderId = 0;
    /** the task type to show in this fragment (all tasks, mail tasks only, ...). */
    private int mTaskType = -1;

    /** the selection to use for the task list. */
    private TaskSelectionInfo mSelection = new TaskSelectionInfo();

    /** the arguments to use in {@link TaskItemLoader}. */
    private Pair<String, String[]> mQueryArgs = Pair.create(null, null);

    @Override
    public void onLoadFinished(Loader<List<TaskItemEntry>> loader, List<TaskItemEntry> data) {
        onTasksLoaded(data);
    }

    /**
     * Called when tasks are loaded in the associated loader.
     *
     * @param tasks the loaded tasks.
     */
    protected abstract void onTasksLoaded(List<TaskItemEntry> tasks);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both onAttach overloads set mContext, so it is set whichever one the platform calls.
        mContext = context;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    //initialize after activity create.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Until this point, updateSelection only stores the query arguments and starts no loader.
        mInitialized = true;

        Bundle args = getArguments();
        if (args != null) {
            // Each fragment needs its own "loader_id" argument. Fragments sharing the default 0
            // would destroy each other's loader.
            mLoaderId = args.getInt("loader_id", mLoaderId);
            mTaskType = args.getInt("task_type", mTaskType);
        }

        // The first sort comes from the stored preference, not from any earlier setSortMode call.
        applySort(SortDialogFragment.getComparator(mContext));
    }

    @Override
    public void onDestroy() {
        getLoaderManager().destroyLoader(mLoaderId);
        super.onDestroy();
    }

    /**
     * called when {@link LoaderManager}.createLoader() method is called.
     *
     * @param id
     *            The ID whose loader is to be created.
     * @param args
     *            Any arguments supplied by the caller.
     */
    @Override
    public Loader<List<TaskItemEntry>> onCreateLoader(int id, Bundle args) {
        // Reads mQueryArgs as it stands when the loader is created, so a new selection takes
        // effect only through a new loader.
        return new TaskItemLoader(mContext, mQueryArgs.first, mQueryArgs.second, null);
    }

    @Override
    public void onLoaderReset(Loader<List<TaskItemEntry>> loader) {

    }

    public final void setCallback(ScrollDirectionListener callback) {
        this.mCallback = callback;
    }

    /**
     * Updates the state of this fragment. This will update the selection
     * and destroy
     * the old loader to return the new cursor set.
     * and reload the view.
     * @param selectionInfo the updated selection info.
     * @param update whether the view should be updated or not.
     */
    public final void updateSelection(TaskSelectionInfo selectionInfo, boolean update) {
        // Fields are copied rather than the object kept, so later changes to the caller's instance
        // have no effect here.
        mSelection.mAccountId   = selectionInfo.mAccountId;
        mSelection.mMailboxId   = selectionInfo.mMailboxId;
        mSelection.mCompleted   = selectionInfo.mCompleted;
        mSelection.mTaskType    = selectionInfo.mTaskType;
        mSelection.mSortMode    = selectionInfo.mSortMode;
        mSelection.mSearchText  = selectionInfo.mSearchText;
        // the task type of this fragment always overrides the given one
        mSelection.mTaskType    = mTaskType;

        // Built even before initialization, so the first loader uses the latest selection.
        mQueryArgs = mSelection.buildSelection();

        if (mInitialized) {
            restartLoader();
            if (update) {
                this.reloadView();
            }
        }
    }

    public final void refresh() {
        if (mInitialized) {
            restartLoader();
            this.reloadView();
        }
    }

    /**
     * Change the sort mode.  This will reload the view if the list fragment
     * has been initialized.
     * @param sortMode sort mode value to change.
     */
    public final void setSortMode(int sortMode) {
        // Ignored before onActivityCreated, which applies the stored mode itself.
        if (mInitialized) {
            applySort(SortDialogFragment.comparatorForMode(sortMode));
            reloadView();
        }
    }

    private void restartLoader() {
        // No query runs while AsusDeviceUtils.shouldShowCtaDialog returns true.
        if (!AsusDeviceUtils.shouldShowCtaDialog(mContext)) {
            LoaderManager lm = getLoaderManager();
            // Destroy comes before init because initLoader with an existing id reuses the old
            // loader and its old selection.
            lm.destroyLoader(mLoaderId);
            lm.initLoader(mLoaderId, null, this);
        }
    }

    /**
     * Called when the list needs to be sorted according to the
     * sort mode change.
     * @param comparator task comparator to be used for sorting.
     */
    protected abstract void applySort(Comparator<TaskItemEntry> comparator);

    /**
     * Reload this fragment, including resorting of items and
     * rebinding view holder.
     */
    protected abstract void reloadView();
}
