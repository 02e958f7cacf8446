/*
 * Runs ContentResolver queries and returns one typed value from the first row, or a default when
 * the cursor is null or has no rows. The typed public methods all go through queryValue and differ
 * only in the CursorReader they pass, which decides how the column is read. countRows builds on
 * queryLongOr with a COUNT(*) projection, while queryStrings reads every projected column of the
 * first row. Each query closes its cursor through try-with-resources.
 */
package com.teltario.task.utility;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public class ContentQueryHelper {
    private static final CursorReader<byte[]> BLOB_READER = new BlobCursorReader();
    private static final String[] COUNT_PROJECTION = new String[]{"COUNT(*)"};
    private static final CursorReader<Integer> INT_READER = new IntCursorReader();
    private static final CursorReader<Long> LONG_READER = new LongCursorReader();
    private static final CursorReader<String> STRING_READER = new StringCursorReader();

    /**
     * Only the first row is read, and position is the column index within projection. If the query
     * gives a null cursor or no rows, defValue is returned unchanged.
     */
    @TargetApi(19)
    private static <T> T queryValue(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int position, T defValue, CursorReader<T> reader) {
        // try-with-resources closes the cursor even if the reader throws, and skips close when the
        // cursor is null.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder)) {
            if (cursor != null && cursor.moveToFirst()) {
                defValue = reader.read(cursor, position);
            }
        }
        return defValue;
    }

    /**
     * Passes null as the default, so callers get a null Long when no row matches.
     */
    public static Long queryLong(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int position) {
        return queryValue(context, uri, projection, selection, selectionArgs, sortOrder, position, null, LONG_READER);
    }

    public static Long queryLongOr(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int position, Long defValue) {
        return queryValue(context, uri, projection, selection, selectionArgs, sortOrder, position, defValue, LONG_READER);
    }

    public static Integer queryInt(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int position, Integer defValue) {
        return queryValue(context, uri, projection, selection, selectionArgs, sortOrder, position, defValue, INT_READER);
    }

    public static String queryString(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder, int position) {
        return queryValue(context, uri, projection, selection, selectionArgs, sortOrder, position, null, STRING_READER);
    }

    @TargetApi(19)
    public static String[] queryStrings(Context context, Uri uri, String[] projection, String selection, String[] selectionArgs) {
        String[] strings = null;
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The array is sized from projection, so projection must not be null here; column
                // i of the row lands in strings[i]. With no row the method returns null.
                strings = new String[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    strings[i] = cursor.getString(i);
                }
            }
        }
        return strings;
    }

    public static int countRows(Context context, Uri uri, String selection, String[] selectionArgs) {
        // COUNT(*) puts the count in column 0 of a single row; the 0 default covers a null or
        // empty cursor, and the long is narrowed with intValue.
        return queryLongOr(context, uri, COUNT_PROJECTION, selection, selectionArgs, null, 0, Long.valueOf(0)).intValue();
    }
}
