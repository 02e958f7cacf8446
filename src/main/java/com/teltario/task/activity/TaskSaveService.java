package com.teltario.task.activity;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.teltario.provider.Accounts;
import com.teltario.provider.Mailbox;
import com.teltario.provider.TaskInfo;
import com.teltario.task.sync.TaskSync;
import com.teltario.task.utility.TaskLog;
import com.teltario.task.utility.TaskUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs each request intent in turn on one worker thread. Callback intents are handed back to the
 * main thread and are not returned to the sender directly.
 */
public class TaskSaveService extends IntentService {

    private static final String ACTION_NEW_TASK = "newTask";
    private static final String ACTION_SAVE_TASK = "saveTask";
    private static final String ACTION_REMOVE_TASK = "removeTask";
    private static final String ACTION_NEW_FOLDER = "newFolder";
    private static final String ACTION_RENAME_FOLDER = "renameFolder";
    private static final String ACTION_DELETE_FOLDER = "deleteFolder";
    private static final String ACTION_REMOVE_ACCOUNT_BY_TYPE = "removeAccountByType";
    private static final String ACTION_UPDATE_ACCOUNT_VISIBILITY = "updateAccountVisibility";
    private static final String ACTION_UPDATE_ALL_ACCOUNT_VISIBILITY = "updateAllAccountVisibility";
    private static final String ACTION_UPDATE_ACCOUNT_COLOR = "updateAccountColor";

    // Structure of intent used to request a NEW_TASK operation:
    // "newTask" action specifies a new task
    // Populated ContentValues are expected in Intent extra field "contentValue"
    private static final String EXTRA_CONTENT_VALUE = "contentValue";

    // Structure of intent used to request a SAVE_TASK operation:
    // "saveTask" action specifies a update task
    // Task URI is expected in Intent extra field "taskUri"
    // Populated ContentValues are expected in Intent extra field "contentValue"
    // If intent extra "callbackIntent" is defined, this intent will be fired after the save has completed.
    private static final String EXTRA_TASK_URI = "taskUri";

    // If intent extra "callbackIntent" is defined in a REMOVE_TASK intent, the callback
    // intent will be fired after the deletion has completed.

    // Structure of intent used to request a REMOVE_TASK operation:
    // "removeTask" action specifies a remove task operation
    // Task IDs are expected as a long array in "taskToRemove"
    private static final String EXTRA_TASK_TO_REMOVE = "taskToRemove";

    // "newFolder" action specifies a create operation
    // Label is expected in extra field "folderLabel"
    // Account ID in intent extra field "accountId"

    // "renameFolder" action specifies a rename operation
    // Folder Uri is expected as a Uri in extra field "folderUri"
    // Label is expected in extra field "folderLabel"

    // "deleteFolder" action specifies a remove operation
    // Folder Uri is expected as a Uri in extra field "folderUri"

    // "callbackIntent" expected as extra field for newFolder and deleteFolder operations
    // will be called after operation is complete.

    private static final String EXTRA_FOLDER_LABEL = "folderLabel";

    // Structure of intent used to request a removeAccountByType operation:
    // "removeAccountByType" action specifies a remove accounts operation
    // account type string is expected in "accountType"
    private static final String EXTRA_ACCOUNT_TYPE = "accountType";
    private static final String EXTRA_ALL_ACCOUNT_VISIBILITY = "allAccountVisibility";
    private static final String EXTRA_CALLBACK_INTENT = "callbackIntent";

    // registered callbacks
    private static final CopyOnWriteArrayList<WeakReference<IntentHandler>> callbacks = new CopyOnWriteArrayList<>();
    private Handler mHandler;

    public TaskSaveService() {
        super("TaskSaveService");
        // If the process dies before onHandleIntent returns, the request is delivered again, so
        // one request may run twice. For a new task that means a second insert.
        setIntentRedelivery(true);
        // Bound to the main looper so callbacks reach activities on the UI thread, never on the
        // worker thread.
        this.mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * register callback
     */
    public static void registerCallback(IntentHandler target) {
        // Only an Activity is accepted; anything else throws at registration time.
        if (!(target instanceof Activity)) {
            throw new ClassCastException("Only activities can be registered to receive callback from "
                                            + TaskSaveService.class.getName());
        }

        // New registrations go to the head of the list, so the most recent one is dispatched to
        // first.
        WeakReference<IntentHandler> callback = new WeakReference<>(target);
        //add to arrayList's head
        callbacks.add(0, callback);
    }

    /**
     * unregister callback
     */
    public static void unregisterCallback(IntentHandler target) {
        if (callbacks.size() == 0) {
            return;
        }

        // Walks backwards so removing by index never shifts an entry not yet visited. Each removal
        // copies the backing array.
        for (int i = callbacks.size() - 1; i >= 0; i--) {
            WeakReference<IntentHandler> callback = callbacks.get(i);
            // Removes every entry for the target, including duplicates from repeated registration,
            // and also prunes references that have been cleared.
            if ((target == callback.get()) || (callback.get() == null)) {
                callbacks.remove(i);
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A switch on a null String throws, so every request intent must carry an action. An
        // action not listed here is ignored without a log.
        switch (intent.getAction()) {
            case ACTION_REMOVE_ACCOUNT_BY_TYPE:
            {
                // Read back as the String stored by createRemoveAccountByTypeIntent. A missing
                // type deletes nothing.
                String accountType = (String) intent.getSerializableExtra(EXTRA_ACCOUNT_TYPE);
                if (accountType != null) {
                    ContentResolver resolver = getContentResolver();
                    try {
                        resolver.delete(
                            Accounts.CONTENT_URI,
                            "account_type=?",
                            new String[]{
                                accountType
                            });
                    } catch (Exception e) {
                        // Provider failures are rethrown unchecked rather than logged, so they
                        // surface as a crash.
                        throw new RuntimeException("Failed to remove accounts", e);
                    }
                }
                break;
            }

            case ACTION_REMOVE_TASK:
                long[] itemToBeRemoved = intent.getLongArrayExtra(EXTRA_TASK_TO_REMOVE);
                Intent callbackIntent = intent.getParcelableExtra(EXTRA_CALLBACK_INTENT);
                // A null or empty array is only logged. An empty array would otherwise produce the
                // selection "_id in ()".
                if (itemToBeRemoved == null || itemToBeRemoved.length == 0) {
                    TaskLog.error("TaskSaveService", "Invalid arguments for deleteTask request");
                } else {
                    ContentResolver resolver = getContentResolver();
                    // The ids are written into the selection itself, so no selection arguments are
                    // passed. The callback is posted only after the delete returns.
                    resolver.delete(TaskInfo.CONTENT_URI, buildInClause("_id", itemToBeRemoved), null);
                    if (callbackIntent != null) {
                        postCallback(callbackIntent);
                    }
                }
                break;

            case ACTION_NEW_FOLDER:
                // Falls back to account 1 when the extra is absent.
                long folderAccountId = intent.getLongExtra("accountId", 1L);
                String folderLabel = intent.getStringExtra(EXTRA_FOLDER_LABEL);
                ContentValues values = new ContentValues();
                values.put("mailbox_displayname", folderLabel);
                values.put("account_id", folderAccountId);
                ContentResolver cr = getContentResolver();
                Uri result = cr.insert(Mailbox.CONTENT_URI, values);
                // The callback's action is replaced with "selectFolder" and its data set to the
                // new folder URI, whatever action the caller asked for.
                if (result != null) {
                    callbackIntent = intent.getParcelableExtra(EXTRA_CALLBACK_INTENT);
                    callbackIntent.setAction("selectFolder");
                    callbackIntent.setData(result);
                    postCallback(callbackIntent);
                } else {
                    TaskLog.error("TaskSaveService", "Couldn't create folder with label " + folderLabel);
                }
                break;

            case ACTION_RENAME_FOLDER: {
                // "folderUri" is a literal key shared with the rename and delete intent builders.
                Uri mailboxUri = intent.getParcelableExtra("folderUri");
                if (mailboxUri == null) {
                    TaskLog.error("TaskSaveService", "Invalid arguments for renameFolder request");
                } else {
                    folderLabel = intent.getStringExtra(EXTRA_FOLDER_LABEL);
                    values = new ContentValues();
                    values.put("mailbox_displayname", folderLabel);
                    cr = getContentResolver();
                    cr.update(mailboxUri, values, null, null);
                }
                break;
            }

            case ACTION_DELETE_FOLDER: {
                Uri mailboxUri = intent.getParcelableExtra("folderUri");
                if (mailboxUri == null) {
                    TaskLog.error("TaskSaveService", "Invalid arguments for deleteFolder request");
                } else {
                    cr = getContentResolver();
                    // The callback is posted whatever the delete count is, carrying the deleted
                    // folder's URI as data.
                    cr.delete(mailboxUri, null, null);
                    callbackIntent = intent.getParcelableExtra(EXTRA_CALLBACK_INTENT);
                    callbackIntent.setData(mailboxUri);
                    postCallback(callbackIntent);
                }
                break;
            }

            case ACTION_SAVE_TASK: {
                Uri taskUri = intent.getParcelableExtra(EXTRA_TASK_URI);
                ContentValues taskValues = intent.getParcelableExtra(EXTRA_CONTENT_VALUE);
                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                Intent returnIntent = intent.getParcelableExtra(EXTRA_CALLBACK_INTENT);
                ops.add(
                    ContentProviderOperation.newUpdate(taskUri)
                    .withValues(taskValues)
                    .build());

                try {
                    // The single update goes through applyBatch on the "com.teltario.task" authority;
                    // any failure is rethrown unchecked.
                    getContentResolver().applyBatch("com.teltario.task", ops);
                } catch (Exception e) {
                    throw new RuntimeException("Failed to save task", e);
                }

                if (returnIntent != null) {
                    // The callback gets "updateResult" = true and the task URI only after the
                    // batch has returned.
                    returnIntent.putExtra("updateResult", true);
                    returnIntent.setData(taskUri);
                    postCallback(returnIntent);
                }
                break;
            }

            case ACTION_NEW_TASK: {
                ContentValues taskValues = intent.getParcelableExtra(EXTRA_CONTENT_VALUE);

                ArrayList<ContentProviderOperation> ops = new ArrayList<>();
                Intent returnIntent = intent.getParcelableExtra(EXTRA_CALLBACK_INTENT);
                ops.add(
                    ContentProviderOperation.newInsert(TaskInfo.CONTENT_URI)
                    .withValues(taskValues)
                    .build());

                ContentProviderResult[] results = null;
                try {
                    results = getContentResolver().applyBatch("com.teltario.task", ops);
                    // Without a callback intent this break leaves the switch at once. The task is
                    // inserted, but the default account is not updated and no taskId is produced.
                    if (returnIntent == null) {
                        break;
                    }
                    returnIntent.putExtra("insertResult", true);
                } catch (Exception e) {
                    throw new RuntimeException("Failed to store new task", e);
                }

                // Index 0 is the result of the single insert operation above.
                Uri newTaskUri = results[0].uri;
                if (newTaskUri != null) {
                    // The account passed to createNewTaskIntent becomes the default account only
                    // when the insert returned a URI.
                    long accountIdForDefault = intent.getLongExtra("accountId", 1L);
                    TaskUtils.setDefaultAccountId(this, accountIdForDefault);
                    long taskId = ContentUris.parseId(newTaskUri);
                    returnIntent.putExtra("taskId", taskId);
                }
                // If the insert returned no URI, the callback is still posted, with null data and
                // no "taskId" extra.
                returnIntent.setData(newTaskUri);

                postCallback(returnIntent);

                break;
            }

            case ACTION_UPDATE_ACCOUNT_VISIBILITY: {
                // -1 marks a missing account id, and the request is then ignored. A missing
                // visibility flag means visible.
                long accountId = intent.getLongExtra("_id", -1);
                if (accountId != -1) {
                    ContentValues visibility = new ContentValues(1);
                    visibility.put("is_visible",
                        intent.getBooleanExtra("is_visible", true));
                    getContentResolver().update(
                        ContentUris.withAppendedId(Accounts.CONTENT_URI, accountId),
                        visibility, null, null);
                }
                break;
            }

            case ACTION_UPDATE_ALL_ACCOUNT_VISIBILITY:
                handleUpdateAllAccountVisibility(intent);
                break;

            case ACTION_UPDATE_ACCOUNT_COLOR: {
                // -1 is the "absent" sentinel for both the id and the colour. An ARGB colour whose
                // int value is -1 (opaque white, 0xFFFFFFFF) is therefore never written by this
                // path.
                long accountId = intent.getLongExtra("accountId", -1);
                if (-1 != accountId) {
                    int color = intent.getIntExtra("accountColor", -1);
                    if (-1 != color) {
                        ContentValues colorValues = new ContentValues(1);
                        colorValues.put("account_color", color);

                        // The update goes through the URI returned by TaskSync.toSyncUri, not
                        // the plain account URI.
                        Uri uri = TaskSync.toSyncUri(
                                ContentUris.withAppendedId(Accounts.CONTENT_URI, accountId));
                        getContentResolver().update(uri, colorValues, null, null);
                    }
                }
                break;
            }
        }
    }


    /**
     * Create a new service intent for inserting new task item into the provider.
     */
    public static Intent createNewTaskIntent(Context context, ContentValues values
            , long accountId, Class<? extends Activity> activityClass, String action) {
        // accountId travels separately from the values because it is used after the insert, to set
        // the default account.
        Intent intent = new Intent(context, TaskSaveService.class);
        intent.setAction(ACTION_NEW_TASK);
        intent.putExtra("accountId", accountId);
        intent.putExtra(EXTRA_CONTENT_VALUE, values);
        // A callback is attached only when an activity class is given. Without one, the default
        // account is not updated after the insert.
        if (activityClass != null) {
            Intent callback = new Intent(context, activityClass);
            callback.setAction(action);
            intent.putExtra(EXTRA_CALLBACK_INTENT, callback);
        }
        return intent;
    }

    /**
     * Create a new service intent for removing task item from the provider.
     */
    public static Intent createRemoveTaskIntent(Context context
            , long[] taskIds, Class<? extends Activity> activityClass, String action) {
        // A null or empty taskIds array makes the service log an error and change nothing.
        Intent intent = new Intent(context, TaskSaveService.class);
        intent.setAction(ACTION_REMOVE_TASK);
        intent.putExtra(EXTRA_TASK_TO_REMOVE, taskIds);

        if (activityClass != null) {
            Intent callback = new Intent(context, activityClass);
            callback.setAction(action);
            intent.putExtra(EXTRA_CALLBACK_INTENT, callback);
        }
        return intent;
    }

    /**
     * Build a string of form "item in (item1,item2,item3)" with the requested "item" and items.
     * @param item The name of the item, e.g. "_id"
     * @param itemsInClause The item values to be included in the IN clause
     * @return A String of the form "item in (item1,item2,item3)"
     */
    private static String buildInClause(String item, long[] itemsInClause) {
        // For item "_id" and {3, 7} this returns "_id in (3,7)". Callers must pass at least one
        // value, or the result is "_id in ()".
        StringBuilder sb = new StringBuilder();
        sb.append(item).append(" in (");
        String sep = "";
        for (long itemInClause : itemsInClause) {
            sb.append(sep).append(itemInClause);
            sep = ",";
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * Create a new service intent for save task item into the provider.
     */
    public static Intent createSaveTaskIntent(Context context
            , Uri taskUri, ContentValues values, Class<? extends Activity> activityClass, String action) {
        Intent intent = new Intent(context, TaskSaveService.class);
        intent.setAction(ACTION_SAVE_TASK);
        intent.putExtra(EXTRA_TASK_URI, taskUri);
        intent.putExtra(EXTRA_CONTENT_VALUE, values);
        if (activityClass != null) {
            Intent callback = new Intent(context, activityClass);
            callback.setAction(action);
            intent.putExtra(EXTRA_CALLBACK_INTENT, callback);
        }
        return intent;
    }

    /**
     * Create a new service intent for inserting new task folder item into the provider.
     */
    public static Intent createNewFolderIntent(Context context, long accountId
            , String folderLabel, long[] taskIds, Class<? extends Activity> activityClass, String action) {
        Intent intent = new Intent(context, TaskSaveService.class);
        intent.setAction(ACTION_NEW_FOLDER);
        intent.putExtra("accountId", accountId);
        intent.putExtra(EXTRA_FOLDER_LABEL, folderLabel);
        long[] itemToAdd = null;
        intent.putExtra("taskToAdd", itemToAdd);
        // Unlike the task intents, a callback is always attached here; onHandleIntent reads it
        // without a null check.
        Intent callback = new Intent(context, activityClass);
        callback.setAction(action);
        intent.putExtra(EXTRA_CALLBACK_INTENT, callback);
        return intent;
    }

    /**
     * Create a new service intent for renaming a task folder in the provider.
     */
    public static Intent createRenameFolderIntent(Context context, Uri folderUri, String label) {
        Intent intent = new Intent(context, TaskSaveService.class);
        intent.setAction(ACTION_RENAME_FOLDER);
        intent.putExtra("folderUri", folderUri);
        intent.putExtra(EXTRA_FOLDER_LABEL, label);
        return intent;
    }

    /**
     * Create a new service intent for deleting a task folder item in the provider.
     */
    public static Intent createDeleteFolderIntent(Context context
            , Uri folderUri, Class<? extends Activity> activityClass, String action) {
        Intent intent = new Intent(context, TaskSaveService.class);
        intent.setAction(ACTION_DELETE_FOLDER);
        intent.putExtra("folderUri", folderUri);
        // A callback is always attached, and onHandleIntent sets the deleted folder URI on it.
        Intent callback = new Intent(context, activityClass);
        callback.setAction(action);
        intent.putExtra(EXTRA_CALLBACK_INTENT, callback);
        return intent;
    }

    /**
     * The extra maps account id to visibility. Null or empty maps do nothing. Every value must be
     * non-null, because it is unboxed to boolean.
     */
    private void handleUpdateAllAccountVisibility(Intent intent) {
        @SuppressWarnings("unchecked") final HashMap<Long, Boolean> newVisibility =
            (HashMap<Long, Boolean>) intent.getSerializableExtra(EXTRA_ALL_ACCOUNT_VISIBILITY);
        if (newVisibility == null || newVisibility.isEmpty()) {
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        for (Map.Entry<Long, Boolean> entry : newVisibility.entrySet()) {
            final long accountId = entry.getKey();
            final boolean visible = entry.getValue();
            final Uri targetUri = ContentUris.withAppendedId(Accounts.CONTENT_URI, accountId);
            ops.add(ContentProviderOperation.newUpdate(targetUri)
                .withValue("is_visible", visible)
                .build());
        }

        // All visibility changes go to the provider in one batch; any failure is rethrown
        // unchecked.
        try {
            getContentResolver().applyBatch("com.teltario.task", ops);
        } catch (Exception e) {
            throw new RuntimeException("Failed to save account visibility", e);
        }
    }

    public static Intent createRemoveAccountByTypeIntent(
                            Context context
                            , String accountType) {
        Intent intent = new Intent(context, TaskSaveService.class);
        intent.setAction(ACTION_REMOVE_ACCOUNT_BY_TYPE);
        intent.putExtra(EXTRA_ACCOUNT_TYPE, accountType);
        return intent;
    }

    public static Intent createUpdateAccountVisibilityIntent(
                            Context context
                            , long accountId
                            , boolean visible) {
        Intent intent = new Intent(context, TaskSaveService.class);
        intent.setAction(ACTION_UPDATE_ACCOUNT_VISIBILITY);
        // The keys "_id" and "is_visible" must match those read in onHandleIntent. An id of -1
        // makes the request a no-op.
        intent.putExtra("_id", accountId);
        intent.putExtra("is_visible", visible);
        return intent;
    }

    public static Intent createUpdateAccountColorIntent(
                            Context context
                            , long accountId
                            , int color) {
        Intent intent = new Intent(context, TaskSaveService.class);
        intent.setAction(ACTION_UPDATE_ACCOUNT_COLOR);
        intent.putExtra("accountId", accountId);
        // A colour of -1 makes the request a no-op; see onHandleIntent.
        intent.putExtra("accountColor", color);
        return intent;
    }

    /**
     * Post a callback to the main thread
     */
    private void postCallback(Intent callback) {
        // Runs later on the main thread, possibly after onHandleIntent has moved on to the next
        // request.
        mHandler.post(new SaveServiceRunnable(this, callback));
    }

    /**
     * Used to dispatch intents back to the registered activities on the Ui thread
     */
    static void dispatchToCallbacks(Intent callback) {
        // Iterates a snapshot, so handlers may register or unregister during dispatch. Every live
        // handler gets every callback intent, and cleared references are skipped.
        for (WeakReference<IntentHandler> handler : callbacks) {
            IntentHandler callbackHandler = handler.get();
            if (callbackHandler != null) {
                callbackHandler.handleIntent(callback);
            }
        }
    }
}
