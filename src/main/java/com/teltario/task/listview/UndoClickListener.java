/*
 * Handles the undo button of a swiped-away row. It slides the row's content back to x=0 over the
 * platform short animation time, and RestoreAnimatorListener resets the row once the slide ends.
 */
package com.teltario.task.listview;

import android.content.res.Resources;
import android.view.View;

final class UndoClickListener implements View.OnClickListener {

    final TaskAdapter adapter;
    final ItemViewHolder holder;
    final Resources resources;

    UndoClickListener(TaskAdapter adapter, ItemViewHolder itemViewHolder, Resources resources) {
        this.adapter = adapter;
        holder = itemViewHolder;
        this.resources = resources;
    }

    @Override
    public final void onClick(View v) {
        int animationTime = resources.getInteger(android.R.integer.config_shortAnimTime);
        holder.contentContainer.animate().translationX(0).setDuration(animationTime)
                .setListener(new RestoreAnimatorListener(this));
    }

}
