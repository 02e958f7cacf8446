/*
 * Static helpers shared across the task screens: binding a task row view, sorting tasks into
 * today, tomorrow, later and overdue lists by local calendar day, and turning a stored later
 * callback map into an intent that opens another app. Row binding and sorting both compare day
 * numbers from toEpochDay, so "today" follows the device's default time zone. Task changes are
 * never written here directly: markTaskCompleted and completeLaterTask send save intents to
 * TaskSaveService. The remaining helpers query the package manager, account manager and
 * connectivity service, read and write default ids and the theme colour through PreferenceHelper,
 * and open the store, feedback and add-account screens.
 */
package com.teltario.task.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.Resources.NotFoundException;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.provider.Accounts;
import com.teltario.provider.TaskInfo;
import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.analytic.TrackerManager.TrackerName;
import com.teltario.task.later.LaterActionCallback;
import com.teltario.task.later.LaterHandleUtils;
import com.teltario.task.settings.RateUsToastAnimation;
import com.teltario.updatesdk.ZenUiFamily;
import com.google.api.client.util.Charsets;
import com.google.api.client.util.DateTime;
import com.google.common.primitives.Ints;
import com.uservoice.uservoicesdk.UserVoice;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds only static members and no state of its own; the values that persist between calls live in
 * shared preferences reached through PreferenceHelper.
 */
public final class TaskUtils {
    private static final String TAG = "GeneralUtils";

    /**
     * Account type and package strings compared by the is*Package helpers, hasSyncAccount and
     * getAccountTypeName, which passes an account type string into the package checks.
     */
    private static final String PKG_CONT = "com.teltario";
    private static final String PKG_EXCH = "com.teltario.exchange";
    private static final String PKG_AOSP_EXCH = "com.android.exchange";
    private static final String PKG_GOOG = "com.google";
    /**
     * The app's own package name, used in both store URIs and as the only authority passed to the
     * add-account screen.
     */
    private static final String PACKAGE = "com.teltario.task";
    /**
     * Store-app URI that openMarketPage tries first; playStoreUri is the web fallback used when no
     * activity resolves this one.
     */
    private static final Uri marketUri = Uri.parse("market://details?id=" + PACKAGE);
    private static final Uri playStoreUri = Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE);

    /**
     * Preference keys read through PreferenceHelper; the default folder and account ids are stored
     * as ints even though their getters return long.
     */
    private static final String PREFERENCE_DEFAULT_FOLDER_ID = "default_folder_id";
    private static final String PREFERENCE_DEFAULT_ACCOUNT_ID = "default_account_id";
    private static final String PREFERENCE_GOOGLE_TASK_SYNC_ENABLED = "preferences_google_task_sync_enabled";
    private static final String PREFERENCE_THEME_COLOR = "preferences_theme_color";
    private static final String PREFERENCE_COMPLETE_LATER_TASK_ENABLED = "preferences_complete_later_task_enabled";

    /**
     * Account type codes matched by isLocalAccountType and isSecondAccountType.
     */
    private static final long ASUS_LOCAL_ACCOUNT_TYPE = 1L;
    private static final long ASUS_SECOND_ACCOUNT_TYPE = 2L;

    /**
     * Returns true if the {@code String} is null, empty or consists only of whitespace
     * characters.
     **/
    public static boolean isBlank(String str) {
        // trim() drops leading and trailing characters at or below U+0020, so " \t\n" counts as
        // blank.
        return str == null || str.trim().length() == 0;
    }

    /**
     * Guava's Ints.asList boxes the int array into a fixed-size list backed by it, so add and
     * remove throw UnsupportedOperationException.
     */
    public static List<Integer> getIntList(Resources res, int id) {
        return Ints.asList(res.getIntArray(id));
    }

    /**
     * A fixed-size list backed by the resource array, like getIntList.
     */
    public static List<String> getStringList(Resources res, int id) {
        return Arrays.asList(res.getStringArray(id));
    }

    /**
     * DateTime.getValue() is milliseconds since the epoch; a null dateTime throws
     * NullPointerException.
     */
    public static Long dateTimeToMillis(DateTime dateTime) {
        return dateTime.getValue();
    }

    /**
     * Fills a task row from entry and returns the same view. The title, check box, reminder and
     * importance views are optional and skipped when the layout lacks them, while the delete, due
     * date and account colour views are used without a null check, so the layout must contain
     * them. Each call installs new click listeners bound to this entry, so a reused row view acts
     * on the entry it was last bound to.
     */
    public static View bindTaskItemView(final Context context,
            final TaskItemEntry entry, View itemView) {
        boolean completed = entry.isChecked();
        // Optional field
        TextView title = (TextView) itemView.findViewById(R.id.title);
        if (title !=null) {
            // getTitleOrDefault replaces a null or empty title with the no-title label.
            title.setText(getTitleOrDefault(context, entry.getTitle()));
        }
        ImageView deleteBtn = (ImageView) itemView.findViewById(R.id.delete);
        deleteBtn.setOnClickListener(new DeleteClickListener(context, entry));

        ImageView check = (ImageView) itemView.findViewById(R.id.check_box);
        if (check!=null) {
            // The listener receives the completion state as read at bind time, together with the
            // check view and the entry.
            check.setOnClickListener(new CheckToggleListener(completed, check, entry, context));

            if (completed) {
                check.setImageResource(R.drawable.asus_alltask_chose);
            } else {
                check.setImageResource(R.drawable.asus_alltask_unchose);
                // Only incomplete rows set the title colour here; completed rows leave the title
                // colour as it already is.
                if (title != null) {
                    title.setTextColor(ActivityCompat.getColor(context, R.color.task_item_title));
                }
            }
        }

        TextView dateView = (TextView) itemView.findViewById(R.id.due_date);
        long dueDate = entry.getDueDate();
        // A due date of -1 means the task has none, and the date view is hidden.
        if (dueDate != -1) {
            dateView.setVisibility(TextView.VISIBLE);
            long today = System.currentTimeMillis();
            // Both instants become local day numbers, so the overdue test compares calendar days,
            // not times: a task due at 08:00 today is not overdue at 18:00 today.
            int todayDay = toEpochDay(today);
            int taskDay = toEpochDay(dueDate);
            // Completed tasks are never drawn in the overdue colour, however old their date.
            if (!completed && taskDay < todayDay) {
                // The task is overdue
                dateView.setTextColor(ActivityCompat.getColor(context, R.color.task_item_overdue_date));
                // Overdue dates are shown as relative text such as "2 days ago"; other dates use
                // the user's short date format.
                dateView.setText(DateUtils.getRelativeTimeSpanString(dueDate));
            } else {
                dateView.setTextColor(ActivityCompat.getColor(context, R.color.task_item_due_date));
                java.text.DateFormat df = DateFormat.getDateFormat(context);
                dateView.setText(df.format(dueDate));
            }
        } else {
            dateView.setVisibility(TextView.GONE);
        }

        // Show reminder and importance indicators
        ImageView reminderIcon = (ImageView) itemView.findViewById(R.id.reminder);
        if (reminderIcon != null) {
            long reminderTime = entry.getReminderTimeMillis();
            // -1 means no reminder is set.
            if (reminderTime != -1L) {
                reminderIcon.setVisibility(ImageView.VISIBLE);
            } else {
                reminderIcon.setVisibility(ImageView.GONE);
            }
        }

        ImageView importanceIcon = (ImageView) itemView.findViewById(R.id.importance);
        if (importanceIcon != null) {
            int priority = entry.getImportance();
            // Importance 0 shows the low-priority icon and 2 the priority icon; any other value,
            // such as 1, hides the icon.
            if (priority == 0) {
                importanceIcon.setImageResource(R.drawable.asus_icon_lowpriority);
                importanceIcon.setVisibility(ImageView.VISIBLE);
            } else if (priority == 2) {
                importanceIcon.setImageResource(R.drawable.asus_icon_priority);
                importanceIcon.setVisibility(ImageView.VISIBLE);
            } else {
                importanceIcon.setVisibility(ImageView.GONE);
            }
        }

        ImageView accountIcon = (ImageView) itemView.findViewById(R.id.account_color);
        accountIcon.setBackgroundColor(entry.getAccountColor());
        return itemView;
    }

    public static Intent getLaterIntent(Context context, TaskItemEntry entry) {
        // Returns null when the entry has no stored later callback; otherwise LaterActionCallback
        // turns the string into a map and buildCallbackIntent rebuilds the intent, which can
        // itself still be null.
        String callback = entry.getLaterCallback();
        return TextUtils.isEmpty(callback) ? null : buildCallbackIntent(context, new LaterActionCallback(callback, context).toMap());
    }

    /**
     * Returns the installed package's label, or null after logging when the package manager does
     * not know pkgName.
     */
    public static String getAppLabel(Context context, String pkgName) {
        String label = null;
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo ai;
        try {
            ai = pm.getApplicationInfo(pkgName, 0);
            label = (String) pm.getApplicationLabel(ai);
        } catch (final NameNotFoundException e) {
            TaskLog.error(TAG, "packageName is not found.");
        }
        return label;
    }

    public static ColorMatrixColorFilter createGrayscaleFilter(float scaleF) {
        ColorMatrix grayscaleMatrix = new ColorMatrix();
        // Saturation 0 maps each colour to a weighted grey of its channels.
        grayscaleMatrix.setSaturation(0.0F);

        ColorMatrix brightenMatrix = new ColorMatrix();
        // Brighten the color channels
        brightenMatrix.set(new float[] {
                1, 0, 0, 0, 80,
                0, 1, 0, 0, 80,
                0, 0, 1, 0, 80,
                0, 0, 0, 1, 0 });
        // preConcat makes brightenMatrix run first, brightening each colour channel by 80 and
        // clamping at 255, before saturation 0 turns the result grey. For example, a grey of 100
        // becomes 180.
        grayscaleMatrix.preConcat(brightenMatrix);
        return new ColorMatrixColorFilter(grayscaleMatrix);
    }

    // Create an intent for launching an app with later click tracking
    public static Intent buildCallbackIntent(Context context, Map<String, Object> result) {
        // The six later_back_* keys are pulled into local fields; the later steps pick the action,
        // package, data, type and flags from them.
        Intent returnedIntent = new Intent();
        String uri = null;
        String flag = null;
        String type = null;
        String action = null;
        String packageName = null;
        String className = null;

        // Restore the intent into readable fields
        Iterator<Map.Entry<String, Object>> iter = result.entrySet().iterator();
        // Each key other than the six later_back_* ones is copied as an extra, so its value must
        // be Serializable or the cast in the default branch throws ClassCastException.
        while (iter.hasNext()) {
            Map.Entry<String, Object> pair = iter.next();
            switch (pair.getKey()) {
                case "later_back_data" :
                    uri = (String) pair.getValue();
                    break;
                case "later_back_flag" :
                    flag = (String) pair.getValue();
                    break;
                case "later_back_type" :
                    type = (String) pair.getValue();
                    break;
                case "later_back_action" :
                    action = (String) pair.getValue();
                    break;
                case "later_back_package" :
                    packageName = (String) pair.getValue();
                    break;
                case "later_back_class" :
                    className = (String) pair.getValue();
                    break;
                default :
                    returnedIntent.putExtra(pair.getKey(), (Serializable) pair.getValue());
                    break;
            }
        }
        TaskLog.debug(TAG, "LATER_BACK_DATA = " + uri);
        PackageManager pm = context.getPackageManager();
        // Null when the package has no launcher activity; this result decides the fallback intent
        // when no action is stored, and whether a class or a file URI may be targeted below.
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);

        // Listed preferred and search apps that have a data URI get a plain VIEW intent bound to
        // their package; the URI itself is attached further down.
        if ((LaterHandleUtils.preferredApps.contains(packageName) ||
                LaterHandleUtils.chineseSearchApps.contains(packageName))
                && uri != null) {
            returnedIntent.setAction(Intent.ACTION_VIEW);
            returnedIntent.setPackage(packageName);
        } else {
            // With no stored action, the package's launch intent replaces the intent built so far,
            // so the method returns null when the package has no launcher entry.
            if (TextUtils.isEmpty(action)) {
                returnedIntent = launchIntent;
            } else {
                // Web searches keep their action and are bound to the package, so that package's
                // activity handles the query.
                if (Intent.ACTION_WEB_SEARCH.equals(action)) {
                    returnedIntent.setAction(action);
                    returnedIntent.setPackage(packageName);
                } else {
                    returnedIntent.setAction(action);
                    // Only target the class explicitly when the package can be launched
                    if (!TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(className)
                            && !Intent.ACTION_VIEW.equals(action)) {
                        if (launchIntent != null) {
                            returnedIntent.setClassName(packageName, className);
                        }
                    }
                }
            }
        }

        if (returnedIntent == null) {
            TaskLog.debug(TAG, "Callback intent is null");
            TaskLog.debug(TAG, "Callback package name = " + packageName);
            TaskLog.debug(TAG, "Callback action = " + action);
            return null;
        } else {
            if (!TextUtils.isEmpty(uri)) {
                if (isMediaType(type) && launchIntent != null &&
                        !ContentResolver.SCHEME_CONTENT.equals(Uri.parse(uri).getScheme())) {
                    returnedIntent.setDataAndType(Uri.fromFile(toFile(uri)), type);
                } else if ("com.google.android.apps.plus".equals(packageName) && launchIntent != null) {
                    if (ContentResolver.SCHEME_FILE.equals(Uri.parse(uri).getScheme())) {
                        returnedIntent.setDataAndType(Uri.fromFile(toFile(uri)), type);
                    } else {
                        returnedIntent.setData(Uri.parse(uri));
                    }
                } else if ("com.imdb.mobile".equals(packageName)) {
                    // IMDb uses its own deep link scheme built from the last two path segments
                    String[] result_data = uri.split("/");
                    int size = result_data.length;
                    String ientifiter = result_data[size - 2];
                    String id = result_data[size - 1];
                    returnedIntent.setData(Uri.parse("imdb:///" + ientifiter + "/" + id));
                } else {
                    // open the target URI on the opened browser or app
                    returnedIntent.setData(Uri.parse(uri));
                }
            }

            if (!TextUtils.isEmpty(flag)) {
                // The flag string is parsed as a decimal int and replaces every flag set so far; a
                // non-numeric value throws NumberFormatException. NEW_TASK and CLEAR_TASK are
                // added after this step, so they always survive it.
                returnedIntent.setFlags(Integer.valueOf(flag));
            }

            // Intent.setType clears any data set earlier, so it is skipped for the photo apps and
            // the package checked by name, keeping the data they were given.
            if (!TextUtils.isEmpty(type) && !isPhotoAppPackage(packageName)
                    && !"com.google.android.apps.plus".equals(packageName)) {
                returnedIntent.setType(type);
            }

            // Every returned intent starts a new task; CLEAR_TASK, which empties the target's
            // existing task first, is left off for the browser package and the maps package.
            if (!"com.teltario.browser".equals(packageName)) {
                returnedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!"com.google.android.apps.maps".equals(packageName)){
                    returnedIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            } else {
                returnedIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            TaskLog.debug(TAG, "Callback Intent Information");
            TaskLog.debug(TAG, "Callback package name = " + returnedIntent.getPackage());
            TaskLog.debug(TAG, "Callback action = " + returnedIntent.getAction());
            TaskLog.debug(TAG, "Callback URI = " + returnedIntent.getDataString());
            TaskLog.debug(TAG, "Callback flag = " + returnedIntent.getFlags());
            TaskLog.debug(TAG, "Callback type = " + returnedIntent.getType());

            return returnedIntent;
        }
    }

    /**
     * Matches the two photo app package names exactly; null gives false.
     */
    public static boolean isPhotoAppPackage(String packageName) {
        return "com.teltario.ephoto".equals(packageName) ||
                "com.teltario.gallery".equals(packageName);
    }

    /**
     * Appends each entry to exactly one of the four output lists, which the caller supplies and
     * which are not cleared first. Tasks with a non-empty rrule are placed by
     * RecurrenceUtils.nextOccurrence instead of their stored due date.
     */
    public static void sortTasksByDate(List<TaskItemEntry> entriesIn, List<TaskItemEntry> todayTask, List<TaskItemEntry> tomorrowTask,
            List<TaskItemEntry> laterTask, List<TaskItemEntry> overTimeTask) {
        long today = System.currentTimeMillis();
        // Day numbers come from toEpochDay, so a task due at 23:30 local time yesterday is overdue
        // at 00:10 today, only forty minutes later.
        long todayDay = toEpochDay(today);
        long tomorrowDay = todayDay + 1;

        for (TaskItemEntry temp : entriesIn) {
            long taskDueDate = TextUtils.isEmpty(temp.getRrule()) ?
                    temp.getDueDate() :
                    RecurrenceUtils.nextOccurrence(temp);

            int taskDay = toEpochDay(taskDueDate);
            // Every day before today goes to the overdue list; a non-recurring task whose due date
            // is -1 also maps to a day near 1970 and lands there.
            if (taskDay == todayDay) {
                // Today
                todayTask.add(temp);
            } else if (taskDay == tomorrowDay) {
                // Tomorrow
                tomorrowTask.add(temp);
            } else if (taskDay > tomorrowDay) {
                // Later
                laterTask.add(temp);
            } else {
                // Overdue
                overTimeTask.add(temp);
            }
        }
    }

    /**
     * A null or empty title becomes the no-title string; with a null context the title is returned
     * unchanged, even if null.
     */
    public static String getTitleOrDefault(Context context, String title) {
        // Add handle label text if title is empty.
        if (context != null && TextUtils.isEmpty(title)) {
            title = context.getString(R.string.no_title_label);
        }
        return title;
    }

    /**
     * Falls back to 1 when the key is missing; the stored int is widened to long.
     */
    public static long getDefaultFolderId(Context context) {
        return PreferenceHelper.getInt(context, PREFERENCE_DEFAULT_FOLDER_ID,
                1);
    }

    public static long getDefaultAccountId(Context context) {
        return PreferenceHelper.getInt(context, PREFERENCE_DEFAULT_ACCOUNT_ID,
                1);
    }

    /**
     * The id is narrowed to int to match how the getters read it.
     */
    public static void setDefaultAccountId(Context context, long accountId) {
        PreferenceHelper.putInt(context,
                PREFERENCE_DEFAULT_ACCOUNT_ID, (int) accountId);
    }

    /**
     * Writes both defaults in a single apply() only when the folder key is absent, so later calls
     * keep ids already chosen.
     */
    public static void initDefaultIds(Context context) {
        if (!PreferenceHelper.contains(context, PREFERENCE_DEFAULT_FOLDER_ID)) {
            SharedPreferences.Editor editor = PreferenceHelper.editor(context);
            editor.putInt(PREFERENCE_DEFAULT_FOLDER_ID, 1);
            editor.putInt(PREFERENCE_DEFAULT_ACCOUNT_ID, 1);
            editor.apply();
        }
    }

    /**
     * Copies every row into an in-memory MatrixCursor, reading each column with getString, so
     * numbers become their text form. The source cursor is rewound first, ends after its last row
     * and is not closed here.
     */
    public static MatrixCursor cursorToMatrixCursor(Cursor cursor) {
        String[] cols = cursor.getColumnNames();
        // A null column array becomes an empty one so the MatrixCursor constructor gets a non-null
        // array.
        cols = cols == null ? new String[0] : cols;
        MatrixCursor matrixCursor = new MatrixCursor(cols);
        int colCount = cursor.getColumnCount();
        String[] values = new String[colCount];
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            for (int i = 0; i < colCount; i++) {
                values[i] = cursor.getString(i);
            }
            // values is reused for each row; MatrixCursor.addRow copies the entries, so refilling
            // the array does not change rows already added.
            matrixCursor.addRow(values);
        }

        return matrixCursor;
    }

    public static boolean isLocalAccountType(long accountType) {
        return ASUS_LOCAL_ACCOUNT_TYPE == accountType;
    }

    public static boolean isSecondAccountType(long accountType) {
        return ASUS_SECOND_ACCOUNT_TYPE == accountType;
    }

    /**
     * True for either of the two account type codes above and false for any other value.
     */
    public static boolean isLocalOrSecondAccountType(long accountType) {
        return isLocalAccountType(accountType) || isSecondAccountType(accountType);
    }

    public static boolean isAsusPackage(String packageName) {
        return PKG_CONT.equals(packageName);
    }

    public static boolean isExchangePackage(String packageName) {
        return PKG_EXCH.equals(packageName) || PKG_AOSP_EXCH.equals(packageName);
    }

    public static boolean isGooglePackage(String packageName) {
        return PKG_GOOG.equals(packageName);
    }

    /**
     * Maps an account type string to a display name: the two exchange types give "Exchange",
     * "com.google" gives "Google", and anything else the localized default label.
     */
    public static String getAccountTypeName(Context context, String accountType) {
        String type;
        if (isExchangePackage(accountType)) {
            type = "Exchange";
        } else if (isGooglePackage(accountType)) {
            type = "Google";
        } else {
            type = context.getString(R.string.default_account_type);
        }
        return type;
    }

    /**
     * Keys each authenticator by its account type; if two report the same type, the later one in
     * the array wins.
     */
    public static Map<String, AuthenticatorDescription> getAuthenticatorMap(Context context) {
        Map<String, AuthenticatorDescription> map = new HashMap<>();
        AccountManager am = AccountManager.get(context);
        for (AuthenticatorDescription description : am.getAuthenticatorTypes()) {
            map.put(description.type, description);
        }
        return map;
    }

    /**
     * Loads the label from the authenticator's own package through a package context; returns null
     * when the map is null, the type is absent, or the package or label resource cannot be found.
     */
    public static CharSequence getAccountTypeLabel(Context context, String accountType, Map<String, AuthenticatorDescription> authenticators) {
        if (authenticators == null || !authenticators.containsKey(accountType)) {
            return null;
        }

        try {
            AuthenticatorDescription description = authenticators.get(accountType);
            Context authContext = context.createPackageContext(description.packageName, 0);
            return authContext.getResources().getText(description.labelId);
        } catch (NameNotFoundException | Resources.NotFoundException e) {
            TaskLog.error(TAG, "Label resource not found for account type, type " + accountType);
            TaskLog.error(TAG, e.getMessage());
            return null;
        }
    }

    /**
     * Opens the system add-account screen limited to this app's authority when the email package
     * is enabled, the store package is not, or task sync is switched on, and logs an event;
     * otherwise it only shows a toast. A null context does nothing.
     */
    public static void showAddAccountSettings(Context context) {
        // check if we are able to dispatch add account request.

        if(context == null) return;
        if (isPackageEnabled(context, "com.teltario.email")
                || !isPackageEnabled(context, "com.android.vending")
                || PreferenceHelper.getBoolean(context, PREFERENCE_GOOGLE_TASK_SYNC_ENABLED, false)) {
            // send add account intent
            Intent intent = new Intent(Settings.ACTION_ADD_ACCOUNT);
            intent.putExtra(Settings.EXTRA_AUTHORITIES, new String[] { PACKAGE });
            intent.putExtra("FILTER_NONE_AUTHORITIES", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            TrackerManager.sendEvent(context, TrackerName.TRACKER_MANAGE_ACCOUNT, "manage account",
                    "add account", "no label", 0L);
        } else {
            Toast.makeText(context, R.string.no_account_type_toast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true at the first authenticator whose type is "com.google" or either exchange type,
     * with the AOSP exchange type counted only when the device check passes; false for a null
     * context or no match.
     */
    public static boolean hasSyncAccount(Context context) {
        boolean hasAccount = false;
        if (context != null) {
            AccountManager am = AccountManager.get(context);
            AuthenticatorDescription[] descriptions = am.getAuthenticatorTypes();
            for (AuthenticatorDescription desc : descriptions) {
                if (PKG_GOOG.equals(desc.type)) {
                    return true;
                } else if (PKG_EXCH.equals(desc.type)) {
                    return true;
                } else if (PKG_AOSP_EXCH.equals(desc.type)) {
                    // The AOSP exchange account only counts on ASUS devices
                    if (AsusDeviceUtils.checkAsusDevice()) {
                        return true;
                    }
                }
            }
        }
        return hasAccount;
    }

    private static File toFile(String uri) {
        Uri file = Uri.parse(uri);
        String path = ContentResolver.SCHEME_FILE.equals(file.getScheme()) ? file.getPath() : uri;
        return new File(path);
    }

    /**
     * Sends a save intent for the task's content URI with completed set to 1 or 0, and
     * TaskSaveService applies it; TaskActivity and "viewTask" are passed with it.
     */
    public static void markTaskCompleted(final Context context, int id, boolean completed) {
        ContentValues values = new ContentValues();
        values.put("completed", completed ? 1 : 0);
        Intent mIntent = TaskSaveService.createSaveTaskIntent(
                context, ContentUris.withAppendedId(TaskInfo.CONTENT_URI, id),
                values, TaskActivity.class, "viewTask");
        context.startService(mIntent);
    }

    /**
     * Matches by prefix, so "image/png" and "video/mp4" are media while "audio/mpeg" and null are
     * not.
     */
    public static boolean isMediaType(String text){
        return text != null && (text.startsWith("image") || text.startsWith("video"));
    }

    /**
     * Installed means getPackageInfo succeeds; NameNotFoundException gives false.
     */
    public static boolean isPackageInstalled(Context context, String pkg) {
        PackageManager pm = context.getPackageManager();
        boolean isInstalled;
        try {
            pm.getPackageInfo(pkg, PackageManager.GET_ACTIVITIES);
            isInstalled = true;
        } catch (PackageManager.NameNotFoundException e) {
            isInstalled = false;
        }
        return isInstalled;
    }

    /**
     * False when the package is not installed; otherwise the enabled flag from its
     * ApplicationInfo, which is false when the app has been disabled.
     */
    public static boolean isPackageEnabled(Context context, String pkg) {
        boolean isEnabled = false;
        if(isPackageInstalled(context,pkg)){
            try{
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(pkg,0);
                isEnabled = applicationInfo.enabled;
            }catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
        }

        return isEnabled;
    } 

    /**
     * Does nothing for a null context. The analytics switch is copied from TrackerManager first,
     * and init runs before launch so the feedback screen uses this config.
     */
    public static void launchUserVoice(Context context) {
        if (context != null) {
            Resources res = context.getResources();
            UserVoiceConfig voiceConfig = new UserVoiceConfig(res, context);
            UserVoice.setGAEnable(TrackerManager.getInstance(context).isEnabled(context));

            UserVoice.init(voiceConfig, context);

            UserVoice.launchUserVoice(context);
        }
    }

    public static void launchZenUiFamily(Context context) {
        if (context != null) {
            ZenUiFamily.launchZenUiFamily(context);
        }
    }

    // Open task on the play store market
    public static void openMarketPage(final Context context, boolean div) {
        Intent marketIntent = new Intent(Intent.ACTION_VIEW, marketUri);
        if (context.getPackageManager().queryIntentActivities(marketIntent, 0).size() <= 0) {
            // If there is no market app installed, try to use the website version
            marketIntent.setData(playStoreUri);
            if (context.getPackageManager().queryIntentActivities(marketIntent, 0).size() <= 0) {
                // Both are not working, show toast and exit
                Toast.makeText(context, R.string.later_action_no_apps, Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            // div is used to show/hide Feedback rate us toast. True:show, False:not show.
            if (div && getGoogleAccounts(context).length > 0) {
                // new Handler() binds to the calling thread's Looper, so this needs a thread with
                // one, such as the main thread; the toast animation runs 1700 ms after it is
                // posted.
                final Handler handler = new Handler();
                handler.postDelayed(new RateUsToastAnimation(context), 1700);
            }
        }
        context.startActivity(marketIntent);
    }

    public static boolean isLargeScreen(Resources res) {
        // Keeps only the size bits of screenLayout; both LARGE and XLARGE count as large, and the
        // non-short-circuit | on two booleans gives the same result as ||.
        int screenSize = res.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE | screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Counts rows of type "com.google" in the app's own accounts provider, whereas
     * getGoogleAccounts asks AccountManager for device accounts.
     */
    public static boolean hasGoogleAccountEntries(Context context) {
        String selection = "account_type='" + PKG_GOOG + "'";
        return ContentQueryHelper.countRows(
                context, Accounts.CONTENT_URI, selection, null) > 0;
    }

    public static Account[] getGoogleAccounts(Context context) {
        AccountManager am = AccountManager.get(context);
        return am.getAccountsByType(PKG_GOOG);
    }

    /**
     * Adds the default zone's offset at that instant, daylight saving included, divides into whole
     * days and adds EPOCH_JULIAN_DAY, giving a Julian day number. Example: in UTC+8,
     * 1970-01-01T20:00Z is 72000000 ms, plus 28800000 gives 100800000, which is 1 whole day, so
     * EPOCH_JULIAN_DAY + 1.
     */
    public static int toEpochDay(long millis){
        return (int) ((millis + TimeZone.getDefault().getOffset(millis)) / DateUtils.DAY_IN_MILLIS) + Time.EPOCH_JULIAN_DAY;
    }

    public static long epochDayToMillis(int day) {
        // Starts from UTC midnight of the day, then adds the difference between the wanted day and
        // the local day that instant falls on. In UTC-5 that midnight reads as 19:00 of the
        // previous local day, so one day is added before the time is cleared, giving local
        // midnight.
        long dateInMillis = (day - Time.EPOCH_JULIAN_DAY) * DateUtils.DAY_IN_MILLIS;
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dateInMillis);
        c.add(Calendar.DAY_OF_MONTH, day - toEpochDay(dateInMillis));
        setTimeOfDay(c, 0, 0, 0, 0);
        return c.getTimeInMillis();
    }

    /**
     * Enabling detects every thread and VM policy violation; disabling restores both LAX policies.
     * The thread policy applies to the calling thread only.
     */
    public static void setStrictMode(boolean enable) {
        StrictMode.setThreadPolicy(enable ?
                new StrictMode.ThreadPolicy.Builder().detectAll().build() : StrictMode.ThreadPolicy.LAX);
        StrictMode.setVmPolicy(enable ?
                new StrictMode.VmPolicy.Builder().detectAll().build() : StrictMode.VmPolicy.LAX);
    }

    /**
     * Returns the saved theme colour, or the theme_color resource when none is saved.
     */
    public static int getThemeColor(Context context) {
        int color = ActivityCompat.getColor(context, R.color.theme_color);
        return PreferenceHelper.getInt(context, PREFERENCE_THEME_COLOR, color);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static int getThemeStyle(Activity activity) {
        int id;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            id = R.style.Theme_Task_Light;
        } else {
            int color = getThemeColor(activity);
            int[] colors = activity.getResources().getIntArray(R.array.theme_colors_primary);
            if (color == colors[0]) {
                id = R.style.Theme_Task_Light_One;
            } else if (color == colors[1]) {
                id = R.style.Theme_Task_Light_Two;
            } else if (color == colors[2]) {
                id = R.style.Theme_Task_Light_Three;
            } else if (color == colors[3]) {
                id = R.style.Theme_Task_Light_Four;
            } else if (color == colors[4]) {
                id = R.style.Theme_Task_Light_Five;
            } else if (color == colors[5]) {
                id = R.style.Theme_Task_Light_Six;
            } else if (color == colors[6]) {
                id = R.style.Theme_Task_Light_Seven;
            } else if (color == colors[7]) {
                id = R.style.Theme_Task_Light_Eight;
            } else {
                id = R.style.Theme_Task_Light_Default;
            }
        }
        return id;
    }

    /**
     * Sets the four time fields in place; the date and the time zone are left unchanged.
     */
    public static void setTimeOfDay(Calendar c, int hour, int minute, int second, int millis) {
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, second);
        c.set(Calendar.MILLISECOND, millis);
    }

    /**
     * Builds the later callback intent and, when there is one, records a click with the time since
     * the entry's later time. The intent is returned if any activity that resolves it is exported;
     * otherwise the package's launch intent replaces it, which can be null.
     */
    public static Intent resolveOpenIntent(Context context, TaskItemEntry entry) {
        Intent callbackIntent = getLaterIntent(context, entry);
        if (callbackIntent != null) {
            String packageName = entry.getLaterPackageName();
            // track click and duration
            long start = entry.getLaterTime();
            // A later time of -1 sends a duration of 0; a later time of 10:00 and a click at 10:05
            // sends 300000 ms.
            long duration = (start == -1L) ? 0L : System.currentTimeMillis() - start;
            TrackerManager.sendAppRelatedClick(context, packageName, duration);

            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> resolveInfo = pm.queryIntentActivities(callbackIntent, 0);
            for (ResolveInfo info : resolveInfo) {
                if (info.activityInfo.exported) {
                    return callbackIntent;
                }
            }

            callbackIntent = pm.getLaunchIntentForPackage(packageName);
        }

        return callbackIntent;
    }

    /**
     * Launches the resolved target and, unless the complete-on-open setting is off (it defaults to
     * on), marks the task completed through the save service and shows a toast. startActivity runs
     * first, so if the launch throws, the task is not saved and the no-app toast is shown instead.
     */
    public static void completeLaterTask(Activity activity, TaskItemEntry item) {
        Intent callback = resolveOpenIntent(activity, item);

        if (callback != null) {
            try {
                activity.startActivity(callback);
                long itemId = item.getId();
                //complete task after clicking.
                if (PreferenceHelper.getBoolean(activity, PREFERENCE_COMPLETE_LATER_TASK_ENABLED, true)) {
                    ContentValues values = new ContentValues();
                    values.put("completed", 1);
                    Intent mIntent = TaskSaveService.createSaveTaskIntent(
                            activity, ContentUris.withAppendedId(TaskInfo.CONTENT_URI, itemId),
                            values, TaskActivity.class, "viewTask");
                    activity.startService(mIntent);
                    Toast.makeText(activity,R.string.complete_task, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(activity, R.string.later_action_no_apps,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            // No activity is found to browse the contents
            Toast.makeText(activity, R.string.later_action_no_apps,
                    Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean lacksPermission(Context context, String permission) {
        // True when the permission is not granted.
        return ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Encodes the path segments and the file name parts of a custom search url.
     */
    public static String encodeUrl(String addSite) {
        try {
            // The first segment, such as the host, is copied unencoded. Each middle segment is
            // encoded, and the last segment is encoded part by part so that its dots are kept. An
            // address of one segment, a host alone, is returned as it is.
            String[] addArray = addSite.split("/");
            if (addArray.length < 2) {
                return addSite;
            }
            StringBuilder siteFullPath = new StringBuilder(addArray[0]);
            for (int i = 1; i < addArray.length - 1; i++) {
                siteFullPath.append("/").append(URLEncoder.encode(addArray[i], Charsets.UTF_8.name()));
            }

            // Example: "site.com/my dir/Page.HTML" gives "site.com/my%20dir/Page.html": the middle
            // segment is encoded, the file name before the last dot keeps its case, and only the
            // part after it is lowercased.
            String[] addFileArray = addArray[addArray.length - 1].split("\\.");
            siteFullPath.append("/");
            for (int i = 0; i < addFileArray.length - 1; i++) {
                siteFullPath.append(URLEncoder.encode(addFileArray[i], Charsets.UTF_8.name())).append(".");
            }

            //Make all characters to lowercase when adding a site.
            siteFullPath.append(addFileArray[addFileArray.length - 1].toLowerCase());

            // URLEncoder uses form encoding, where a space becomes +; replacing it with %20 gives
            // the path encoding, while a literal + was already encoded as %2B.
            addSite = siteFullPath.toString().replace("+", "%20");
            return addSite;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return addSite;
    }

    /**
     * False when there is no connectivity service or no active network; otherwise whether the
     * active network is connected.
     */
    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        if(connectivityManager == null) {
            return false;
        }
        final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isAllGranted(int[] grantResults) {
        // An empty result array, which the platform reports when a permission request is
        // interrupted, counts as not granted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null, after printing the stack trace, when the package is not installed.
     */
    private static Resources getPackageResources(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        Resources res = null;
        try {
            res = pm.getResourcesForApplication(packageName);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Looks up a string array by name in another package's resources; returns null when the
     * package or the array is missing.
     */
    public static String[] getStringArrayFromPackage(Context context, String arrayName,
                                                            String packageName) {
        Resources res = getPackageResources(context, packageName);
        if (res == null) {
            return null;
        }
        try {
            // getIdentifier returns 0 for an unknown name, and getStringArray(0) throws
            // NotFoundException, which is caught below.
            int resId = res.getIdentifier(arrayName, "array", packageName);
            return res.getStringArray(resId);
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (NotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
