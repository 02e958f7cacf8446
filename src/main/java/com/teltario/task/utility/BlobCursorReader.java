/*
 * Reads the given column of the cursor's current row as raw bytes, through the shared CursorReader
 * interface.
 */
package com.teltario.task.utility;

import android.database.Cursor;

final class BlobCursorReader implements CursorReader<byte[]> {
    BlobCursorReader() {
    }

    @Override
    public final byte[] read(Cursor cursor, int column) {
        return cursor.getBlob(column);
    }
}
