package com.teltario.task.utility;

import android.database.Cursor;

/**
 * Returns the column as text; a NULL column yields null.
 */
final class StringCursorReader implements CursorReader {
    StringCursorReader() {
    }

    @Override
    public final Object read(Cursor cursor, int column) {
        return cursor.getString(column);
    }
}
