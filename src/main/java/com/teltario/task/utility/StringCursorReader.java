/*
 * Reads the given column of the cursor's current row as a String for the query helpers.
 */
package com.teltario.task.utility;

import android.database.Cursor;

final class StringCursorReader implements CursorReader<String> {
    StringCursorReader() {
    }

    @Override
    public final String read(Cursor cursor, int column) {
        return cursor.getString(column);
    }
}
