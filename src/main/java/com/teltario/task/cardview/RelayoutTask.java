/*
 * Runs on the grid's handler after the debounce delay and asks the grid to lay out changed items.
 */
package com.teltario.task.cardview;

final class RelayoutTask implements Runnable {
    final LayoutChangeObserver owner;

    RelayoutTask(LayoutChangeObserver owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.gridView.requestLayoutByItemChanged();
    }

}
