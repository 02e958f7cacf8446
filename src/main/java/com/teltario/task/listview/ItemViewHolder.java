/*
 * Caches the views of one task row together with its per-row swipe state. TaskAdapter writes
 * taskId and position on each bind. deleted marks a row swiped into its undo state, and restoring
 * asks the next bind to put the row back to normal. restore() is called after an undo animation
 * ends and on rebind.
 */
package com.teltario.task.listview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder {

    public ViewGroup contentContainer;
    public ViewGroup actionContainer;
    public ViewGroup trashContainer;
    public ViewGroup deletedContainer;
    public View headerDivider;

    public ImageView checkIcon;
    public ImageView importanceIcon;
    public ImageView accountColorView;
    public ImageView trashIcon;
    public ImageView recurrenceIcon;

    public TextView title;
    public TextView descriptionText;
    public TextView reminderText;
    public TextView deletedLabel;
    public TextView undoButton;

    public long taskId;
    /**
     * True while the row shows the undo UI; SwipeTouchListener will not drag a row in this state.
     */
    public boolean deleted = false;
    public boolean restoring = false;
    public int position;

    /** Revert the row to normal state. */
    public final void restore() {
        deleted = false;
        restoring = false;
        // The swipe leaves the content translated sideways; this puts it back in place.
        contentContainer.setTranslationX(0);
        deletedContainer.setVisibility(View.GONE);
        trashContainer.setVisibility(View.VISIBLE);
        deletedContainer.clearAnimation();
        trashContainer.clearAnimation();
    }

}
