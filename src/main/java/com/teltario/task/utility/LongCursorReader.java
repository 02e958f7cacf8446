package com.teltario.task.utility;

import android.database.Cursor;

/**
 * Reads the column as a boxed Long; the cursor must already be on a row.
 */
final class LongCursorReader implements CursorReader<Long> {
    LongCursorReader() {
    }

    @Override
    public final Long read(Cursor cursor, int column) {
        return Long.valueOf(cursor.getLong(column));
    }
}
