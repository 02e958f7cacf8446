/*
 * Receives the sort mode value newly chosen in the sort dialog.
 */
package com.teltario.task.activity;

/**
 * @see SortDialogFragment
 */
public interface OnSortModeChangedListener {

    void onSortModeChanged(int mode);
}
