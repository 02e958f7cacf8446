/*
 * Reads the given column of the cursor's current row as an int, boxed as an Integer.
 */
package com.teltario.task.utility;

import android.database.Cursor;

final class IntCursorReader implements CursorReader<Integer> {
    IntCursorReader() {
    }

    @Override
    public final Integer read(Cursor cursor, int column) {
        return Integer.valueOf(cursor.getInt(column));
    }
}
