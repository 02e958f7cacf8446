/*
 * Strategy for reading one column of a cursor's current row as a typed value.
 */
package com.teltario.task.utility;

import android.database.Cursor;

public interface CursorReader<T> {
    T read(Cursor cursor, int i);
}
