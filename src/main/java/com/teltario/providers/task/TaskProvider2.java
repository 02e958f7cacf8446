/*
 * Implements a content provider over a task database that maps request URIs to tables, views and
 * joins, and derives extra columns on insert and update: dirty flags, reminder flags and day
 * numbers. It also schedules reminder alarms. Reads build a query on the shared writable database,
 * or a hand-built UNION for per-folder counts. Writes go through the insert, update and delete
 * hooks of the base class. Callers that are not sync adapters get soft deletes and dirty marks,
 * and each change is followed by a change notification and, for tasks and accounts, an app
 * broadcast. A background thread keeps the accounts table in line with the device's accounts,
 * removing rows for accounts that no longer exist.
 */
package com.teltario.providers.task;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.OnAccountsUpdateListener;
import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.teltario.provider.Accounts;
import com.teltario.provider.Mailbox;
import com.teltario.provider.SyncState;
import com.teltario.provider.TaskInfo;
import com.teltario.provider.TaskInstances;
import com.teltario.provider.TaskMetadata;
import com.teltario.task.R;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.TaskLog;
import com.teltario.task.utility.TaskUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Shares one writable database handle, mDb, across all request paths and the two account threads.
 * onCreate must run first, because it opens that handle and builds the reminder and instance
 * helpers that the write paths use.
 */
public class TaskProvider2 extends SQLiteProviderBase implements OnAccountsUpdateListener {

    /**
     * Set only in onCreate, so it stays null until the provider has been created in this process.
     */
    private static TaskProvider2 sInstance;
    private DatabaseHelper mDbHelper;
    private ReminderHelper mReminderHelper;
    /**
     * Built with the same database helper as the reminder helper and handed to it, so both work on
     * one database.
     */
    private InstanceGenerator mInstanceGenerator;
    /**
     * Created eagerly in onCreate and also lazily by getAlarmScheduler. Either way it is bound to
     * the provider's context.
     */
    protected AlarmScheduler mAlarmScheduler;
    private Context mContext;
    private static final String[] ID_PROJECTION = new String[]{"_id"};
    private static final String[] MAILBOX_ID_PROJECTION = new String[]{"_id"};
    private static final String[] TASK_ID_PROJECTION = new String[]{"_id"};

    /**
     * Maps the column names a search-suggestion caller asks for to qualified SQL expressions over
     * the filter join. _id and the intent data id both come from taskinfo._id, which keeps them
     * unambiguous once mailbox and accounts are joined.
     */
    private static final HashMap<String, String> PROJECTION_MAP = new HashMap<String, String>();

    /**
     * Each path below resolves to one of these codes, and the query, insert, update, delete and
     * getType switches all key on them. A code missing from a switch falls to that switch's
     * default, which returns null in getType and throws IllegalArgumentException elsewhere.
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int TASKS = 1;
    private static final int TASKS_ID = 2;
    private static final int SYNCSTATE = 3;
    private static final int SYNCSTATE_ID = 4;
    private static final int MAILBOXS = 5;
    private static final int MAILBOXS_ID = 6;
    private static final int SCHEDULE_ALARMS = 7;
    private static final int TASK_INSTANCES = 8;
    private static final int TASK_INSTANCES_ID = 9;
    private static final int TASK_METADATA = 10;
    private static final int TASK_ALARM = 11;
    private static final int SCHEDULE_ALARMS_REMOVE = 12;
    private static final int TASKS_FILTER = 13;
    private static final int SEARCH_SUGGEST = 14;
    private static final int ACCOUNTS = 15;
    private static final int ACCOUNTS_ID = 16;
    private static final int MAILBOXS_COUNT = 17;

    static {
        PROJECTION_MAP.put("_id", "taskinfo._id AS _id");
        PROJECTION_MAP.put("suggest_text_1", "title AS suggest_text_1");
        PROJECTION_MAP.put("suggest_text_2", "description AS suggest_text_2");
        PROJECTION_MAP.put("suggest_intent_data_id", "taskinfo._id AS suggest_intent_data_id");
        PROJECTION_MAP.put("folderId", "mailbox._id AS folderId");
        PROJECTION_MAP.put("mailbox_displayname", "mailbox_displayname");
        PROJECTION_MAP.put("completed", "completed");

        URI_MATCHER.addURI("com.teltario.task", "taskinfo", TASKS);
        URI_MATCHER.addURI("com.teltario.task", "taskinfo/#", TASKS_ID);
        URI_MATCHER.addURI("com.teltario.task", "syncstate", SYNCSTATE);
        URI_MATCHER.addURI("com.teltario.task", "syncstate/#", SYNCSTATE_ID);
        URI_MATCHER.addURI("com.teltario.task", "mailbox", MAILBOXS);
        URI_MATCHER.addURI("com.teltario.task", "mailbox/#", MAILBOXS_ID);
        URI_MATCHER.addURI("com.teltario.task", "schedule_alarms", SCHEDULE_ALARMS);
        URI_MATCHER.addURI("com.teltario.task", "taskinstances", TASK_INSTANCES);
        URI_MATCHER.addURI("com.teltario.task", "taskinstances/#", TASK_INSTANCES_ID);
        URI_MATCHER.addURI("com.teltario.task", "taskmetadata", TASK_METADATA);
        URI_MATCHER.addURI("com.teltario.task", "taskalarm", TASK_ALARM);
        URI_MATCHER.addURI("com.teltario.task", "schedule_alarms_remove", SCHEDULE_ALARMS_REMOVE);
        // The trailing segment is the search text, read back with getLastPathSegment.
        URI_MATCHER.addURI("com.teltario.task", "taskinfo/filter/*", TASKS_FILTER);
        // Registered both with and without a trailing segment. The bare form is rejected in query,
        // which logs it and returns null.
        URI_MATCHER.addURI("com.teltario.task", "search_suggest_query", SEARCH_SUGGEST);
        URI_MATCHER.addURI("com.teltario.task", "search_suggest_query/*", SEARCH_SUGGEST);
        URI_MATCHER.addURI("com.teltario.task", "accounts", ACCOUNTS);
        URI_MATCHER.addURI("com.teltario.task", "accounts/#", ACCOUNTS_ID);
        URI_MATCHER.addURI("com.teltario.task", "mailbox_withcount", MAILBOXS_COUNT);
    }

    @Override
    protected final SQLiteOpenHelper getDatabaseHelper(Context context) {
        return DatabaseHelper.getInstance(context);
    }

    /**
     * Returns null before onCreate has run.
     */
    protected static TaskProvider2 getInstance() {
        return sInstance;
    }

    /**
     * Synchronized so that concurrent callers cannot create two schedulers when the field is still
     * null. After onCreate the field is already set, so this simply returns it.
     */
    final synchronized AlarmScheduler getAlarmScheduler() {
        if (mAlarmScheduler == null) {
            mAlarmScheduler = new AlarmScheduler(mContext);
        }
        return mAlarmScheduler;
    }

    @Override
    public boolean onCreate() {
        super.onCreate();

        mContext = getContext();
        mDbHelper = DatabaseHelper.getInstance(mContext);
        // Opened once here and reused by every request. The account sync and folder-count paths
        // reopen it if it is found null.
        mDb = mDbHelper.getWritableDatabase();
        sInstance = this;

        mAlarmScheduler = new AlarmScheduler(mContext);
        mInstanceGenerator = new InstanceGenerator(mDbHelper);
        mReminderHelper = new ReminderHelper(mDbHelper, mInstanceGenerator);

        // Runs only until the preference flag is stored. It inserts a local account and then a
        // folder that cannot be deleted under that account's new id. It then generates instances
        // for the reminder window starting now. Setting the flag last means a crash partway
        // through repeats the whole block on the next start.
        if (!PreferenceHelper.getBoolean(mContext, "DEFAULT_FOLDER", false, "PREFERENCE")) {
            ContentValues values = new ContentValues();
            values.put("account_name", mContext.getString(R.string.local_account_name));
            values.put("account_type", "com.teltario");
            values.put("account_color", -6600550);
            // Uses the provider's own insert, so the row goes through insertInternal. That means
            // the account-insert broadcast and change notification also fire here.
            Uri uri = insert(Accounts.CONTENT_URI, values);
            values.clear();
            values.put("mailbox_displayname", mContext.getString(R.string.my_reminder_folder));
            values.put("mailbox_deletable", 0);
            // Takes the id from the URI returned by the account insert. A failed insert returns
            // null, and parseId would then throw.
            values.put("account_id", Long.valueOf(ContentUris.parseId(uri)));
            insert(Mailbox.CONTENT_URI, values);
            values.clear();
            final long startMillis = System.currentTimeMillis();
            // 62 days ahead
            final long endMillis = startMillis + ReminderHelper.WINDOW_MILLIS;
            mInstanceGenerator.generateInstances(null, startMillis, endMillis);
            PreferenceHelper.putBoolean(mContext, "DEFAULT_FOLDER", true, "PREFERENCE");
        }

        // Add default folder "Do It Later"
        if (!PreferenceHelper.getBoolean(mContext, "DEFAULT_DO_IT_LATER_FOLDER", false, "PREFERENCE")) {
            // Guarded by its own preference flag, independent of the first block. It attaches the
            // second fixed folder to account_id 1 instead of to an id read back from an insert.
            ContentValues values = new ContentValues();

            values.put("mailbox_displayname", mContext.getString(R.string.my_do_it_later_folder));
            values.put("mailbox_deletable", 0);
            values.put("account_id", Long.valueOf(1L));
            insert(Mailbox.CONTENT_URI, values);
            values.clear();
            final long startMillis = System.currentTimeMillis();
            // 62 days ahead
            final long endMillis = startMillis + ReminderHelper.WINDOW_MILLIS;
            mInstanceGenerator.generateInstances(null, startMillis, endMillis);
            PreferenceHelper.putBoolean(mContext, "DEFAULT_DO_IT_LATER_FOLDER", true, "PREFERENCE");
        }

        // Runs account registration and the first sync off the calling thread, so that onCreate
        // returns without waiting on the account service.
        new StartupTask().start();

        return true;
    }

    /** Registers for account changes and syncs the stored accounts once. */
    private class StartupTask extends Thread {
        @Override
        public void run() {
            // With the final argument false, the listener is not called immediately. That is why
            // the next line runs one sync explicitly.
            AccountManager.get(getContext()).addOnAccountsUpdatedListener(TaskProvider2.this, null, false);
            syncAccounts(AccountManager.get(getContext()).getAccounts());
        }
    }

    @Override
    public String getType(Uri uri) {
        // Returns a dir type for collection URIs and an item type for the ones ending in an id.
        // Filter, search, alarm, account, count and scheduling URIs have no entry and return null.
        switch (URI_MATCHER.match(uri)) {
            case TASKS:
                return "vnd.asus.task.cursor.dir/taskinfo";

            case TASKS_ID:
                return "vnd.asus.task.cursor.item/taskinfo";

            case SYNCSTATE:
                return "vnd.asus.task.cursor.dir/syncstate";

            case SYNCSTATE_ID:
                return "vnd.asus.task.cursor.item/syncstate";

            case MAILBOXS:
                return "vnd.asus.task.cursor.dir/mailbox";

            case MAILBOXS_ID:
                return "vnd.asus.task.cursor.item/mailbox";

            case TASK_INSTANCES:
                return "vnd.asus.task.cursor.dir/taskinstances";

            case TASK_INSTANCES_ID:
                return "vnd.asus.task.cursor.item/taskinstances";

            case TASK_METADATA:
                return "vnd.asus.task.cursor.dir/taskmetadata";

            default:
                return null;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // Each case either configures this builder and breaks to the shared query at the end, or
        // returns a cursor of its own.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Stays null, meaning no limit, except in the search-suggestion case.
        String limit = null;
        switch (URI_MATCHER.match(uri)) {
            case TASKS:
                qb.setTables("task_view");
                break;

            case TASKS_ID:
                qb.setTables("task_view");
                // The id condition comes before any caller selection in the final WHERE.
                // prependArg therefore puts the id first, so it binds to this placeholder and the
                // caller's arguments bind to their own. With args {"x"} and id 5 the array becomes
                // {"5","x"}.
                qb.appendWhere("_id=?");
                selectionArgs = prependArg(selectionArgs,
                        String.valueOf(ContentUris.parseId(uri)));
                break;

            case SYNCSTATE:
                qb.setTables("_sync_state");
                break;

            case SYNCSTATE_ID:
                qb.setTables("_sync_state");
                qb.appendWhere("_id=?");
                selectionArgs = prependArg(selectionArgs,
                        String.valueOf(ContentUris.parseId(uri)));
                break;

            case MAILBOXS:
                qb.setTables("mailbox_view");
                break;

            case MAILBOXS_ID:
                qb.setTables("mailbox_view");
                qb.appendWhere("_id=?");
                selectionArgs = prependArg(selectionArgs,
                        String.valueOf(ContentUris.parseId(uri)));
                break;

            case TASK_INSTANCES:
                qb.setTables("taskinstances");
                break;

            case TASK_INSTANCES_ID:
                qb.setTables("taskinstances");
                qb.appendWhere("_id=?");
                selectionArgs = prependArg(selectionArgs,
                        String.valueOf(ContentUris.parseId(uri)));
                break;

            case TASK_ALARM:
                // Joins every instance to its task, so that alarm code sees instance timing and
                // task fields in one row.
                qb.setTables("taskinfo, taskinstances");
                qb.appendWhere("taskinstances.task_id=taskinfo._id");
                break;

            case SEARCH_SUGGEST:
                // The path has only one segment when no search text was appended.
                if (uri.getPathSegments().size() < 2) {
                    TaskLog.info("TaskProvider2", "query string is empty");
                    return null;
                }

                String[] suggestProjection = new String[] {
                        "_id",
                        SearchManager.SUGGEST_COLUMN_TEXT_1,
                        SearchManager.SUGGEST_COLUMN_TEXT_2,
                        SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID,
                        "mailbox_displayname",
                        "completed"
                };

                // Discards whatever projection the caller passed and returns exactly these
                // suggestion columns, resolved through PROJECTION_MAP.
                projection = suggestProjection;

                qb.setProjectionMap(PROJECTION_MAP);

                // Null when the caller sent no limit parameter, so the shared query is then
                // unlimited.
                limit = uri.getQueryParameter(SearchManager.SUGGEST_PARAMETER_LIMIT);

            // The search-suggestion case has no break and falls through to here. It reuses this
            // join and text filter with its own projection and limit.
            case TASKS_FILTER:
                qb.setTables("taskinfo LEFT JOIN mailbox ON (mailbox_id=mailbox._id)"
                        + " LEFT JOIN accounts ON (account_id=accounts._id)");

                // For a search suggestion this is the text after search_suggest_query. For a
                // filter URI it is the text after filter.
                String query = uri.getLastPathSegment();
                StringBuilder queryString = new StringBuilder();
                // Wrapped in percent signs so that LIKE matches the text anywhere. With query
                // "milk" the pattern is %milk%.
                queryString.append("%").append(query).append("%");
                // Limits matches to tasks in visible accounts that are not soft-deleted. The open
                // parenthesis on the next fragment groups the two LIKE tests so that the OR does
                // not escape these conditions.
                qb.appendWhere("accounts.is_visible=1" + " AND ");
                qb.appendWhere("taskinfo.deleted=" + 0 + " AND (");
                qb.appendWhere("title" + " LIKE ");
                // This function automatically encloses the query string in quotation marks for us.
                qb.appendWhereEscapeString(queryString.toString());
                qb.appendWhere(" OR " + "description" + " LIKE ");
                qb.appendWhereEscapeString(queryString.toString());
                qb.appendWhere(")");

                if (TextUtils.isEmpty(sortOrder)) {
                    // Used only when the caller gave no order: earliest due date first, then
                    // newest task id first.
                    sortOrder = "due_date ASC, taskinfo._id DESC";
                }
                break;
            case ACCOUNTS:
                qb.setTables("accounts");
                break;

            case ACCOUNTS_ID:
                qb.setTables("accounts");
                qb.appendWhere("_id=?");
                selectionArgs = prependArg(selectionArgs,
                        String.valueOf(ContentUris.parseId(uri)));
                break;
            case MAILBOXS_COUNT:
                // Reopens the shared handle if it has gone null, because this case queries the
                // database directly instead of through the builder.
                if (null == mDb) {
                    mDb = mDbHelper.getWritableDatabase();
                }

                StringBuilder unionString = new StringBuilder();
                StringBuilder accountSelect = new StringBuilder();
                StringBuilder todoSelect = new StringBuilder();
                StringBuilder completedSelect = new StringBuilder();
                StringBuilder allSelect = new StringBuilder();
                StringBuilder mailboxSelect = new StringBuilder();

                // Builds five parallel select lists column by column, so every branch of the UNION
                // has the same column count and order. The three DYNAMIC_ names produce synthetic
                // values. Any other column is read from the mailbox view for account and folder
                // rows and is null in the three summary rows.
                for (String colName : projection) {
                    switch (colName) {
                        case "DYNAMIC_ITEM_TYPE":
                            // The tag that sorts the rows: 1 for account headers, 0 for the three
                            // summary rows, 2 for folders. The final ORDER BY uses it, so the
                            // summaries come first, then accounts, then folders.
                            accountSelect.append(1).append(" ITEM_TYPE ").append(", ");
                            todoSelect.append(0).append(" ITEM_TYPE ").append(", ");
                            completedSelect.append(0).append(" ITEM_TYPE ").append(", ");
                            allSelect.append(0).append(" ITEM_TYPE ").append(", ");
                            mailboxSelect.append(2).append(" ITEM_TYPE ").append(", ");
                            break;
                        case "DYNAMIC_FILTER_TYPE":
                            // Separates the three summary rows: 0 counts open tasks, 1 counts
                            // completed tasks and 2 counts all tasks. Account and folder rows have
                            // no filter.
                            accountSelect.append("null ").append(", ");
                            todoSelect.append(0L).append(", ");
                            completedSelect.append(1L).append(", ");
                            allSelect.append(2L).append(", ");
                            mailboxSelect.append("null ").append(", ");
                            break;
                        case "DYNAMIC_TASK_COUNT":
                            // A subquery per account row that counts the non-deleted tasks in the
                            // view sharing that row's account_id.
                            accountSelect.append("(select distinct count(*) from ").append("task_view")
                            .append(" taskview where taskview.").append("account_id")
                            .append("=mailboxview.").append("account_id").append(" and ")
                            .append("deleted").append("<>" + 1)
                            .append(" group by ").append("account_id").append(") ");
                            // The summary branches rely on a bare count(*) in their own SELECT,
                            // which aggregates each branch to a single row.
                            todoSelect.append(" count(*) ");
                            completedSelect.append(" count(*) ");
                            allSelect.append(" count(*) ");
                            // A subquery per folder row that counts the non-deleted tasks in
                            // visible accounts whose account and mailbox ids both match the folder
                            // row.
                            mailboxSelect.append("(select count(*) from ").append("task_view")
                            .append(" taskview where ").append("is_visible")
                            .append("=1 and taskview.").append("account_id")
                            .append("=mailboxview.").append("account_id").append(" and ")
                            .append("taskview.").append("mailbox_id").append(" = mailboxview.")
                            .append("_id").append(" and ")
                            .append("deleted").append("<>" + 1 + ") ");
                            break;
                        default:
                            accountSelect.append(colName).append(", ");
                            todoSelect.append("null").append(", ");
                            completedSelect.append("null").append(", ");
                            allSelect.append("null").append(", ");
                            mailboxSelect.append(colName).append(", ");
                            break;
                    }
                }

                // Joins the five branches with UNION ALL, so identical rows are kept. The account
                // branch is grouped by account_id, which gives one header row per account that has
                // folders which are not deleted.
                unionString
                .append("SELECT ").append(accountSelect).append(" FROM ").append("mailbox_view")
                .append(" mailboxview WHERE ").append("deleted").append("<>" + 1).append(" group by ")
                .append("account_id").append(" union all ")
                .append("SELECT ").append(todoSelect).append(" FROM ").append("task_view")
                .append(" where ").append("deleted").append("<>" + 1).append(" and ")
                .append("is_visible").append("=1 and ")
                .append("completed").append(" = " + 0).append(" union all ")
                .append("SELECT ").append(completedSelect).append(" FROM ").append("task_view")
                .append(" where ").append("deleted").append("<>" + 1).append(" and ")
                .append("is_visible").append("=1 and ")
                .append("completed").append(" = " + 1).append(" union all ")
                .append("SELECT ").append(allSelect).append(" FROM ").append("task_view")
                .append(" where ").append("deleted").append("<>" + 1).append(" and ")
                .append("is_visible").append("=1")
                .append(" union all ").append("SELECT ").append(mailboxSelect).append(" FROM ").append("mailbox_view").append(" mailboxview ")
                .append("WHERE ").append("deleted").append("<>" + 1).append(" and ").append("is_visible")
                .append("=1 ")
                .append("ORDER BY ").append(" ITEM_TYPE ")
                .append(TextUtils.isEmpty(sortOrder) ? "" : ", " + sortOrder).append(";");

                // Returned directly, so this cursor skips the shared query below and has no
                // notification URI.
                return mDb.rawQuery(unionString.toString(), null);

            default:
                throw new IllegalArgumentException("Unknown URL " + uri);
        }

        // Passes no group-by or having, and the limit is set only for search suggestions.
        Cursor ret = qb.query(mDb, projection, selection, selectionArgs, null, null, sortOrder, limit);

        // Registers the request URI so that clients holding this cursor are told when
        // notifyUriChanged fires for it.
        ret.setNotificationUri(getContext().getContentResolver(), uri);
        return ret;
    }

    @Override
    public void onAccountsUpdated(Account[] accounts) {
        // Moves the sync off the thread that delivered the callback, which on AccountManager is
        // the main thread when no handler is given.
        new AccountsUpdateTask(accounts).start();
    }

    private class AccountsUpdateTask extends Thread{
        Account[] accounts;

        public AccountsUpdateTask(Account[] accounts) {
            this.accounts = accounts;
        }

        @Override
        public void run() {
            syncAccounts(accounts);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void syncAccounts(Account[] accounts) {
        if (mDb == null) {
            mDb = mDbHelper.getWritableDatabase();
        }

        if (mDb != null) {
            HashSet<Account> validAccounts = new HashSet<Account>();
            for (Account account : accounts) {
                // Copies each account into a fresh name-and-type pair. The set lookup then depends
                // only on those two fields, which are what Account equality compares.
                validAccounts.add(new Account(account.name, account.type));
            }

            ArrayList<Long> invalidAccounts = new ArrayList<Long>();
            mDb.beginTransaction();
            try {
                String sql = "SELECT DISTINCT account_name,account_type,_id FROM accounts";

                try (Cursor query = mDb.rawQuery(sql, null)) {
                    while (query != null && query.moveToNext()) {
                        if (query.getString(0) != null && query.getString(1) != null &&
                                !TextUtils.equals(query.getString(1), "com.teltario")) {
                            Account account = new Account(query.getString(0), query.getString(1));
                            if (validAccounts.contains(account) == false) {
                                // Only collected while the cursor is open. The deletes happen
                                // after the read loop so that the cursor is not iterated while its
                                // table changes.
                                invalidAccounts.add(query.getLong(2));
                            }
                        }
                    }

                    for (Long id : invalidAccounts) {
                        mDb.execSQL("DELETE FROM accounts WHERE accounts._id=?",
                                new String[]{ String.valueOf(id) });

                        Intent intent = new Intent("com.teltario.task.ACTION_ACCOUNT_DELETE");
                        intent.putExtra("account_id", id);
                        // One broadcast per removed account, carrying that account's id so
                        // listeners can drop their dependent data.
                        mContext.sendBroadcast(intent);
                    }

                    notifyUriChanged(Accounts.CONTENT_URI, false);
                    // Runs inside the same transaction, so the sync-state changes commit or roll
                    // back together with the account deletions.
                    mDbHelper.getSyncStateHelper().onAccountsChanged(mDb, accounts);
                    mDb.setTransactionSuccessful();
                }
            } finally {
                mDb.endTransaction();
            }
        }
    }

    @Override
    protected final Uri insertInternal(Uri uri, ContentValues values, boolean callerIsSyncAdapter) {
        long id;
        Uri resultUri;
        switch (URI_MATCHER.match(uri)) {
            case TASKS:
                // A change made by a local user is marked dirty so that a sync adapter will upload
                // it. Sync adapter writes leave the flag as given.
                if (!callerIsSyncAdapter) {
                    values.put("dirty", 1);
                }
                // Derives has_reminder and the two day-number columns from the values before the
                // row is written, so the stored row is consistent in one insert.
                updateHasReminder(values);
                updateReminderJulianDay(values);
                updateDueJulianDay(values);
                id = mDb.insert("taskinfo", null,
                        values);
                resultUri = ContentUris.withAppendedId(TaskInfo.CONTENT_URI,id);

                // Triggered by the key alone, even when its value is empty. The id passed is the
                // new row id, which is -1 if the insert failed.
                if (values.containsKey("info_reminder_time_millis")) {
                    mReminderHelper.scheduleReminder(values, id, -1L, mDb);
                    refreshAlarms();
                }
                break;

            case SYNCSTATE:
                id = mDb.insert("_sync_state", null, values);
                resultUri = ContentUris.withAppendedId(SyncState.CONTENT_URI, id);
                break;

            case MAILBOXS:
                if (!callerIsSyncAdapter) {
                    values.put("dirty", 1);
                }
                if (!values.containsKey("mailbox_deletable")) {
                    // New folders are deletable unless the caller says otherwise. The two fixed
                    // folders created in onCreate pass 0 explicitly.
                    values.put("mailbox_deletable", true);
                }
                id = mDb.insert("mailbox", null, values);
                resultUri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, id);
                break;

            case TASK_INSTANCES:
                id = mDb.insert("taskinstances", null, values);
                resultUri = ContentUris.withAppendedId(TaskInstances.CONTENT_URI, id);
                break;

            case TASK_METADATA:
                id = mDb.insert("taskmetadata", null, values);
                resultUri = ContentUris.withAppendedId(TaskMetadata.CONTENT_URI, id);
                break;
            case ACCOUNTS:
                id = mDb.insert("accounts", null,
                        values);
                resultUri = ContentUris.withAppendedId(Accounts.CONTENT_URI,id);
                Intent intent = new Intent("com.teltario.task.ACTION_ACCOUNT_INSERT");
                intent.putExtra("account_id", id);
                // Every account insert announces the new id, including the local account inserted
                // in onCreate.
                mContext.sendBroadcast(intent);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // The notification goes out before the id is checked, so a failed insert still notifies
        // the URI that ends in its -1 id.
        notifyUriChanged(resultUri, !callerIsSyncAdapter);

        // SQLiteDatabase.insert returns -1 on failure, so callers get null in that case instead of
        // a URI.
        return (id > 0) ? resultUri : null;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected final int updateInternal(Uri uri, ContentValues values,
            String selection, String[] selectionArgs, boolean callerIsSyncAdapter) {

        int ret;
        String msg;
        switch (URI_MATCHER.match(uri)) {
            case TASKS_ID:
                // Replaces any caller selection with an id match and then falls through to the
                // TASKS case. A selection given with an id URI is therefore ignored.
                long id = ContentUris.parseId(uri);
                selection = "_id=?";
                selectionArgs = new String[] { String.valueOf(id) };
            case TASKS:
                // Loads the full matching rows first, because updateTasksFromCursor needs each
                // row's prior values to decide what happens to instances and reminders.
                try (Cursor tasks = mDb.query("taskinfo", null, selection,
                        selectionArgs, null, null, null)) {
                    if (tasks.getCount() == 0) {
                        msg = "No task to update: uri=" + uri + " selection=" + selection
                                + " selectionArgs=" + Arrays.toString(selectionArgs);
                        TaskLog.info("TaskProvider2", msg);
                        ret = 0;
                    } else {
                        ret = updateTasksFromCursor(tasks, values, callerIsSyncAdapter);
                    }
                }

                break;
            case SYNCSTATE:
                ret = mDb.update("_sync_state", values, selection,
                        selectionArgs);
                break;

            case SYNCSTATE_ID:
                long syncId = ContentUris.parseId(uri);
                String[] syncWhereArgs = prependArg(selectionArgs,
                        String.valueOf(syncId));
                String syncWhere = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ")" : "");
                ret = mDb.update("_sync_state", values, syncWhere,
                        syncWhereArgs);
                break;

            case MAILBOXS_ID:
                if (!callerIsSyncAdapter) {
                    values.put("dirty", 1);
                }

                long mbId = ContentUris.parseId(uri);
                String[] mbWhereArgs = prependArg(selectionArgs,
                        String.valueOf(mbId));
                // Always matches on the id, and ANDs in the caller's selection in parentheses when
                // one is given. With selection "dirty=1" the clause becomes _id=? AND (dirty=1).
                String mbWhere = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ")" : "");
                ret = mDb.update("mailbox", values, mbWhere,
                        mbWhereArgs);
                break;

            case MAILBOXS:
                if (!callerIsSyncAdapter) {
                    values.put("dirty", 1);
                }

                ret = mDb.update("mailbox", values, selection,
                    selectionArgs);
                break;

            case TASK_INSTANCES:
                // A selection that mentions rrule is treated as a selection over taskinfo, not
                // over instances. Reminders are rescheduled for every matching task, the instance
                // table is not updated, and the method reports 0 rows changed.
                if (selection != null && selection.contains("rrule")) {
                    try (Cursor tasksCursor = mDb.query("taskinfo", null,selection,
                            selectionArgs, null, null, null)) {
                        rescheduleFromCursor(tasksCursor, values, -1L);
                    }
                    ret = 0;
                } else {
                    ret = mDb.update("taskinstances", values, selection,selectionArgs);
                }
                break;

            // The instance row is updated first. When alerts_status is set to 3, the instance is
            // looked up again joined to its task, restricted to tasks with an rrule, and its
            // reminder is rescheduled for that instance id.
            case TASK_INSTANCES_ID:
                long instanceId = ContentUris.parseId(uri);
                selectionArgs = prependArg(selectionArgs,
                        String.valueOf(instanceId));
                selection = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ")" : "");
                ret = mDb.update("taskinstances", values, selection,
                        selectionArgs);
                Integer alertsStatus = values.getAsInteger("alerts_status");
                if (alertsStatus != null && 3 == alertsStatus) {
                    String raw = "SELECT * FROM taskinstances"
                            + " INNER JOIN taskinfo ON (taskinstances.task_id=taskinfo._id)"
                            + " WHERE taskinstances._id=?"
                            + " AND rrule NOT null";
                    final String[] whereArgs = {
                            String.valueOf(ContentUris.parseId(uri))
                    };

                    try (Cursor cursor = mDb.rawQuery(raw, whereArgs)) {
                        if (cursor != null) {
                            rescheduleFromCursor(cursor, values, ContentUris.parseId(uri));
                        }
                    }
                    refreshAlarms();
                }
                break;

            case SCHEDULE_ALARMS_REMOVE:
                // Clears scheduled alarms through the scheduler and returns before the change
                // notification at the end.
                mAlarmScheduler.scheduleNextAlarm(true);
                return 0;
            case ACCOUNTS_ID:
                long accountsId = ContentUris.parseId(uri);
                String[] accountsWhereArgs = prependArg(selectionArgs,
                        String.valueOf(accountsId));
                String accountsWhere = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ")" : "");
                ret = mDb.update("accounts", values, accountsWhere,
                        accountsWhereArgs);
                break;
            case ACCOUNTS:
                ret = mDb.update("accounts", values, selection,
                        selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        notifyUriChanged(uri, !callerIsSyncAdapter);
        return ret;
    }

    @Override
    protected final int deleteInternal(Uri uri, String selection,
            String[] selectionArgs, boolean callerIsSyncAdapter) {

        int ret;
        // Set for folder deletes only, and the broadcast is sent even when no row was affected.
        boolean shouldNotifyDelete = false;
        long[] ids;
        switch (URI_MATCHER.match(uri)) {
            case TASKS:
                // The caller's selection is resolved to ids here. deleteTasks then gets a null
                // selection, because the ids already reflect it.
                ids = queryIds("taskinfo", TASK_ID_PROJECTION, selection,
                        selectionArgs, null, null, null);
                ret = deleteTasks(ids, null, null, callerIsSyncAdapter);
                break;

            case TASKS_ID:
                long id = ContentUris.parseId(uri);
                long[] idArr = {
                        id
                };
                // Here the caller's selection is passed on and ANDed with the id clause inside
                // deleteTasks.
                ret = deleteTasks(idArr, selection, selectionArgs,
                        callerIsSyncAdapter);
                break;

            case SYNCSTATE_ID:
                selectionArgs = prependArg(selectionArgs,
                        String.valueOf(ContentUris.parseId(uri)));
                // Builds the id condition and then falls through to the shared sync-state delete.
                selection = "_id=?" + (!TextUtils.isEmpty(selection) ? " AND ("
                        + selection + ")" : "");
            case SYNCSTATE:
                ret = mDb.delete("_sync_state", selection,
                        selectionArgs);
                break;

            case MAILBOXS_ID:
                long mailboxId = ContentUris.parseId(uri);
                long[] mailboxIdArr = {
                        mailboxId
                };

                shouldNotifyDelete = true;

                // Folders marked not deletable are always excluded for a single-folder delete,
                // whether or not the caller is a sync adapter.
                selection = DatabaseUtils.concatenateWhere("mailbox_deletable=1",
                        selection);

                ret = deleteMailboxes(mailboxIdArr, selection, selectionArgs, callerIsSyncAdapter);
                break;

            case MAILBOXS:

                shouldNotifyDelete = true;

                // For a bulk folder delete, only callers that are not sync adapters are kept from
                // removing folders marked not deletable.
                if (!callerIsSyncAdapter) {
                    selection = DatabaseUtils.concatenateWhere("mailbox_deletable=1",
                            selection);
                }

                long[] mailboxIds = queryIds("mailbox", MAILBOX_ID_PROJECTION, selection,
                        selectionArgs, null, null, null);
                ret = deleteMailboxes(mailboxIds, null, null,
                        callerIsSyncAdapter);
                break;

            case TASK_INSTANCES:
                ret = mDb.delete("taskinstances", selection,selectionArgs);
                break;

            case TASK_INSTANCES_ID:
                String instanceId = String.valueOf(ContentUris.parseId(uri));
                // The id is a parsed long, so it is written into the clause directly instead of as
                // a bound argument.
                selection = "_id=" + instanceId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                                + ")" : "");
                ret = mDb.delete("taskinstances", selection,selectionArgs);
                break;
            case ACCOUNTS_ID:
                long accountId = ContentUris.parseId(uri);
                String accountIdArg = String.valueOf(accountId);
                selection = "_id=" + accountIdArg
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection
                                + ")" : "");
                ret = mDb.delete("accounts", selection, selectionArgs);
                break;
            case ACCOUNTS:
                ret = mDb.delete("accounts", selection, selectionArgs);
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        notifyUriChanged(uri, !callerIsSyncAdapter);

        if (shouldNotifyDelete) {
            Intent intent = new Intent("com.teltario.task.ACTION_DELETE_MAILBOX");
            mContext.sendBroadcast(intent);
        }

        return ret;
    }

    /**
     * Always notifies observers of the exact URI. Task URIs additionally send TASK_INFO_CHANGED
     * and account URIs send ACTION_ACCOUNTS_CHANGED. Sync-state, folder and instance URIs send no
     * broadcast.
     */
    private void notifyUriChanged(Uri uri, boolean syncToNetwork) {
        Uri notifyChange = null;
        // The syncToNetwork flag is true only for changes made by callers that are not sync
        // adapters, so a sync adapter's own writes do not request another sync.
        getContext().getContentResolver().notifyChange(uri, null, syncToNetwork);

        switch (URI_MATCHER.match(uri)) {
            case TASKS:

            case TASKS_ID:
                notifyChange = TaskInfo.NOTIFIER_TASKINFO_URI;
                break;
            case ACCOUNTS:
            // Falls through to default only to leave the switch. notifyChange is already set at
            // that point.
            case ACCOUNTS_ID:
                notifyChange = Accounts.CONTENT_URI;
            default:
                break;
        }

        if (Accounts.CONTENT_URI.equals(notifyChange)) {
            Intent intent = new Intent("com.teltario.task.ACTION_ACCOUNTS_CHANGED");
            mContext.sendBroadcast(intent);
        } else if (TaskInfo.NOTIFIER_TASKINFO_URI.equals(notifyChange)) {
            mContext.sendBroadcast(new Intent("com.teltario.task.TASK_INFO_CHANGED"));
        }
    }

    private void refreshAlarms() {
        // Passes false, in contrast to the remove path in updateInternal, which passes true.
        mAlarmScheduler.scheduleNextAlarm(false);
    }

    private static void updateHasReminder(ContentValues values) {
        // An absent key leaves has_reminder untouched. A present but empty or null value sets it
        // to false, and any other value sets it to true.
        if (values.containsKey("info_reminder_time_millis")) {
            String reminderMillis = values.getAsString("info_reminder_time_millis");
            boolean hasReminder = !TextUtils.isEmpty(reminderMillis);

            if (hasReminder) {
                values.put("has_reminder", true);
            } else {
                values.put("has_reminder", false);
            }
        }
    }

    private void updateReminderJulianDay(ContentValues values) {
        copyJulianDay("info_reminder_time_millis", "info_reminder_time_jday", values);
    }

    private void updateDueJulianDay(ContentValues values) {
        copyJulianDay("due_date", "due_jday", values);
    }

    /**
     * Keeps a day-number column in step with its millisecond source. An empty or null source
     * clears the destination, and an absent source leaves it alone. A non-numeric string makes
     * Long.parseLong throw NumberFormatException, which fails the whole insert or update.
     */
    private static void copyJulianDay(String srcKey, String destKey, ContentValues values) {
        if (values.containsKey(srcKey)) {
            String dateTime = values.getAsString(srcKey);

            if (!TextUtils.isEmpty(dateTime)) {
                long millis = Long.parseLong(dateTime);
                int julianDay = TaskUtils.toEpochDay(millis);
                values.put(destKey, julianDay);
            } else {
                values.putNull(destKey);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private long[] queryIds(String table, String[] projection, String selection,
            String[] selectionArgs, String groupBy, String having, String sortOrder) {
        // Reads only column 0, so a projection with more or fewer columns is refused with null.
        if (projection.length != 1) {
            return null;
        }

        long[] ret;

        try (Cursor cursor = mDb.query(table, projection, selection,
                selectionArgs, null, null, null)) {
            // Returns null for no match. The delete helpers treat null the same as an empty array
            // and delete nothing.
            if (cursor == null || cursor.getCount() == 0) {
                return null;
            }

            ret = new long[cursor.getCount()];

            int i = 0;
            while (cursor.moveToNext()) {
                ret[i] = cursor.getLong(0);
                i++;
            }
        }
        return ret;
    }

    /**
     * Sync adapters delete matching folder rows outright. For other callers, rows that were never
     * synced (null sync_id) are deleted, and rows that have a sync_id are kept but marked deleted
     * and dirty so that the removal can be pushed to the server. The returned count adds both
     * parts.
     */
    private int deleteMailboxes(long[] ids, String selection,
            String[] selectionArgs, boolean callerIsSyncAdapter) {
        int ret = 0;

        if (ids == null || ids.length == 0) {
            return 0;
        }

        if (callerIsSyncAdapter) {
            // With ids {3,7} and no selection the clause is _id in (3,7).
            selection = DatabaseUtils.concatenateWhere(buildInClause("_id", ids), selection);

            ret = mDb.delete("mailbox", selection, selectionArgs);
        } else {

            String dirtyIdSelection = buildInClause("_id", ids) + " AND "
                    + buildNullClause("sync_id", false);

            String originalIdSelection = buildInClause("_id", ids) + " AND "
                    + buildNullClause("sync_id", true);
            ret += mDb.delete("mailbox",
                    DatabaseUtils.concatenateWhere(dirtyIdSelection, selection), selectionArgs);

            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            values.put("dirty", 1);
            ret += mDb.update("mailbox", values,
                    DatabaseUtils.concatenateWhere(originalIdSelection, selection), selectionArgs);
        }
        return ret;
    }

    /**
     * Uses the same split as deleteMailboxes: a hard delete for sync adapters and for never-synced
     * rows, and a soft delete with the dirty flag for synced rows. Whenever any row changed, the
     * next alarm is rescheduled so that a deleted task's reminder does not stay queued.
     */
    private int deleteTasks(long[] ids, String selection,
            String[] selectionArgs, boolean callerIsSyncAdapter) {
        int ret = 0;
        if (ids == null || ids.length == 0) {
            return 0;
        }

        if (callerIsSyncAdapter) {
            selection = DatabaseUtils.concatenateWhere(
                    buildInClause("_id", ids), selection);
            ret = mDb.delete("taskinfo", selection, selectionArgs);
        } else {
            String dirtyIdSelection = buildInClause("_id", ids) + " AND "
                                      + buildNullClause("sync_id", false);
            String originalIdSelection = buildInClause("_id", ids) + " AND "
                                         + buildNullClause("sync_id", true);
            ret += mDb.delete("taskinfo",
                    DatabaseUtils.concatenateWhere(dirtyIdSelection, selection), selectionArgs);
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            values.put("dirty", 1);
            ret += mDb.update("taskinfo", values,
                    DatabaseUtils.concatenateWhere(originalIdSelection, selection), selectionArgs);
        }

        if (ret != 0) {
            mAlarmScheduler.scheduleNextAlarm(false);
        }

        return ret;
    }

    /**
     * Removes every instance row of the given tasks. An empty or null id array gives an empty
     * clause.
     */
    private void deleteInstances(long[] ids) {
        String selection = buildInClause("task_id", ids);
        mDb.delete("taskinstances", selection, null);
    }

    /**
     * Updates the matching tasks one row at a time. Each row gets the caller's values plus derived
     * columns, then the merged row decides whether instances are dropped or the reminder
     * rescheduled. full and priorValues are cleared and reused on each pass.
     */
    private int updateTasksFromCursor(Cursor tasks, ContentValues values, boolean callerIsSyncAdapter) {
        ContentValues full = new ContentValues();
        ContentValues priorValues = new ContentValues();

        int ret = 0;
        while (tasks.moveToNext()) {
            full.clear();
            full.putAll(values);
            priorValues.clear();
            // Taken before the update, so these are the row's stored values.
            DatabaseUtils.cursorRowToContentValues(tasks, priorValues);

            if (!callerIsSyncAdapter) {
                full.put("dirty", 1);
            }

            updateHasReminder(full);
            updateReminderJulianDay(full);
            updateDueJulianDay(full);
            // Stamp or clear the completion date when only the completed flag is given
            if (full.containsKey("completed") &&
                    !full.containsKey("date_completed")) {
                // With completed=1 and no date given, the date is set to the current time.
                // Un-completing clears it.
                if (full.getAsBoolean("completed")) {
                    full.put("date_completed", System.currentTimeMillis());
                } else {
                    full.putNull("date_completed");
                }
            }

            long taskId = priorValues.getAsLong("_id");
            ret += mDb.update("taskinfo", full, "_id=?",
                          new String[] { String.valueOf(taskId) });

            // From here on priorValues holds the row as just written, because the new values
            // overlay the stored ones. The completed and reminder flags below therefore reflect
            // the updated state.
            priorValues.putAll(full);
            boolean completedValuesProvided = full.containsKey("completed");
            boolean completedPriorValue = priorValues.getAsBoolean("completed");
            boolean reminderValuesProvided = full.containsKey(
                    "info_reminder_time_millis");
            boolean hasReminderPriorValue = priorValues.containsKey(
                    "info_reminder_time_millis") &&
                    !TextUtils.isEmpty(priorValues.getAsString(
                            "info_reminder_time_millis"));
            boolean hasRrule = full.containsKey("rrule");

            // Instances are dropped when the row has just been completed while still holding a
            // reminder, or when a reminder value was supplied but is now empty. For example,
            // completed=1 on a task with a reminder removes all its instances.
            if ((completedValuesProvided && completedPriorValue && hasReminderPriorValue) ||
                    (reminderValuesProvided && !hasReminderPriorValue)) {
                // Completing a task with a reminder, or clearing its reminder, drops its instances.
                if (taskId > 0) {
                    deleteInstances(new long[] { taskId });
                }
            }
            // Reschedule an open task's reminder if it lies ahead or the task repeats
            if (!completedPriorValue && hasReminderPriorValue && (reminderValuesProvided ||
                    completedValuesProvided)) {
                if (priorValues.getAsLong("info_reminder_time_millis") >=
                        System.currentTimeMillis() || hasRrule) {
                    mReminderHelper.scheduleReminder(priorValues, taskId, -1L, mDb);
                    refreshAlarms();
                }
            }
        }
        return ret;
    }

    /**
     * Copies each row into the caller's values and schedules its reminder, refreshing alarms once
     * per row. Keys not among the cursor's columns are left as the caller set them. An instanceId
     * of -1 is the same value the task paths pass.
     */
    private void rescheduleFromCursor(Cursor tasks, ContentValues values, long instanceId) {
        while (tasks.moveToNext()) {
            DatabaseUtils.cursorRowToContentValues(tasks, values);
            long taskId = values.getAsLong("_id");
            mReminderHelper.scheduleReminder(values, taskId, instanceId, mDb);
            refreshAlarms();
        }
    }

    /**
     * Returns a new array with the id first, followed by the caller's arguments. A null input
     * gives a single-element array.
     */
    private static String[] prependArg(String[] selectionArgs, String taskIdStr) {
        String[] newSelectionArgs;
        if (selectionArgs == null) {
            newSelectionArgs = new String[] { taskIdStr };
        } else {
            newSelectionArgs = new String[selectionArgs.length + 1];
            newSelectionArgs[0] = taskIdStr;
            System.arraycopy(selectionArgs, 0, newSelectionArgs, 1,
                    selectionArgs.length);
        }
        return newSelectionArgs;
    }

    /**
     * Builds an IN list from numeric ids, so no quoting is needed. An empty or null array gives an
     * empty string, which concatenateWhere then skips.
     */
    private static String buildInClause(String columnName, long[] ids) {
        if (ids == null || ids.length == 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append(columnName);
        builder.append(" in (");
        String comma = "";
        for (long id : ids) {
            builder.append(comma);
            builder.append(id);
            comma = ",";
        }
        builder.append(')');

        return builder.toString();
    }

    /**
     * The flag reads inverted: false gives IS NULL, and true gives IS NOT NULL.
     */
    private static String buildNullClause(String columnName, boolean isNotNull) {
        StringBuilder result = new StringBuilder();

        if (!isNotNull) {
            result.append(columnName).append(" IS NULL");
        } else {
            result.append(columnName).append(" IS NOT NULL");
        }

        return result.toString();
    }

}
