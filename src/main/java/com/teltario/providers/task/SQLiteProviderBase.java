/*
 * Wraps every write in a transaction on one lazily opened writable database and passes the
 * sync-adapter flag through to the subclass. A write that throws never reaches
 * setTransactionSuccessful, so endTransaction rolls it back and the exception reaches the caller.
 * applyBatch opens an outer transaction, and each operation's insert, update or delete nests an
 * inner one in it, so the batch commits as a whole or not at all.
 */
package com.teltario.providers.task;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Base of the task provider: opens the database, runs each insert, update and delete (and each
 * batch) in one transaction, and hands it on to the *Internal methods with the
 * caller_is_syncadapter flag of the URI. The subclass sends its own change notifications.
 */
public abstract class SQLiteProviderBase extends ContentProvider {
    private static final String CALLER_IS_SYNCADAPTER = "caller_is_syncadapter";

    /**
     * Opened on the first write and kept for the provider's life; the subclass shares the same
     * connection and its open transaction.
     */
    protected SQLiteDatabase mDb;
    private SQLiteOpenHelper mOpenHelper;

    protected abstract SQLiteOpenHelper getDatabaseHelper(Context context);

    protected abstract Uri insertInternal(Uri uri, ContentValues values,
            boolean callerIsSyncAdapter);

    protected abstract int updateInternal(Uri uri, ContentValues values, String selection,
            String[] selectionArgs, boolean callerIsSyncAdapter);

    protected abstract int deleteInternal(Uri uri, String selection, String[] selectionArgs,
            boolean callerIsSyncAdapter);

    @Override
    public boolean onCreate() {
        // Only the helper is made here; the database is opened on the first write.
        mOpenHelper = getDatabaseHelper(getContext());
        return true;
    }

    private static boolean isCallerSyncAdapter(Uri uri) {
        // A missing parameter parses as false. Only "true", in any letter case, gives true.
        return Boolean.parseBoolean(uri.getQueryParameter(CALLER_IS_SYNCADAPTER));
    }

    private SQLiteDatabase begin() {
        if (mDb == null) {
            mDb = mOpenHelper.getWritableDatabase();
        }
        // Inside applyBatch this nests in the batch transaction. An inner transaction that ends
        // without success makes the whole batch roll back.
        mDb.beginTransaction();
        return mDb;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = begin();
        try {
            Uri result = insertInternal(uri, values, isCallerSyncAdapter(uri));
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = begin();
        try {
            int count = updateInternal(uri, values, selection, selectionArgs,
                    isCallerSyncAdapter(uri));
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = begin();
        try {
            int count = deleteInternal(uri, selection, selectionArgs, isCallerSyncAdapter(uri));
            db.setTransactionSuccessful();
            return count;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = begin();
        try {
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            db.endTransaction();
        }
    }
}
