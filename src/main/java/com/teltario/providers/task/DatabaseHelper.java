/*
 * Creates and upgrades the SQLite schema of the task provider and hands out one shared helper per
 * application context. The provider and the alarm scheduler both obtain it through getInstance.
 * The sync-state helper is created with it and adds its table inside onCreate, so that table
 * exists in every fresh database. Cleanup between tables is done by triggers inside the database,
 * so deletes made through any path cascade the same way.
 */
package com.teltario.providers.task;

import android.accounts.Account;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The task database: accounts, mailbox (folders), taskinfo, taskinstances (one row per reminder),
 * taskmetadata and _sync_state, with the views task_view and mailbox_view the provider queries.
 * Deleting an account removes its folders, a folder its tasks, a task its reminder instances; a
 * task marked deleted loses its pending reminders.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "task.db";
    /**
     * Raising the version runs onUpgrade, which drops every table and view and recreates them,
     * discarding all stored tasks and sync state.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Replaced whenever getInstance sees a different application context; only read and written
     * under getInstance's class lock.
     */
    private static DatabaseHelper sSingleton;

    private final SyncStateHelper mSyncStateHelper = new SyncStateHelper();

    private final Context mAppContext;

    /** One helper per application object (a test run may create several in one process). */
    public static synchronized DatabaseHelper getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The application context is compared by identity. Activities and services of one
        // application therefore share a helper, while a new application object gets a fresh one.
        if (sSingleton == null || sSingleton.mAppContext != app) {
            sSingleton = new DatabaseHelper(app);
        }
        return sSingleton;
    }

    /**
     * Package-private, so other code goes through getInstance, which passes the application
     * context.
     */
    DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mAppContext = context;
    }

    public SyncStateHelper getSyncStateHelper() {
        return mSyncStateHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // is_visible defaults to 1 and sync_task to 0, so an account inserted without them is
        // shown but not synced.
        db.execSQL("CREATE TABLE accounts ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "account_name TEXT,"
                + "account_type TEXT,"
                + "account_color INTEGER,"
                + "is_visible INTEGER NOT NULL DEFAULT 1,"
                + "sync_task INTEGER NOT NULL DEFAULT 0,"
                + "deleted INTEGER NOT NULL DEFAULT 0)");

        db.execSQL("CREATE TABLE mailbox ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "mailbox_displayname TEXT,"
                + "account_id INTEGER,"
                + "mailbox_deletable INTEGER NOT NULL DEFAULT 1,"
                + "dirty INTEGER NOT NULL DEFAULT 0,"
                + "deleted INTEGER NOT NULL DEFAULT 0,"
                + "sync_id TEXT,"
                + "sync_key TEXT,"
                + "sync_time INTEGER)");

        db.execSQL("CREATE TABLE taskinfo ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "title TEXT,"
                + "subtitle TEXT,"
                + "description TEXT,"
                + "completed INTEGER NOT NULL DEFAULT 0,"
                + "importance INTEGER NOT NULL DEFAULT 0,"
                + "sensitivity INTEGER,"
                + "date_completed INTEGER,"
                + "start_date INTEGER,"
                + "due_date INTEGER,"
                + "due_jday INTEGER,"
                + "has_reminder INTEGER NOT NULL DEFAULT 0,"
                + "info_reminder_time_millis INTEGER,"
                + "info_reminder_time_jday INTEGER,"
                + "is_recurrence INTEGER NOT NULL DEFAULT 0,"
                + "recurrence TEXT,"
                + "recurrence_due_date INTEGER,"
                + "timezone TEXT,"
                + "rrule TEXT,"
                + "mailbox_id INTEGER,"
                + "dirty INTEGER NOT NULL DEFAULT 0,"
                + "deleted INTEGER NOT NULL DEFAULT 0,"
                + "sync_id TEXT,"
                + "sync_key TEXT,"
                + "sync_time INTEGER,"
                + "image BLOB,"
                + "later_package_name TEXT,"
                + "later_data1 TEXT,"
                + "later_callback TEXT,"
                + "later_time INTEGER,"
                + "task_type INTEGER NOT NULL DEFAULT 0)");

        // alerts_status defaults to 1, the pending value that AlarmScheduler, ReminderHelper and
        // the soft-delete trigger select on. A row inserted without it is therefore counted at the
        // next scheduling.
        db.execSQL("CREATE TABLE taskinstances ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "task_id INTEGER,"
                + "instance_reminder_time_millis INTEGER,"
                + "instance_reminder_time_jday INTEGER,"
                + "alerts_status INTEGER NOT NULL DEFAULT 1)");
        // Serves every per-task lookup on instances: the cleanup triggers, ReminderHelper's delete
        // and InstanceGenerator's duplicate check.
        db.execSQL("CREATE INDEX taskinstances_task_id ON taskinstances (task_id)");

        db.execSQL("CREATE TABLE taskmetadata (_id INTEGER PRIMARY KEY AUTOINCREMENT)");

        mSyncStateHelper.createDatabase(db);

        // The LEFT JOIN keeps folders whose account row is missing; their account columns read as
        // NULL.
        db.execSQL("CREATE VIEW mailbox_view AS SELECT mailbox.*,"
                + " accounts.account_name AS account_name,"
                + " accounts.account_type AS account_type,"
                + " accounts.account_color AS account_color,"
                + " accounts.is_visible AS is_visible"
                + " FROM mailbox LEFT JOIN accounts ON (mailbox.account_id=accounts._id)");

        // Both joins are LEFT, so a task without a folder, or with a folder that has no account,
        // still appears with NULL account columns.
        db.execSQL("CREATE VIEW task_view AS SELECT taskinfo.*,"
                + " mailbox.account_id AS account_id,"
                + " accounts.account_name AS account_name,"
                + " accounts.account_type AS account_type,"
                + " accounts.account_color AS account_color,"
                + " accounts.is_visible AS is_visible"
                + " FROM taskinfo LEFT JOIN mailbox ON (taskinfo.mailbox_id=mailbox._id)"
                + " LEFT JOIN accounts ON (mailbox.account_id=accounts._id)");

        // Deletes made by one trigger fire the next, so removing one account row clears its
        // folders, their tasks and those tasks' instances within the same statement.
        db.execSQL("CREATE TRIGGER accounts_cleanup DELETE ON accounts BEGIN"
                + " DELETE FROM mailbox WHERE account_id=old._id; END");
        db.execSQL("CREATE TRIGGER mailbox_cleanup DELETE ON mailbox BEGIN"
                + " DELETE FROM taskinfo WHERE mailbox_id=old._id; END");
        db.execSQL("CREATE TRIGGER taskinfo_cleanup DELETE ON taskinfo BEGIN"
                + " DELETE FROM taskinstances WHERE task_id=old._id; END");
        // Fires on any update that sets deleted to 1, even if it was already 1. Only pending
        // instances are removed, so instances already notified stay with the soft-deleted task.
        db.execSQL("CREATE TRIGGER taskinfo_soft_deleted UPDATE OF deleted ON taskinfo"
                + " WHEN new.deleted=1 BEGIN"
                + " DELETE FROM taskinstances WHERE task_id=old._id AND alerts_status=1; END");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Views go before the tables they read. IF EXISTS lets this run on a schema that is
        // missing some of them.
        db.execSQL("DROP VIEW IF EXISTS task_view");
        db.execSQL("DROP VIEW IF EXISTS mailbox_view");
        for (String table : new String[] {"accounts", "mailbox", "taskinfo", "taskinstances",
                "taskmetadata", "_sync_state"}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    /** Keeps the _sync_state table: one sync key ("data") per account. */
    public static class SyncStateHelper {
        void createDatabase(SQLiteDatabase db) {
            // The UNIQUE pair allows one state row per account. A second insert for the same name
            // and type fails under SQLite's default conflict handling.
            db.execSQL("CREATE TABLE _sync_state ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "account_name TEXT NOT NULL,"
                    + "account_type TEXT NOT NULL,"
                    + "data TEXT,"
                    + "account_task_authtoken TEXT,"
                    + "UNIQUE(account_name, account_type))");
        }

        /** Drops the sync state of accounts no longer on the device. */
        public void onAccountsChanged(SQLiteDatabase db, Account[] accounts) {
            // Account equality uses name and type, so the lookup below matches rows by those two
            // columns alone.
            HashSet<Account> current = new HashSet<Account>();
            for (Account account : accounts) {
                current.add(new Account(account.name, account.type));
            }
            // Ids are collected first and deleted only after the cursor is closed, so rows are not
            // changed while being read. An empty accounts array removes every row.
            ArrayList<Long> gone = new ArrayList<Long>();
            try (Cursor c = db.query("_sync_state", new String[] {"_id", "account_name",
                    "account_type"}, null, null, null, null, null)) {
                while (c.moveToNext()) {
                    if (!current.contains(new Account(c.getString(1), c.getString(2)))) {
                        gone.add(c.getLong(0));
                    }
                }
            }
            for (Long id : gone) {
                db.delete("_sync_state", "_id=?", new String[] {String.valueOf(id)});
            }
        }
    }
}
