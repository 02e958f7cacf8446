/*
 * Runs the main task screen and forwards most lifecycle, menu, back-key and intent calls to a
 * TaskActivityController, either a TwoPaneDelegate or a OnePaneDelegate as picked by the
 * use_two_pane resource. Around that it opens the task editor for widget create intents and shows
 * the tutorial. In onResume it shows either a CTA dialog or a first-use Google sync prompt, which
 * onPause dismisses. Save-service results arrive through handleIntent between the TaskSaveService
 * registration in onCreate and the unregistration in onDestroy. Permission results decode a task
 * id packed into the request code.
 */
package com.teltario.task.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.teltario.task.R;
import com.teltario.task.analytic.TrackerManager;
import com.teltario.task.edit.EditTaskActivity;
import com.teltario.task.sidemenu.SideMenuFragment;
import com.teltario.task.syncadapter.EnableSyncService;
import com.teltario.task.tutorial.TutorialActivity;
import com.teltario.task.utility.AsusDeviceUtils;
import com.teltario.task.utility.PreferenceHelper;
import com.teltario.task.utility.StatusBarLayoutHelper;
import com.teltario.task.utility.TaskItemLoader;
import com.teltario.task.utility.TaskLog;
import com.teltario.task.utility.TaskUtils;

public class TaskActivity extends Activity implements IntentHandler{
    private TaskActivityController pageController;
    private boolean twoPane = false;
    /**
     * Set in onSaveInstanceState and cleared in onResume; while it is true, onBackPressed skips
     * the default back handling.
     */
    private boolean stateSaved = false;
    /**
     * onResume creates at most one of these two dialogs; when both are null, onKeyUp lets the menu
     * key open the overflow menu.
     */
    private AlertDialog ctaDialog = null;
    private AlertDialog syncDialog = null;

    /**
     * Called from the sync dialog's listeners: records the choice, applies it, and clears
     * syncDialog so onPause and onKeyUp no longer see the dialog.
     */
    static void onSyncDialogClick(TaskActivity activity, DialogInterface dialog, boolean enable) {
        TrackerManager.sendEvent(activity, TrackerManager.TrackerName.TRACKER_GOOGLE_SYNC, "google sync status",
                "google sync init dialog click (every click)", enable ? "enable" : "disable", 0L);
        activity.setGoogleSyncEnabled(enable);
        dialog.dismiss();
        activity.syncDialog = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(TaskUtils.getThemeStyle(this));

        twoPane = getResources().getBoolean(R.bool.use_two_pane);
        // The controller is created before super.onCreate, which can restore fragments and call
        // onAttachFragment, where pageController is handed to a SideMenuFragment.
        pageController = twoPane ? new TwoPaneDelegate(this) : new OnePaneDelegate(this);

        super.onCreate(savedInstanceState);
        setContentView(pageController.getLayoutId());
        TaskSaveService.registerCallback(this);

        TaskUtils.initDefaultIds(this);

        Intent intent = getIntent();
        // Opens the editor only for a widget create that is not a relaunch from recents, and only
        // while shouldShowCtaDialog is false.
        if ("com.teltario.task.action.CREATE_FROM_WIDGET".equals(intent.getAction())
                && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0
                && !AsusDeviceUtils.shouldShowCtaDialog(this)) {
            launchEditorFromWidget(intent);
        }
        pageController.onActivityCreated(savedInstanceState);
        // The tutorial is checked only on a fresh start, not when the activity is recreated.
        if (savedInstanceState == null) {
            showTutorialIfNeeded();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Results other than RESULT_OK are dropped, including those meant for the controller.
        if (resultCode == RESULT_OK) {
            // 100 is the widget editor's request; its result intent becomes this activity's
            // intent.
            if (requestCode == 100) {
                setIntent(intent);
            } else {
                pageController.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        TrackerManager.startActivityTracking(this, TrackerManager.TrackerName.TRACKER_DAILY);
        TrackerManager.sendDailyReport(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pageController.showOverflowPopupIfNeeded();
        stateSaved = false;
        // The CTA dialog takes precedence. The sync prompt is considered only when the CTA dialog
        // is not needed, first_use_do_it_later is unset and checkCnSku is false.
        if (AsusDeviceUtils.shouldShowCtaDialog(this)) {
            DialogInterface.OnClickListener clickListener = new ExitDialogClickListener(this);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.cta_dialog_title)
                    .setView(getLayoutInflater().inflate(R.layout.dialog_cta, null))
                    .setPositiveButton(R.string.cta_dialog_confirm, clickListener)
                    .setNegativeButton(R.string.cta_dialog_exit, clickListener)
                    .setOnCancelListener(new ExitDialogCancelListener(this));
            ctaDialog = builder.create();
            ctaDialog.show();
        } else if (!PreferenceHelper.getBoolean(this, "first_use_do_it_later", false)
                && !AsusDeviceUtils.checkCnSku()) {
            // With Google accounts already present, sync is turned on without asking;
            // setGoogleSyncEnabled also sets first_use_do_it_later, so this branch is not reached
            // again.
            if (TaskUtils.hasGoogleAccountEntries(this)) {
                setGoogleSyncEnabled(true);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // Not cancelable, so the dialog closes only through its buttons or its key
                // listener.
                builder.setTitle(R.string.sync_google_title).setMessage(R.string.sync_google_message).setCancelable(false);
                builder.setPositiveButton(R.string.sync_now, new DialogConfirmClickListener(this));
                builder.setNegativeButton(R.string.later, new DialogDismissClickListener(this));
                builder.setOnKeyListener(new DialogBackKeyListener(this));
                syncDialog = builder.create();
                syncDialog.show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissed on every pause and rebuilt by onResume if still needed; clearing the field
        // also frees the menu key in onKeyUp.
        if (ctaDialog != null) {
            ctaDialog.dismiss();
            ctaDialog = null;
        } else if (syncDialog != null) {
            syncDialog.dismiss();
            syncDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        TrackerManager.stopActivityTracking(this, TrackerManager.TrackerName.TRACKER_DAILY);
    }

    @Override
    public final void handleIntent(Intent intent) {
        // Save-service callbacks go to the controller only: they are no relaunch, so they neither
        // replace this activity's intent nor bring the tutorial back.
        pageController.onNewIntent(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so the flag check below reads the new intent's
        // flags.
        setIntent(intent);
        TaskLog.debug("TaskActivity", "onNewIntent " + intent);
        if ("com.teltario.task.action.CREATE_FROM_WIDGET".equals(intent.getAction())
                && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            launchEditorFromWidget(intent);
        }
        pageController.onNewIntent(intent);
        showTutorialIfNeeded();
    }

    private void launchEditorFromWidget(Intent intent) {
        Intent newIntent = new Intent();
        newIntent.setClass(this, EditTaskActivity.class);
        newIntent.setAction("com.teltario.task.action.CREATE_FROM_WIDGET");
        newIntent.putExtra("accountId", TaskUtils.getDefaultAccountId(this));
        // The widget's task_id is passed on, or -1 when the widget gave none.
        newIntent.putExtra("task_id", intent.getLongExtra("task_id", -1L));
        // The current intent's action becomes MAIN, so a later onCreate on recreation, which reads
        // the same intent, doesn't open the editor again.
        setIntent(getIntent().setAction(Intent.ACTION_MAIN));
        startActivityForResult(newIntent, 100);
    }

    private void showTutorialIfNeeded() {
        if (shouldShowTutorial()) {
            startActivity(new Intent(this, TutorialActivity.class));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        pageController.onSaveInstanceState(savedInstanceState);
        // Back handling now waits until onResume clears this flag.
        stateSaved = true;
    }

    @Override
    protected void onDestroy() {
        // Unregistered before teardown so the save service stops calling handleIntent on this
        // activity.
        TaskSaveService.unregisterCallback(this);
        super.onDestroy();
        pageController.onActivityDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        pageController.onCreateOptionsMenu(getMenuInflater(), menu);
        // Always true, so the menu is shown whatever the controller adds.
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The controller handles the menu first; super runs only when the controller returns
        // false.
        return pageController.onPrepareOptionsMenu(menu) || super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return pageController.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // the request code carries the task id as a multiple of 2309 plus the actual request code
        int taskId = requestCode / 2309;
        // For task 5 with code 102, the request code is 5 * 2309 + 102 = 11647; then 11647 / 2309
        // = 5 and 11647 % 2309 = 102. Requests made without a task, such as 103 from
        // setGoogleSyncEnabled, decode to task id 0.
        switch (requestCode % 2309) {
        case 102:
            if (TaskUtils.isAllGranted(grantResults)) {
                // Granted: the task with that id is loaded and completed later.
                TaskUtils.completeLaterTask(this, new TaskItemLoader(this,
                        "_id==" + taskId,
                        null, null).queryTaskItems().get(0));
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                startActivity(new Intent("android.intent.action.VIEW")
                        .setClassName("com.android.settings", "com.android.settings.applications.InstalledAppDetails")
                        .putExtra("package", getPackageName()));
            }
            break;

        case 103:
            if (!TaskUtils.isAllGranted(grantResults)) {
                Toast.makeText(this, R.string.get_accounts_deny_toast, Toast.LENGTH_LONG).show();
            }
            break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after onCreate and any state restore.
        pageController.onSetupComplete();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        pageController.onConfigurationChanged(newConfig);
        // Status bar and action bar padding are recomputed for the new configuration.
        StatusBarLayoutHelper.applyStatusBarAndActionBarPadding(this);
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Gives the side menu the controller as its listener, including fragments restored during
        // super.onCreate.
        if (fragment instanceof SideMenuFragment) {
            ((SideMenuFragment) fragment).setListener(pageController);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean consumed;
        // The menu key opens the controller's overflow menu only when neither dialog is showing;
        // otherwise normal key handling runs.
        if (ctaDialog == null && syncDialog == null && keyCode == KeyEvent.KEYCODE_MENU) {
            pageController.showOverflowMenu();
            consumed = true;
        } else {
            consumed = super.onKeyUp(keyCode, event);
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        TaskLog.debug("TaskActivity", "onBackPressed");
        // The controller gets the back press first, and default handling is skipped after
        // onSaveInstanceState until onResume.
        if (!pageController.onBackPressed() && !stateSaved) {
            super.onBackPressed();
        }
    }

    final void setGoogleSyncEnabled(boolean enable) {
        // The permission request does not block: the preferences and service start below go ahead
        // at once, and the result arrives later as code 103.
        if (enable && TaskUtils.lacksPermission(this, Manifest.permission.GET_ACCOUNTS)) {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.GET_ACCOUNTS }, 103);
        }
        // apply updates the in-memory values at once and writes to disk later; setting
        // first_use_do_it_later keeps onResume from prompting again.
        PreferenceHelper.editor(this)
                .putBoolean("first_use_do_it_later", true)
                .putBoolean("preferences_google_task_sync_enabled", enable).apply();
        startService(new Intent(this, EnableSyncService.class));
    }

    @TargetApi(19)
    private boolean shouldShowTutorial() {
        // On the VZW SKU with the help app enabled, its provider decides. With no cursor or no
        // row the tutorial shows; otherwise it shows when column 1 is 1.
        if (AsusDeviceUtils.checkVzwSku() && TaskUtils.isPackageEnabled(this, "com.teltario.vzwhelp")) {
            // try-with-resources closes the cursor on every return; a null cursor is allowed and
            // is simply not closed.
            try (Cursor cursor = getContentResolver().query(Uri.parse("content://com.teltario.vzwhelp/tipSettings/" + getPackageName()), null, null, null, null)) {
                if (cursor == null || !cursor.moveToFirst()) {
                    return true;
                }
                return cursor.getInt(1) == 1;
            }
        }

        // Otherwise the tutorial shows only in one-pane mode, when checkATTSku is false, and while
        // is_tutorial_display is true or unset.
        return !twoPane && !AsusDeviceUtils.checkATTSku()
                && PreferenceHelper.getBoolean(this, "is_tutorial_display", true);
    }
}
