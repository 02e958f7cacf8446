/*
 * Plain ArrayAdapter of importance labels for the editor's spinner; it adds only a reference to
 * the editor activity.
 */
package com.teltario.task.edit;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Importance labels low, medium, high; the position is the stored importance.
 */
final class ImportanceAdapter extends ArrayAdapter<String> {
    final EditTaskActivity activity;

    ImportanceAdapter(EditTaskActivity activity, Context context, int resource, List<String> objects) {
        super(context, resource, objects);
        this.activity = activity;
    }
}
