/*
 * Binds task data to list-row and card views, builds the intent that reopens a task's source app,
 * sorts tasks into completed and uncompleted groups, and reads or writes the default folder and
 * account in shared preferences. The two binding methods read an entry, fill the views found by
 * id, and attach click handlers that change the entry in memory and then start TaskSaveService
 * with ContentValues for that task's row. Card binding builds its callback intent once per bind,
 * through setCallBackAction and getCallbackIntent, and the action-button handler reuses it. The
 * preference helpers share the keys "default_folder_id" and "default_account_id" with
 * setDefaultFolderAccountAsync, which writes them on a background thread.
 */
package com.teltario.task.utility;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.contract.TaskContract;
import com.teltario.task.reflect.SystemProperties;
import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.later.LaterHandleUtils;
import com.teltario.task.later.LaterActionCallback;
import com.google.api.client.util.DateTime;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class GeneralUtils {

    /**
     * All the debug switches equal DEBUG, and all are fixed once the class is loaded.
     */
    public final static boolean DEBUG;
    public final static boolean SEARCH_DEBUG;
    public final static boolean FLOW_DEBUG;
    public final static boolean DDS_DEBUG;
    public final static boolean SYSTEM_FRAGMENT_DEBUG;
    static {
        // Read through SystemProperties.getBoolean with false as the default. Changing the
        // property later has no effect until the process restarts.
        DEBUG = SystemProperties.getBoolean("ro.debuggable", false);
        // following settings depends on ro.debuggable
        SEARCH_DEBUG = DEBUG;
        FLOW_DEBUG = DEBUG;
        DDS_DEBUG = DEBUG;
        SYSTEM_FRAGMENT_DEBUG = DEBUG;
    }

    /**
     * Whitespace counts as empty here, unlike TextUtils.isEmpty used elsewhere in this class. For
     * example, "  " gives true.
     */
    public static boolean isEmptyString(String string) {
        return string == null || string.trim().length() == 0;
    }

    /**
     * Returns the DateTime value in milliseconds since the epoch. A null argument throws
     * NullPointerException, so callers must pass a parsed value.
     */
    public static Long getTimeFromRFC3339(DateTime updated) {
        return updated.getValue();
    }

    /**
     * Fills a list row in place and returns the same view. The delete and check_box handlers
     * capture this task, so a rebound row gets fresh listeners on every call. The delete, due_date
     * and account_color views are used without null checks, so the row layout must contain them.
     */
    public static View taskEntry2ListView(final Context context, final TaskItemEntry task,
            View view) {
        // Captured once at bind time. It drives the initial icon and due-date colour, while the
        // click handler reads task.isChecked() live.
        final boolean isChecked = task.isChecked();

        TextView title = (TextView) view.findViewById(R.id.title);

        if (title != null) {
            title.setText(task.getTitle());
        }

        ImageView delete = (ImageView) view.findViewById(R.id.delete);

        // Removal goes through the service with a single-id array. Nothing in the row changes
        // here.
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent removeTasksIntent = TaskSaveService.createRemoveTaskIntent(
                        context, new long[] {task.getId()}, TaskActivity.class, "removeTask");
                context.startService(removeTasksIntent);
            }
        });

        final ImageView checkIcon = (ImageView) view.findViewById(R.id.check_box);

        if (checkIcon != null) {
            // Toggles the entry in memory and swaps the icon right away, then persists "completed"
            // as 0 or 1 through TaskSaveService against the task's content URI.
            checkIcon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    int checked = 0;

                    if (task.isChecked()) {
                        checkIcon.setImageDrawable(context.getResources().getDrawable(
                                R.drawable.selection_check_box_uncompleted));
                        task.setChecked(false);
                    } else {
                        checkIcon.setImageDrawable(context.getResources().getDrawable(
                                R.drawable.selection_check_box_completed));
                        task.setChecked(true);
                        checked = 1;
                    }

                    long now = System.currentTimeMillis();
                    ContentValues values = new ContentValues();
                    values.put("completed", checked);

                    Intent intent = TaskSaveService.createSaveTaskIntent(context,
                            ContentUris.withAppendedId(TaskContract.TaskInfo.CONTENT_URI,
                                    task.getId()), values, TaskActivity.class, "viewTask");
                    context.startService(intent);
                }
            });

            // The title colour is set only for uncompleted tasks, so a completed row keeps
            // whatever colour its layout or a previous binding left.
            if (isChecked) {
                checkIcon.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.selection_check_box_completed));
            } else {
                checkIcon.setImageDrawable(context.getResources().getDrawable(
                        R.drawable.selection_check_box_uncompleted));

                if (title != null) {
                    title.setTextColor(context.getResources().getColor(R.color.task_item_title));
                }
            }
        }

        TextView due = (TextView) view.findViewById(R.id.due_date);

        long dueMillis = task.getDueDate();

        // A due date of -1 means the task has none, and the label is then hidden.
        if (dueMillis != -1) {
            due.setVisibility(View.VISIBLE);

            Time t = new Time();
            t.setToNow();

            // Both instants are turned into Julian day numbers with the current local offset, so
            // the comparison is by calendar day and not by exact time. A task due earlier today is
            // therefore not overdue.
            int todayJDay = Time.getJulianDay(System.currentTimeMillis(), t.gmtoff);
            int dueJDay = Time.getJulianDay(dueMillis, t.gmtoff);

            final Resources res = context.getResources();
            // A completed task, or one due today or later, shows the plain date format. Only an
            // uncompleted task due on a past day gets the overdue colour and a relative span.
            if (isChecked || dueJDay >= todayJDay) {
                due.setTextColor(res.getColor(R.color.task_item_due_date));
                due.setText(DateFormat.getDateFormat(context).format(dueMillis));
            } else {
                // The text is relative to now, for example a span counted in days for a task due
                // several days ago.
                final CharSequence dueRelative = DateUtils.getRelativeTimeSpanString(dueMillis);
                due.setTextColor(res.getColor(R.color.task_item_overdue_date));
                due.setText(dueRelative);
            }
        } else {
            due.setVisibility(View.GONE);
        }

        ImageView reminder = (ImageView) view.findViewById(R.id.reminder);

        if (reminder != null) {
            // -1 again means no reminder is set.
            if (task.getReminderTimeMillis() != -1) {
                reminder.setVisibility(View.VISIBLE);
            } else {
                reminder.setVisibility(View.GONE);
            }
        }

        ImageView imp = (ImageView) view.findViewById(R.id.importance);
        if (imp != null) {
            int impValues = task.getImportance();
            // Importance 0 shows the low-priority icon and 2 shows the priority icon. Any other
            // value, such as 1, hides the icon.
            if (impValues == 0) {
                imp.setImageResource(R.drawable.asus_icon_lowpriority);
                imp.setVisibility(View.VISIBLE);
            } else if (impValues == 2) {
                imp.setImageResource(R.drawable.asus_icon_priority);
                imp.setVisibility(View.VISIBLE);
            } else {
                imp.setVisibility(View.GONE);
            }
        }

        // The account colour is applied as a solid background on every bind.
        ImageView accountColor = (ImageView) view.findViewById(R.id.account_color);
        int color = task.getAccountColor();
        accountColor.setBackgroundColor(color);
        return view;
    }

    /**
     * Fills a task card in place and returns the same view. All values are read from the entry up
     * front, views are shown or hidden by whether data is present, listeners for check,
     * importance, delete and the action button are attached, and the completed or uncompleted
     * colour scheme is applied last so that it overrides earlier colours.
     */
    public static View taskCardEntry2TaskCard(final Context context, final TaskCardEntry task,
                                              View view) {

        ImageView checkIcon = (ImageView)view.findViewById(R.id.check_box);
        ImageView imp = (ImageView)view.findViewById(R.id.importance);
        ImageView delete = (ImageView)view.findViewById(R.id.delete);

        View taskHeader = (View)view.findViewById(R.id.task_header);
        RelativeLayout layout=(RelativeLayout)view.findViewById(R.id.task_content_container);
        ImageView accountColor = (ImageView)view.findViewById(R.id.account_color);
        ImageView image = (ImageView)view.findViewById(R.id.task_image);
        TextView title = (TextView)view.findViewById(R.id.title);
        TextView subtitle = (TextView)view.findViewById(R.id.subtitle);
        TextView laterTime = (TextView)view.findViewById(R.id.later_time);
        TextView description = (TextView)view.findViewById(R.id.description);
        ImageView dividerTimeInfo = (ImageView) view.findViewById(R.id.task_time_info_divider);
        TextView dueDateText = (TextView)view.findViewById(R.id.due_date_text);
        ImageView dividerAction = (ImageView) view.findViewById(R.id.task_action_button_divider);
        TextView taskActionButton = (TextView)view.findViewById(R.id.task_action_button);
        ImageView taskMoreActionButton = (ImageView)view.findViewById(R.id.task_action_more_button);
        View taskActionContainer = (View)view.findViewById(R.id.task_action_container);
        ImageView taskActionButtonIcon = (ImageView)view.findViewById(R.id.task_action_button_image);

        // Colours and drawables are loaded once so that the click handlers can reuse them without
        // more resource lookups.
        final int completedColor = context.getResources().getColor(R.color.task_item_title_completed_color);
        final int uncompletedColor = context.getResources().getColor(R.color.task_item_title_uncompleted_color);
        final int laterTimeColor = context.getResources().getColor(R.color.task_card_later_time_text_color);
        final Drawable checkBoxCompleted = context.getResources().getDrawable(R.drawable.selection_check_box_completed);
        final Drawable checkBoxUncompleted = context.getResources().getDrawable(R.drawable.selection_check_box_uncompleted);
        final String titleText = task.getTaskTitle();
        final String subtitleText = task.getTaskSubtitle();
        final String descriptionText = task.getTaskDescription();
        final long laterTimeMillis = task.getLaterTime();
        final boolean isChecked = task.isChecked();
        final long dueMillis = task.getTaskDue();
        final int impValues = task.getTaskImportance();
        final int color = task.getAccountColor();
        final byte[] imageByte = task.getImage();
        final int taskType = task.getTaskType();
        final String packageName = task.getLaterPackageName();
        // Built on every bind from the entry's callback string. It is never null, but it may carry
        // no action or component, and the action-button handler checks for that.
        final Intent callBackIntent = setCallBackAction(context, task);

        // An empty handler makes the header consume taps, so they do not reach listeners on parent
        // views.
        taskHeader.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // consumes clicks on the header, nothing else to do
            }
        });

        if (title != null) {
            title.setText(titleText);
        }

        // Subtitle and description are hidden when null or empty, so the layout collapses around
        // them.
        if (subtitle != null && !TextUtils.isEmpty(subtitleText)) {
            subtitle.setText(subtitleText);
            subtitle.setVisibility(View.VISIBLE);
        } else {
            subtitle.setVisibility(View.GONE);
        }

        if (description != null && !TextUtils.isEmpty(descriptionText)) {
            description.setText(descriptionText);
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }

        // Shown only when a later time exists and lies more than one minute in the past. For
        // example, a time five minutes ago shows a relative "minutes ago" span, while a future
        // time or one 30 seconds ago hides the label.
        if (laterTimeMillis != -1 && (System.currentTimeMillis() - laterTimeMillis > DateUtils.MINUTE_IN_MILLIS)) {
            final CharSequence laterTimeRelative = DateUtils.getRelativeTimeSpanString(laterTimeMillis);
            laterTime.setText(laterTimeRelative);
            laterTime.setVisibility(View.VISIBLE);
        } else {
            laterTime.setVisibility(View.GONE);
        }

        // Same removal path as in taskEntry2ListView.
        delete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent removeTasksIntent = TaskSaveService.createRemoveTaskIntent(
                        context, new long[] {task.getId()}, TaskActivity.class, "removeTask");
                context.startService(removeTasksIntent);
            }
        });

        if (checkIcon != null) {
            checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The tag mirrors the checked state so other code can read it from the view.
                    // The toast appears only when a task is being completed.
                    int checked = 0;
                    if (task.isChecked()) {
                        checkIcon.setImageDrawable(checkBoxUncompleted);
                        checkIcon.setTag(false);
                        task.setChecked(false);
                    } else {
                        checkIcon.setImageDrawable(checkBoxCompleted);
                        checkIcon.setTag(true);
                        task.setChecked(true);
                        checked = 1;

                        // Only the icon and tag change in this handler; title and other colours
                        // keep their old scheme until the card is bound again.
                        Toast.makeText(context, context.getString(R.string.complete_task), Toast.LENGTH_SHORT)
                                .show();
                    }

                    ContentValues values = new ContentValues();
                    values.put("completed", checked);
                    Intent intent = TaskSaveService.createSaveTaskIntent(context,
                            ContentUris.withAppendedId(TaskContract.TaskInfo.CONTENT_URI, task.getId()), values, TaskActivity.class, "viewTask");
                    context.startService(intent);
                }
            });
        }

        boolean isTimeInfoDividerVisible = false;

        // The due-date row decides whether the time-info divider is visible, since it is the only
        // time field that sets the flag.
        if (dueMillis != -1) {
            isTimeInfoDividerVisible = true;
            dueDateText.setVisibility(View.VISIBLE);
            // The flags give an abbreviated weekday, date and year, prefixed by the task_card_due
            // string and a colon.
            int formatDataFlag = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE |
                    DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_ALL;
            String dueText = context.getString(R.string.task_card_due) + ": "
                    + DateUtils.formatDateTime(context, dueMillis, formatDataFlag);

            dueDateText.setText(dueText);
        } else {
            dueDateText.setVisibility(View.GONE);
        }

        if (isTimeInfoDividerVisible) {
            dividerTimeInfo.setVisibility(View.VISIBLE);
        } else {
            dividerTimeInfo.setVisibility(View.GONE);
        }

        // The branch is chosen from impValues captured at bind time, not from the entry's current
        // importance. A value of 2 resets to 1; any other value sets 2, with the dimmed mark icon
        // when the card was bound as completed.
        if (imp != null) {
            imp.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The default of 1 is what gets saved when an important task is unmarked.
                    int importance = 1;
                    if (impValues == 2) {
                        imp.setImageResource(R.drawable.asus_alltask_unmark);
                        task.setTaskImportance(1);
                    } else {
                        if (isChecked) {
                            imp.setImageResource(R.drawable.asus_alltask_mark_d);
                        } else {
                            imp.setImageResource(R.drawable.asus_alltask_mark);
                        }
                        importance = 2;
                        task.setTaskImportance(importance);
                    }

                    ContentValues values = new ContentValues();
                    values.put("importance", importance);
                    Intent intent = TaskSaveService.createSaveTaskIntent(context,
                            ContentUris.withAppendedId(TaskContract.TaskInfo.CONTENT_URI, task.getId()), values, TaskActivity.class, "viewTask");
                    context.startService(intent);
                }
            });
        }

        accountColor.setBackgroundColor(color);

        // The image is decoded with the arguments 256 and 256 on every bind, and hidden when the
        // entry has no image bytes.
        if (imageByte != null) {
            final Bitmap b = BitmapUtil.convertByteArrayToBitmap(imageByte, 256, 256);
            image.setImageBitmap(b);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }

        // Type 0 means no action, so the whole action container and its divider are hidden. Other
        // types get their label from getTaskTypeText.
        if (taskType != 0) {
            taskActionButton.setText(getTaskTypeText(context, taskType));
            taskActionContainer.setVisibility(View.VISIBLE);

            // Consumes taps that miss the button itself.
            taskActionContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // consumes clicks on the action area, nothing else to do
                }
            });

            // The divider is drawn only when no image separates the text from the action area.
            if (imageByte == null) {
                dividerAction.setVisibility(View.VISIBLE);
            } else {
                dividerAction.setVisibility(View.GONE);
            }

            // The icon follows the callback package and is greyed when the task is complete.
            setActionButtonIcon(context, packageName, callBackIntent,
                    taskActionButtonIcon, isChecked);

            taskActionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The intent must name an action or a component to be started. The empty
                    // Intent from setCallBackAction has neither and falls through to the no-apps
                    // toast.
                    if (callBackIntent != null
                            && (!TextUtils.isEmpty(callBackIntent.getAction())
                                || callBackIntent.getComponent() != null)) {

                        boolean taskCompleted = false;
                        try {
                            // some callback paths may not exist anymore,
                            // if callback file doesn't exist, don't proceed; a content address is no file
                            if ("com.teltario.ephoto".equals(packageName)
                                    && !ContentResolver.SCHEME_CONTENT.equals(callBackIntent.getScheme())) {
                                // The data string is parsed as a java.net.URI, and its path is
                                // checked on disk before launching.
                                File file = new File(URI.create(callBackIntent.getDataString()).getPath());
                                boolean isFileExists = file.exists();
                                if (!isFileExists) {
                                    Toast.makeText(
                                            context,
                                            context.getString(R.string.later_action_file_has_been_deleted),
                                            Toast.LENGTH_SHORT).show();
                                    // Returning inside try still runs the finally block, with
                                    // taskCompleted still false, so a deleted file never marks the
                                    // task complete.
                                    return;
                                }
                            }

                            // Set before startActivity, so a successful start leaves it true when
                            // finally runs.
                            taskCompleted = true;
                            context.startActivity(callBackIntent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            try {
                                // First fallback: a VIEW intent bound to a package is retried as a
                                // plain VIEW with the same data and type, letting any app that
                                // handles the data answer.
                                if ("android.intent.action.VIEW".equals(callBackIntent.getAction())
                                        && ((callBackIntent.getPackage() != null))) {
                                    final Intent launchIntent = new Intent(Intent.ACTION_VIEW)
                                            .setDataAndType(callBackIntent.getData(), callBackIntent.getType());
                                    context.startActivity(launchIntent);
                                    taskCompleted = true;
                                } else {
                                    // Otherwise the package's launcher intent is tried. A null
                                    // result means it is not installed or has no launcher entry.
                                    Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                                    if (launchIntent != null) {
                                        context.startActivity(launchIntent);
                                        taskCompleted = true;
                                    } else {
                                        Toast.makeText(context, context.getString(R.string.later_action_no_apps), Toast.LENGTH_SHORT).show();
                                    }
                                }

                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                                // Second fallback, reached when the retry itself finds no
                                // activity.
                                final Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);

                                if (launchIntent != null) {
                                    context.startActivity(launchIntent);
                                    taskCompleted = true;
                                } else {
                                    Toast.makeText(context, context.getString(R.string.later_action_no_apps), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } finally {
                            // When taskCompleted is set, completion is persisted with "completed"
                            // = 1 through the save service, and the completion toast is shown.
                            if (taskCompleted) {
                                ContentValues values = new ContentValues();
                                values.put("completed", 1);
                                Intent intent = TaskSaveService.createSaveTaskIntent(context, ContentUris.withAppendedId(TaskContract.TaskInfo.CONTENT_URI,
                                        task.getId()), values, TaskActivity.class, "viewTask");

                                Toast.makeText(context, context.getString(R.string.complete_task), Toast.LENGTH_SHORT).show();
                                context.startService(intent);
                            }
                        }

                    } else {
                        Toast.makeText(context, context.getString(R.string.later_action_no_apps),
                                Toast.LENGTH_SHORT).show();
                    }

                }
            });

            // The more button appears only when the later data parses to a URI with the contacts
            // authority. It then opens the quick-contact panel anchored on itself.
            if (task.getLaterData1() != null
                    && "com.android.contacts".equals(Uri.parse(task.getLaterData1()).getAuthority())) {
                taskMoreActionButton.setVisibility(View.VISIBLE);
                taskMoreActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                            ContactsContract.QuickContact.showQuickContact(context,
                                            taskMoreActionButton,
                                            Uri.parse(task.getLaterData1()),
                                            ContactsContract.QuickContact.MODE_MEDIUM,
                                            null);
                    }
                });
            } else {
                // INVISIBLE keeps the button's space in the layout, so the action row keeps its
                // width.
                taskMoreActionButton.setVisibility(View.INVISIBLE);
            }

        } else {
            // Hides both the container and the divider that the branch above would otherwise
            // manage.
            taskActionContainer.setVisibility(View.GONE);
            dividerAction.setVisibility(View.GONE);
        }

        // Applies the full colour scheme last, so it overrides colours set earlier in this method
        // and any left from a previous binding of this view.
        if (isChecked) {
            checkIcon.setImageDrawable(checkBoxCompleted);
            checkIcon.setTag(true);
            taskActionButton.setTextColor(completedColor);
            taskMoreActionButton.setImageDrawable(context.getResources().getDrawable(R.drawable.asus_alltask_icon_dropdown_d));
            title.setTextColor(completedColor);
            subtitle.setTextColor(completedColor);
            description.setTextColor(completedColor);
            laterTime.setTextColor(completedColor);
            dueDateText.setTextColor(completedColor);
            if (task.getImage() != null) {
                // Desaturates the image and adds 80 to each colour channel; see
                // convertImageToGrayscale.
                convertImageToGrayscale(image, 80);
            }
            if (impValues == 2) {
                imp.setImageResource(R.drawable.asus_alltask_mark_d);
            } else {
                imp.setImageResource(R.drawable.asus_alltask_unmark);
            }
        } else {
            checkIcon.setImageDrawable(checkBoxUncompleted);
            checkIcon.setTag(false);
            taskActionButton.setTextColor(uncompletedColor);
            taskMoreActionButton.setImageDrawable(context.getResources().getDrawable(R.drawable.asus_alltask_icon_dropdown));
            title.setTextColor(context.getResources().
                    getColor(R.color.task_item_title_uncompleted_color));
            subtitle.setTextColor(uncompletedColor);
            description.setTextColor(uncompletedColor);
            laterTime.setTextColor(laterTimeColor);
            dueDateText.setTextColor(uncompletedColor);
            // A view bound again keeps the grey filter from an earlier completed binding unless it
            // is cleared here.
            if (task.getImage() != null) {
                // reset Saturation value to 100
                image.clearColorFilter();
            }
            if (impValues == 2) {
                imp.setImageResource(R.drawable.asus_alltask_mark);
            } else {
                imp.setImageResource(R.drawable.asus_alltask_unmark);
            }
        }
        return view;
    }

    /**
     * Returns an empty Intent when the task has no callback string. Otherwise it parses the string
     * into a key map through LaterActionCallback and builds the intent from it.
     */
    private static Intent setCallBackAction(Context context, TaskCardEntry task) {
        Intent i = new Intent();
        String callBackString = task.getLaterCallback();
        if ((callBackString != null) && !TextUtils.isEmpty(callBackString)) {
            Map<String, Object> map = new LaterActionCallback(callBackString, context).toMap();
            i = getCallbackIntent(context, map);
        }
        return i;
    }

    // Support WhiteList App
    public static ArrayList<String> sActionIconList = new ArrayList<String>();
    static {
        // Each package listed here has a bundled icon chosen in getWhiteListAppIcon. Packages not
        // listed use their installed app icon instead.
        sActionIconList.add("com.google.android.youtube");
        sActionIconList.add("com.android.vending");
        sActionIconList.add("com.google.android.apps.maps");
        sActionIconList.add("com.android.chrome");
        sActionIconList.add("com.imdb.mobile");
        sActionIconList.add("com.teltario.browser");
        sActionIconList.add("com.teltario.ephoto");
        sActionIconList.add("com.teltario.email");
        sActionIconList.add("com.teltario.supernote");
        sActionIconList.add("com.android.phone");
        sActionIconList.add("com.teltario.contacts");
        sActionIconList.add("com.teltario.message");
        sActionIconList.add("com.google.android.apps.plus");
    }

    /**
     * Three cases: no package hides the icon; a listed package gets a bundled drawable at
     * wrap-content size; any other package gets its installed icon at a fixed size, or is hidden
     * if the package cannot be found.
     */
    private static void setActionButtonIcon(final Context context, final String packageName, Intent callBackIntent, ImageView actionButtonIcon, final boolean isCompleted) {

        if (packageName == null || TextUtils.isEmpty(packageName)) {
            actionButtonIcon.setVisibility(View.GONE);
        } else if (sActionIconList.contains(packageName)) {
            actionButtonIcon.setImageDrawable(getWhiteListAppIcon(context, packageName, callBackIntent, isCompleted));
            // Sizes are reset on each call because the same view may have been fixed to a
            // dimension by an earlier binding of an unlisted package.
            actionButtonIcon.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            actionButtonIcon.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            actionButtonIcon.setVisibility(View.VISIBLE);
        } else {
            try {
                // The dimension resource is converted to pixels and truncated to int.
                int dimension = (int) context.getResources().getDimension(R.dimen.task_card_action_button_icon_width);
                Drawable icon = context.getPackageManager().getApplicationIcon(packageName);
                actionButtonIcon.getLayoutParams().width = dimension;
                actionButtonIcon.getLayoutParams().height = dimension;
                actionButtonIcon.setImageDrawable(icon);
                // Installed app icons have no dimmed variant, so completion is shown by
                // desaturating with no brightness offset.
                if (isCompleted) {
                    convertImageToGrayscale(actionButtonIcon, 0);
                }
                actionButtonIcon.setVisibility(View.VISIBLE);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // The package is not installed, so the icon is hidden instead of showing a stale
                // one.
                actionButtonIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Picks the normal or "_d" drawable variant by completion for each listed package. It returns
     * null for an unlisted package, and for the photo packages when the data's MIME type starts
     * with neither "image" nor "video".
     */
    private static Drawable getWhiteListAppIcon(final Context context, final String packageName, Intent callBackIntent, boolean isCompleted) {

        Drawable icon = null;
        if ("com.google.android.youtube".equals(packageName)) {
            if (isCompleted) {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_youtube_d);
            } else {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_youtube);
            }
        } else if ("com.android.vending".equals(packageName)) {
            if (isCompleted) {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_play_store_d);
            } else {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_play_store);
            }
        } else if ("com.google.android.apps.maps".equals(packageName)) {
            if (isCompleted) {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_google_map_d);
            } else {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_google_map);
            }
        } else if ("com.imdb.mobile".equals(packageName)) {
            if (isCompleted) {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_imdb_d);
            } else {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_imdb);
            }
        } else if ("com.teltario.browser".equals(packageName) || "com.android.chrome".equals(packageName)) {
            if (isCompleted) {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_browser_d);
            } else {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_browser);
            }
        } else if ("com.teltario.ephoto".equals(packageName) ||
                "com.google.android.apps.plus".equals(packageName)) {

            // For the two photo packages, the icon depends on the content type that the content
            // resolver reports for the callback data URI.
            String type = null;
            if (callBackIntent != null && callBackIntent.getData() != null) {
                type = context.getContentResolver().getType(callBackIntent.getData());
            }

            // A known type picks the gallery or video icon by its prefix. For example, "video/mp4"
            // gives the video icon.
            if (type != null) {
                if (type.startsWith("image")) {
                    if (isCompleted) {
                        icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_gallery_d);
                    } else {
                        icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_gallery);
                    }
                } else if (type.startsWith("video")) {
                    if (isCompleted) {
                        icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_youtube_d);
                    } else {
                        icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_youtube);
                    }
                }
            } else {
                // When no type can be resolved, the gallery icon is the default.
                if (isCompleted) {
                    icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_gallery_d);
                } else {
                    icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_gallery);
                }
            }

        } else if ("com.teltario.email".equals(packageName)) {
            if (isCompleted) {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_mail_d);
            } else {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_mail);
            }
        } else if ("com.teltario.supernote".equals(packageName)) {
            if (isCompleted) {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_supernote_d);
            } else {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_supernote);
            }
        } else if ("com.android.phone".equals(packageName) ||
                "com.teltario.contacts".equals(packageName)) {
            if (isCompleted) {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_phone_d);
            } else {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_phone);
            }
        } else if ("com.teltario.message".equals(packageName)) {
            if (isCompleted) {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_message_d);
            } else {
                icon = context.getResources().getDrawable(R.drawable.asus_alltask_icon_message);
            }
        }
        // The result may be null; setImageDrawable then shows nothing while the view stays
        // visible.
        return icon;
    }

    /**
     * Sets a colour filter on the view that desaturates the pixels and adds brightness to each RGB
     * channel. A brightness of 0 gives pure greyscale.
     */
    public static void convertImageToGrayscale(ImageView image, float brightness) {
        ColorMatrix finalEffect = new ColorMatrix();

        ColorMatrix cm = new ColorMatrix();
        ColorMatrix cmGrayScale = new ColorMatrix();
        // Saturation 0 maps each pixel to the luminance 0.213R + 0.715G + 0.072B in all three
        // channels.
        cmGrayScale.setSaturation(0);

        ColorMatrix cmBrighter = new ColorMatrix();
        // Identity matrix plus a constant offset in the R, G and B translation column; alpha is
        // left unchanged.
        cmBrighter.set(new float[] {
                1, 0, 0, 0, brightness,
                0, 1, 0, 0, brightness,
                0, 0, 1, 0, brightness,
                0, 0, 0, 1, 0
        });
        // setConcat(a, b) applies b first and then a. Because the offset is equal on every
        // channel, the result equals greyscale plus brightness. For example, with brightness 80,
        // the pixel (100,150,200) has luminance about 143, so it becomes about 223 in each
        // channel; the filter clamps results to 255.
        finalEffect.setConcat(cmGrayScale, cmBrighter);
        image.setColorFilter(new ColorMatrixColorFilter(finalEffect));
    }

    /**
     * Turns the parsed callback map into an intent. Known keys fill action, package, class, data,
     * flags and type; the rest become extras. The later_back_* keys are case-sensitive.
     */
    private static Intent getCallbackIntent(Context context, Map<String, Object> map) {

        Intent intent = new Intent();
        String pkgName = null, action = null, uri = null, flag = null, className = null, type = null;
        // Any key not in the list is copied as an extra and cast to Serializable, so a value of
        // another type throws ClassCastException here.
        for (String key : map.keySet()) {
            if ("later_back_action".equals(key)) {
                action = (String) map.get("later_back_action");
            } else if ("later_back_package".equals(key)) {
                pkgName = (String) map.get("later_back_package");
            } else if ("later_back_class".equals(key)) {
                className = (String) map.get("later_back_class");
            } else if ("later_back_data".equals(key)) {
                uri = (String) map.get("later_back_data");
            } else if ("later_back_flag".equals(key)) {
                flag = (String) map.get("later_back_flag");
            } else if ("later_back_type".equals(key)) {
                type = (String) map.get("later_back_type");
            } else {
                // The extras are added before intent may be replaced by installedIntent below, and
                // that replacement drops them.
                intent.putExtra(key, (Serializable)map.get(key));
            }
        }

        Log.d("GeneralUtils", "LATER_BACK_DATA = " + uri);

        PackageManager pm = context.getPackageManager();
        // A non-null launcher intent serves two purposes below: it is the installed check, and it
        // is the fallback intent when no action is given.
        Intent installedIntent = pm.getLaunchIntentForPackage(pkgName);

        // For packages in the two LaterHandleUtils lists, a data URI alone forces ACTION_VIEW, and
        // the intent is pinned to the package only when that package is installed.
        if (LaterHandleUtils.preferredApps.contains(pkgName)
                || LaterHandleUtils.chineseSearchApps.contains(pkgName)) {
            // A stored action is ignored in this branch whenever a URI is present.
            if (uri != null) {
                intent.setAction(Intent.ACTION_VIEW);
                if (installedIntent != null) {
                    intent.setPackage(pkgName);
                }
            } else {
                if (!TextUtils.isEmpty(action)) {
                    intent.setAction(action);
                    if ("com.google.android.apps.plus".equals(pkgName)
                            && installedIntent != null) {
                        intent.setPackage("com.google.android.apps.plus");
                    } else if (!TextUtils.isEmpty(pkgName)
                            && !TextUtils.isEmpty(className)) {
                        if (!action.equals(Intent.ACTION_VIEW)
                                && installedIntent != null
                                && isExportedActivity(pm, pkgName, className)) {
                            intent.setClassName(pkgName, className);
                        }
                    }
                } else {
                    // With neither URI nor action, the app's launcher intent is used, which is
                    // null if the app is not installed.
                    intent = installedIntent;
                }
            }
        } else {
            // For other packages, the action decides. An explicit class is set only for non-VIEW
            // actions on an installed package whose activity is exported, or cannot be looked up.
            if (!TextUtils.isEmpty(action)) {
                intent.setAction(action);
                if ("com.google.android.apps.plus".equals(pkgName)
                        && installedIntent != null) {
                    intent.setPackage("com.google.android.apps.plus");
                } else if (!TextUtils.isEmpty(pkgName) && !TextUtils.isEmpty(className) && !action.equals(Intent.ACTION_VIEW)
                        && installedIntent != null
                        && isExportedActivity(pm, pkgName, className)) {
                    intent.setClassName(pkgName, className);
                }
            } else {
                // The launcher intent may be null here too; the null check below only logs, and
                // this method then returns null.
                intent = installedIntent;
            }
        }

        // When intent is null, nothing below runs and null is returned to setCallBackAction.
        if (intent == null) {
            Log.d("GeneralUtils", "Callback intent is null");
            Log.d("GeneralUtils", "Callback package name = " + pkgName);
            Log.d("GeneralUtils", "Callback action = " + action);
        } else {
            // The data is applied only when the stored URI is non-empty. For the photo packages
            // and non-content schemes, a stored path is turned into a file URI with the stored
            // type.
            if (!TextUtils.isEmpty(uri)) {
                // Special process for ASUS EPhoto & G+
                if ("com.teltario.ephoto".equals(pkgName)
                        && installedIntent != null
                        && !ContentResolver.SCHEME_CONTENT.equals(Uri.parse(uri).getScheme())) {
                    // getFileFromPath normalises the path. A content URI skips this and reaches
                    // the plain setData branch.
                    File f = getFileFromPath(uri);
                    intent.setDataAndType(Uri.fromFile(f), type);
                } else if ("com.google.android.apps.plus".equals(pkgName)
                        && installedIntent != null) {
                    if (ContentResolver.SCHEME_FILE.equals(Uri
                            .parse(uri).getScheme())) {
                        File f = getFileFromPath(uri);
                        intent.setDataAndType(Uri.fromFile(f), type);
                    } else {
                        intent.setData(Uri.parse(uri));
                    }
                } else if ("com.imdb.mobile".equals(pkgName)) {
                    // The web URI is rewritten into the imdb scheme by transferToIMDBUri.
                    intent.setData(transferToIMDBUri(uri));
                } else {
                    intent.setData(Uri.parse(uri));
                }
            }

            if (!TextUtils.isEmpty(flag)) {
                // The stored flags must be a decimal integer or valueOf throws
                // NumberFormatException. The four URI-grant bits are masked off, so they never
                // reach the launched intent. setFlags replaces all flags, so it must run before
                // the NEW_TASK and CLEAR_TASK additions below.
                intent.setFlags(Integer.valueOf(flag).intValue()
                        & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
            }

            // The two photo packages already received their type through setDataAndType above, so
            // they are excluded here.
            if (!TextUtils.isEmpty(type)
                    && !"com.teltario.ephoto".equals(pkgName)
                    && !"com.google.android.apps.plus".equals(pkgName)) {
                intent.setType(type);
            }

            // NEW_TASK is always added so the intent can be started from a non-activity context.
            // CLEAR_TASK is also added for every package except the browser and the maps package.
            if ("com.teltario.browser".equals(pkgName)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (!"com.google.android.apps.maps".equals(pkgName)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
            }

            Log.d("GeneralUtils", "Callback Intent Information");
            Log.d("GeneralUtils", "Callback package name = " + intent.getPackage());
            Log.d("GeneralUtils", "Callback action = " + intent.getAction());
            Log.d("GeneralUtils", "Callback URI = " + intent.getDataString());
            Log.d("GeneralUtils", "Callback flag = " + intent.getFlags());
            Log.d("GeneralUtils", "Callback type = " + intent.getType());
        }

        return intent;
    }

    /**
     * Returns the exported attribute of the named activity. A lookup failure returns true, so the
     * explicit class is still set and the outcome is left to startActivity.
     */
    private static boolean isExportedActivity(PackageManager pm, String pkgName, String className) {
        try {
            return pm.getActivityInfo(new ComponentName(pkgName, className), 0).exported;
        } catch (PackageManager.NameNotFoundException e) {
            // a missing activity is reported when the intent is started
            return true;
        }
    }

    private static Uri transferToIMDBUri(String uri) {
        String imdbUri = "imdb://" + parseIMDBTypeAndId(uri);
        return Uri.parse(imdbUri);
    }

    /**
     * Takes the last two "/"-separated tokens. The input needs at least one slash, or index
     * length-2 is negative. A trailing slash is harmless, because split drops trailing empty
     * strings.
     */
    private static String parseIMDBTypeAndId(String uri) {
        String[] tokens = uri.split("/");
        return "/" + tokens[tokens.length-2] + "/" + tokens[tokens.length-1];
    }

    /**
     * Maps task types 1 to 5 to the call, read, reply, edit and check labels. Any other value,
     * including 0, gives an empty string.
     */
    public static String getTaskTypeText(Context context, int taskType) {
        String taskTypeString = "";
        switch (taskType) {
            case 1:
                taskTypeString = context.getString(R.string.later_action_call_now);
                break;
            case 2:
                taskTypeString = context.getString(R.string.later_action_read_now);
                break;
            case 3:
                taskTypeString = context.getString(R.string.later_action_reply_now);
                break;
            case 4:
                taskTypeString = context.getString(R.string.later_action_edit_now);
                break;
            case 5:
                taskTypeString = context.getString(R.string.later_action_check_now);
                break;
        }
        return taskTypeString;
    }

    /**
     * Splits tasks by checked state and sorts each group by due date, then by title. returnType 0
     * returns the completed tasks, 1 the uncompleted tasks, and 2 the uncompleted followed by the
     * completed tasks.
     */
    public static List<TaskItemEntry> divideTasksIntoGroups(List<TaskItemEntry> tasks, int returnType) {
        List<TaskItemEntry> resultTasks = new ArrayList<TaskItemEntry>();
        List<TaskItemEntry> completedTasks = new ArrayList<TaskItemEntry>();
        List<TaskItemEntry> uncompletedTasks = new ArrayList<TaskItemEntry>();

        for (TaskItemEntry task : tasks) {
            if (task.isChecked()) {
                completedTasks.add(task);
            } else {
                uncompletedTasks.add(task);
            }
        }

        // One comparator instance is shared by both sorts. It is ascending, so earlier due dates
        // come first.
        Comparator<TaskItemEntry> comparator = new SortTaskByDueMillis(true);
        Collections.sort(completedTasks, comparator);
        Collections.sort(uncompletedTasks, comparator);

        // 0: completed only, 1: uncompleted only, 2: uncompleted followed by completed
        switch (returnType) {
            case 0:
                resultTasks = completedTasks;
                break;
            case 1:
                resultTasks = uncompletedTasks;
                break;
            // Reuses the uncompleted list and appends the completed tasks, so no extra copy is
            // made.
            case 2:
                resultTasks = uncompletedTasks;
                resultTasks.addAll(completedTasks);
                break;
            // Any other returnType returns the caller's own list unsorted, not a copy.
            default:
                resultTasks = tasks;
                break;
        }

        return resultTasks;
    }

    /**
     * Same grouping as divideTasksIntoGroups, but each group is ordered by TaskCardsSorting, so
     * importance comes first.
     */
    public static List<TaskCardEntry> divideTaskCardsIntoGroups(List<TaskCardEntry> tasks, int returnType) {
        List<TaskCardEntry> resultTasks = new ArrayList<TaskCardEntry>();
        List<TaskCardEntry> completedTasks = new ArrayList<TaskCardEntry>();
        List<TaskCardEntry> uncompletedTasks = new ArrayList<TaskCardEntry>();

        for (TaskCardEntry task : tasks) {
            if (task.isChecked()) {
                completedTasks.add(task);
            } else {
                uncompletedTasks.add(task);
            }
        }

        // Within each group the order is importance descending, then due date descending with
        // undated tasks last, then newer ids first.
        Comparator<TaskCardEntry> comparator = new TaskCardsSorting();
        Collections.sort(completedTasks, comparator);
        Collections.sort(uncompletedTasks, comparator);

        // 0: completed only, 1: uncompleted only, 2: uncompleted followed by completed
        switch (returnType) {
            case 0:
                resultTasks = completedTasks;
                break;
            case 1:
                resultTasks = uncompletedTasks;
                break;
            case 2:
                resultTasks = uncompletedTasks;
                resultTasks.addAll(completedTasks);
                break;
            default:
                resultTasks = tasks;
                break;
        }

        return resultTasks;
    }

    /**
     * Falls back to folder id 1 until setDefaultFolderAccountAsync or another writer has stored a
     * value.
     */
    public static int getDefaultFolderId(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences
                .getInt("default_folder_id", 1);
    }

    /**
     * Falls back to the local account id, 1, when nothing is stored.
     */
    public static int getDefaultAccountId(Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences.getInt("default_account_id",
                getLocalAccountId());
    }

    public static int getDefaultFilterId(final Context context) {
        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        return preferences
                .getInt("default_filter_id", 0);
    }

    /**
     * The local account always has id 1. The default-folder fallbacks in this class also use 1.
     */
    public static int getLocalAccountId() {
        return 1;
    }

    /**
     * Looks up the local account's "Do It Later" mailbox. It returns the lowest matching _id, or 1
     * when there is no match or the query returns null.
     */
    public static int getDoItLaterMailboxId(Context context) {
        int DoItLaterMailBoxId = 1;
        ContentResolver cr = context.getContentResolver();
        String[] MAILBOX_PROJECTION = {
                "_id"
        };
        // The selection binds the display name and the local account id as strings, and sorting by
        // _id makes the first row the smallest id.
        Cursor cursor = cr.query(TaskContract.Mailbox.CONTENT_URI,
                MAILBOX_PROJECTION, "mailbox_displayname"
                        + "=? AND " + "account_id" + "=?",
                new String[] {
                        "Do It Later", String.valueOf(getLocalAccountId())
                }, "_id");
        if (cursor != null) {
            try {
                // The cursor is closed in finally, even if reading the row throws.
                if (cursor.moveToFirst()) {
                    DoItLaterMailBoxId = cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
        }
        return DoItLaterMailBoxId;
    }

    /**
     * Narrows the long to int before storing. commit writes synchronously, so a following
     * getDefaultAccountId sees the new value.
     */
    public static void setDefaultAccountId(Context context, long accountId) {
        SharedPreferences preference = PreferenceManager
                .getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preference.edit();
        editor.putInt("default_account_id",
                (int) accountId);
        editor.commit();
    }

    /**
     * Runs in no-selection mode, so it only seeds defaults when none are stored. The folder and
     * account arguments are then unused.
     */
    public static void setDefaultFolderAccountAsync(Context context) {
        setDefaultFolderAccountAsync(context, false, 1, getLocalAccountId());
    }

    // Set default(local) folder and default(local) account id
    public static void setDefaultFolderAccountAsync(final Context context,
            final boolean selectionMade, final int defaultFolderIdRequest,
            final int defaultAccountIdRequest) {
        // Runs on a plain background thread because the no-selection path queries a content
        // provider. The writes use apply, so readers that call immediately after start may still
        // see the old values or the fallbacks.
        Thread t = new Thread() {
            @Override
            public void run() {
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(context);

                // With a selection, the requested ids are stored as given. If either id is
                // negative, both values are reset to the local defaults (folder 1 and the local
                // account) instead.
                if (selectionMade) {
                    if (defaultFolderIdRequest < 0 || defaultAccountIdRequest < 0) {
                        Log.w("GeneralUtils", "intent to reset default folder/account but id is invalid, folder: "
                                + defaultFolderIdRequest + " account: "
                                + defaultAccountIdRequest);
                        // Default ID for local account & folder
                        prefs.edit()
                                .putInt("default_folder_id", 1)
                                .putInt("default_account_id",
                                        GeneralUtils.getLocalAccountId())
                                .apply();
                    } else {
                        prefs.edit()
                                .putInt("default_folder_id",
                                        defaultFolderIdRequest)
                                .putInt("default_account_id",
                                        defaultAccountIdRequest)
                                .apply();
                    }
                } else {
                    // Without a selection, an existing folder default is never overwritten, so
                    // this path seeds values only on first use.
                    if (prefs.contains("default_folder_id")) {
                        return;
                    }

                    ContentResolver cr = context.getContentResolver();
                    String[] FILLER_FOLDER_PROJECTION = {
                            "_id",
                            "account_id"
                    };
                    // Seeds from the first mailbox named "My Reminder", storing both its _id and
                    // its account_id. If no row matches, the local defaults are stored.
                    Cursor c = cr.query(TaskContract.Mailbox.CONTENT_URI,
                            FILLER_FOLDER_PROJECTION, "mailbox_displayname"
                                    + "=?", new String[] {
                                "My Reminder"
                            }, null);
                    try {
                        // A null cursor writes nothing, so the next call without a selection tries
                        // again.
                        if (c != null) {
                            if (c.moveToFirst()) {
                                prefs.edit()
                                        .putInt(
                                                "default_folder_id",
                                                c.getInt(0))
                                        .putInt(
                                                "default_account_id",
                                                c.getInt(1)).apply();
                            } else {
                                // Default ID for local account & folder
                                prefs.edit()
                                        .putInt(
                                                "default_folder_id",
                                                1)
                                        .putInt(
                                                "default_account_id",
                                                GeneralUtils.getLocalAccountId())
                                        .apply();
                            }
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                }
            }
        };
        // The thread is not joined; the method returns before any preference is written.
        t.start();
    }

    /**
     * Copies every row of the cursor into an in-memory MatrixCursor, reading each cell as a
     * string. The source is left positioned after its last row, and closing it is still up to the
     * caller.
     */
    public static MatrixCursor matrixCursorFromCursor(Cursor cursor) {
        String[] columnNames = cursor.getColumnNames();
        if (columnNames == null) {
            columnNames = new String[] {};
        }
        MatrixCursor newCursor = new MatrixCursor(columnNames);
        int columnCount = cursor.getColumnCount();
        String[] values = new String[columnCount];
        // Rewinds to before the first row so the copy always starts at row 0, whatever position
        // the caller left.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            for (int i = 0; i < columnCount; i++) {
                values[i] = cursor.getString(i);
            }
            newCursor.addRow(values);
        }
        return newCursor;
    }

    /**
     * The exact display name is the marker of the local default folder. The same name is queried
     * in setDefaultFolderAccountAsync.
     */
    public static boolean isLocalDefaultFolder(String displayName) {
        return "My Reminder"
                .equals(displayName);
    }

    public static boolean isLocalDoItLaterFolder(String displayName) {
        return "Do It Later"
                .equals(displayName);
    }

    /**
     * An exact, case-sensitive match against a fixed string.
     */
    public static boolean isLocalAccount(String emailAddress) {
        return "com.teltario"
                .equals(emailAddress);
    }

    /**
     * Transform string of account type to full type.(For display) If type is
     * Google or Exchange, just return full type string, otherwise return Device
     * type.
     * 
     * @param type Account type string need to transform.
     * @return Transformed string
     */
    public static String transformAccountType(String type, Context context) {
        // Substring checks are case-sensitive, and "exchange" is tested first. Anything else shows
        // the local folder header string. A null type throws.
        String transformedStr = new String();
        if (type.contains("exchange")) {
            transformedStr = "Exchange";
        } else if (type.contains("google")) {
            transformedStr = "Google";
        } else {
            transformedStr = context.getResources().getString(
                    R.string.local_folder_header);
        }
        return transformedStr;
    }

    /**
     * Opens the system add-account settings limited to the listed authority. NEW_TASK allows
     * starting it from a non-activity context.
     */
    public static Intent getAddAccountIntent() {
        Intent intent = new Intent("android.settings.ADD_ACCOUNT_SETTINGS");
        intent.putExtra("authorities", new String[] {
                "com.teltario.task"
        });
        intent.putExtra("FILTER_NONE_AUTHORITIES", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Parses the string as a Uri, normalises it with getCanonicalUri, and takes the decoded path
     * from java.net.URI. Any exception falls back to using the raw string as a file path.
     */
    public static File getFileFromPath(String path) {
        File f = null;
        try {
            Uri pathUri = Uri.parse(path);
            // URI.create rejects strings with unescaped illegal characters. getPath returns null
            // for opaque URIs, and new File(null) then throws; both cases end in the fallback.
            Uri tempUri = pathUri.getCanonicalUri();
            f = new File(URI.create(tempUri.toString()).getPath());
        } catch (Exception e) {
            e.printStackTrace();
            f = new File(path);
        }
        return f;
    }

    /**
     * Orders cards by importance from high to low, then by due date from latest to earliest with
     * undated (-1) cards last, then by id from high to low. For example, importance 2 before 1;
     * then due 2000 before 1000 before -1.
     */
    public static class TaskCardsSorting implements Comparator<TaskCardEntry> {
        @Override
        public int compare(TaskCardEntry object1, TaskCardEntry object2) {
            // The minus sign reverses the natural order, so higher importance sorts first.
            if (object1.getTaskImportance() != object2.getTaskImportance()) {
                return -new Integer(object1.getTaskImportance()).compareTo(object2.getTaskImportance());
            } else if (object1.getTaskDue() != object2.getTaskDue()) {
                // The -1 checks run before the descending compare, because -1 would otherwise sort
                // as the smallest and so come last only by chance.
                if (object1.getTaskDue() == -1) {
                    return 1;
                } else if (object2.getTaskDue() == -1) {
                    return -1;
                } else {
                    return -new Long(object1.getTaskDue()).compareTo(object2.getTaskDue());
                }
            } else {
                // Equal importance and due date fall back to id, newest first, so the order is
                // fully determined.
                return -new Long(object1.getId()).compareTo(object2.getId());
            }
        }
    }

    /**
     * Orders tasks by due date in the direction set at construction. Equal due dates, including
     * two undated tasks, are ordered by title with the default-locale Collator.
     */
    public static class SortTaskByDueMillis implements Comparator<TaskItemEntry> {
        private final Collator sCollator = Collator.getInstance();

        private boolean mAscending;

        public SortTaskByDueMillis(boolean order) {
            mAscending = order;
        }

        @Override
        public int compare(TaskItemEntry object1, TaskItemEntry object2) {

            // A null title reaching the collator throws, so entries with equal due dates need
            // titles.
            if (object1.getDueDate() == object2.getDueDate()) {
                return sCollator.compare(object1.getTitle(), object2.getTitle());
            } else {
                // When exactly one side is -1, natural order always puts the undated task first,
                // regardless of mAscending. For example, -1 sorts before 1000.
                if (object1.getDueDate() == -1 || object2.getDueDate() == -1) {
                    return new Long(object1.getDueDate()).compareTo(object2.getDueDate());
                }
                // Only dated pairs use the direction flag; false reverses the order to latest
                // first.
                if (mAscending) {
                    return new Long(object1.getDueDate()).compareTo(object2.getDueDate());
                } else {
                    return new Long(object2.getDueDate()).compareTo(object1.getDueDate());
                }
            }
        }
    }
}
