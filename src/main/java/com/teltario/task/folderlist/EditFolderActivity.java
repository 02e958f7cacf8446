/*
 * Lets the user add a folder or rename an existing one, using the account and folder passed as
 * intent extras. A folderId extra of -1 means add mode, and any other value means rename mode with
 * the old label prefilled. The activity picks a theme from the screen size, the status-bar mode,
 * the SDK level and the current theme color. It then builds either a dialog-style layout with OK
 * and Cancel buttons or an action-bar layout. Every save path (OK, Done, home, or the keyboard's
 * done action) goes through saveFolder, which starts TaskSaveService, and then the activity
 * finishes.
 */
package com.teltario.task.folderlist;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.teltario.provider.Accounts;
import com.teltario.provider.Mailbox;
import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.utility.ContentQueryHelper;
import com.teltario.task.utility.StatusBarLayoutHelper;
import com.teltario.task.utility.TaskUtils;

public class EditFolderActivity extends Activity implements View.OnClickListener,
        TextView.OnEditorActionListener {

    /**
     * Only the _ID column is needed, because the account query only reads back the account's row
     * id.
     */
    private static final String[] PROJECTION = {
            BaseColumns._ID,
    };

    private String folderLabel;

    private EditText inputField;

    private long mAccountId;
    private long folderId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        final boolean isLargeScreen = TaskUtils
                .isLargeScreen(getResources());
        final boolean isFullscreen = StatusBarLayoutHelper
                .isTranslucentStatusBar(this);
        // True below Lollipop. Those versions get a single fixed theme, while newer versions
        // choose among per-color variants.
        final boolean isKitkat = Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
        // The ColorfulStatusBar theme family is used only for a translucent status bar on a small
        // screen. Every other case uses the plain dialog-when-large family.
        if (isFullscreen && !isLargeScreen) {
            if (isKitkat) {
                setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_ColorfulStatusBar);
            } else {
                int[] colors = getResources().getIntArray(R.array.theme_colors_primary);
                int currentColor = TaskUtils.getThemeColor(this);
                // The current theme color is compared in order against the first eight entries of
                // theme_colors_primary. A match on entry 2, for example, selects the Three style.
                // A color that matches none of them falls through to the Default style.
                if (currentColor == colors[0]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_ColorfulStatusBar_One);
                } else if (currentColor == colors[1]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_ColorfulStatusBar_Two);
                } else if (currentColor == colors[2]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_ColorfulStatusBar_Three);
                } else if (currentColor == colors[3]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_ColorfulStatusBar_Four);
                } else if (currentColor == colors[4]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_ColorfulStatusBar_Five);
                } else if (currentColor == colors[5]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_ColorfulStatusBar_Six);
                } else if (currentColor == colors[6]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_ColorfulStatusBar_Seven);
                } else if (currentColor == colors[7]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_ColorfulStatusBar_Eight);
                } else {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_ColorfulStatusBar_Default);
                }
            }
        } else {
            if (isKitkat) {
                setTheme(R.style.Task_Edit_DialogWhenLarge_Theme);
            } else {
                int[] colors = getResources().getIntArray(R.array.theme_colors_primary);
                int currentColor = TaskUtils.getThemeColor(this);
                if (currentColor == colors[0]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_One);
                } else if (currentColor == colors[1]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_Two);
                } else if (currentColor == colors[2]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_Three);
                } else if (currentColor == colors[3]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_Four);
                } else if (currentColor == colors[4]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_Five);
                } else if (currentColor == colors[5]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_Six);
                } else if (currentColor == colors[6]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_Seven);
                } else if (currentColor == colors[7]) {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_Eight);
                } else {
                    setTheme(R.style.Task_Edit_DialogWhenLarge_Theme_Default);
                }
            }
        }

        // setTheme has to be called before super.onCreate and setContentView, or the chosen theme
        // would not apply to the inflated views.
        super.onCreate(savedInstanceState);

        String accountName = getIntent().getStringExtra("accountName");
        String accountType = getIntent().getStringExtra("accountType");

        if (isLargeScreen) {
            setContentView(R.layout.edit_folder);
            // The title depends on the folderId extra. A value of -1 gives the add-folder title,
            // and any other id gives the rename title.
            setTitle(getIntent().getLongExtra("folderId", -1) == -1 ? R.string.add_folder : R.string.rename);
            Window window = getWindow();
            WindowManager.LayoutParams windowParams = window.getAttributes();
            // The window keeps its current width, but its height is set to the
            // edit_folder_dialog_height dimension so that the large-screen dialog has a fixed
            // height.
            window.setLayout(windowParams.width, getResources()
                    .getDimensionPixelSize(R.dimen.edit_folder_dialog_height));

            // Only the large-screen layout wires up OK and Cancel here. On small screens, saving
            // happens through the options menu and the home button instead.
            findViewById(R.id.ok).setOnClickListener(this);
            findViewById(R.id.cancel).setOnClickListener(this);
        } else {
            setContentView(StatusBarLayoutHelper.wrapInflatedLayout(this, R.layout.edit_folder));
            ActionBar actionBar = getActionBar();
            // The mask covers home, up, title and custom-view. Options are rewritten only when
            // these four bits are not exactly home, up and title, and the rewrite also clears the
            // custom-view bit.
            if ((actionBar.getDisplayOptions() & (ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                    | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM))
                    != (ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE)) {
                actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                        | ActionBar.DISPLAY_SHOW_TITLE, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP
                        | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
            }
            actionBar.setTitle(accountName);
            // A transparent icon keeps the home-as-up area visible without showing an app icon
            // next to the account name title.
            actionBar.setIcon(android.R.color.transparent);
        }

        folderLabel = getIntent().getStringExtra("folderLabel");
        // A missing extra gives -1, which puts saveFolder into create mode.
        folderId = getIntent().getLongExtra("folderId", -1);

        // The account row is looked up by matching account_name and account_type against the
        // intent extras. The helper also receives the fixed value 1 as its last argument.
        mAccountId = ContentQueryHelper.queryLongOr(this, Accounts.CONTENT_URI,
                PROJECTION,
                "account_name=? AND account_type=?",
                new String[] {accountName, accountType}, null, 0,
                Long.valueOf(1L));

        inputField = (EditText) findViewById(R.id.input_field);
        inputField.setHint(R.string.add_folder);
        inputField.setOnEditorActionListener(this);
        // Only rename mode is prefilled. In add mode the field shows just the hint.
        if (folderId != -1) {
            fillInput(folderLabel);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("accountId", mAccountId);
        // The text is stored under "folderName" so that onRestoreInstanceState can put back
        // whatever the user had typed.
        if (inputField.getText().toString() != null) {
            outState.putString("folderName", inputField.getText().toString());
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        // onRestoreInstanceState runs after onCreate, so the saved text replaces the label that
        // onCreate prefilled.
        mAccountId = inState.getLong("accountId");
        if (inState.containsKey("folderName")) {
            fillInput(inState.getString("folderName"));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Cancel closes the activity without calling saveFolder.
            case R.id.edit_cancel:
                finish();
                break;

            case R.id.edit_done:
            // Done and the action-bar home button both save before finishing, so leaving through
            // home also commits the name.
            case android.R.id.home:
                saveFolder();
                finish();
                break;
        }

        // The superclass result is returned for every item, including the ones already handled
        // above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * OnEditorActionListener
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only IME_ACTION_DONE saves and closes. Every other action is consumed as well, because
        // the method always returns true.
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                saveFolder();
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Status-bar and action-bar padding are recomputed after a configuration change, because
        // the inset layout may differ in the new configuration.
        StatusBarLayoutHelper.applyStatusBarAndActionBarPadding(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Saving never blocks the finish that follows, since saveFolder only starts a service
            // and returns.
            case R.id.ok:
                saveFolder();
                // Fall through for finish()
            case R.id.cancel:
                finish();
                break;
        }
    }

    /**
     * An empty name does nothing. In rename mode a request is sent only when the text differs from
     * the original label, and the target is the Mailbox content Uri with folderId appended. In add
     * mode a new folder is requested under mAccountId.
     */
    private void saveFolder() {
        String folderName = inputField.getText().toString();
        if (!TextUtils.isEmpty(folderName)) {
            if (folderId != -1) {
                if (!folderName.equals(folderLabel)) {
                    startService(TaskSaveService.createRenameFolderIntent(this,
                            ContentUris.withAppendedId(Mailbox.CONTENT_URI, folderId),
                            folderName));
                }
            } else {
                startService(TaskSaveService.createNewFolderIntent(this,
                        mAccountId, folderName, null, TaskActivity.class,
                        "selectFolder"));
            }
        }
    }

    private void fillInput(String folderName) {
        inputField.setText(folderName);
        // The caret is first moved to the end, then selectAll selects everything. For "Work" the
        // caret goes to 4 and then the whole word is selected, so typing replaces it.
        inputField.setSelection(inputField.getText().length());
        inputField.selectAll();
    }
}
