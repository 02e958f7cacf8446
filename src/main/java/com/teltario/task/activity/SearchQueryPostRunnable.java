/*
 * Final debounce step on the UI thread: applies the query only while the current list fragment is
 * still added, and otherwise drops it.
 */
package com.teltario.task.activity;

final class SearchQueryPostRunnable implements Runnable {
    final SearchQueryRunnable runnable;

    SearchQueryPostRunnable(SearchQueryRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        if (runnable.controller.currentFragment.isAdded()) {
            runnable.controller.applySearchQuery(runnable.query);
        }
    }
}
