/*
 * Runs on the search handler thread once the 200 ms delay ends, then hands its query to the UI
 * thread through SearchQueryPostRunnable.
 */
package com.teltario.task.activity;

final class SearchQueryRunnable implements Runnable {
    final TaskActivityController controller;
    final String query;

    SearchQueryRunnable(TaskActivityController controller, String query) {
        this.controller = controller;
        this.query = query;
    }

    @Override
    public final void run() {
        controller.activity.runOnUiThread(new SearchQueryPostRunnable(this));
    }
}
