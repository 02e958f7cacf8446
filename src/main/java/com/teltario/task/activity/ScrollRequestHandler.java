/*
 * Adapts TaskRefreshListener for the quick-add controller: each refresh() call runs
 * controller.scrollListToTop().
 */
package com.teltario.task.activity;

final class ScrollRequestHandler implements TaskRefreshListener {
    final TaskActivityController controller;

    ScrollRequestHandler(TaskActivityController controller) {
        this.controller = controller;
    }

    @Override
    public final void refresh() {
        controller.scrollListToTop();
    }
}
