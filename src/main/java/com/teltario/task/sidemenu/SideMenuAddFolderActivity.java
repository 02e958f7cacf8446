/*
 * Screen for creating a new task list. The user types a title and picks an account, and leaving
 * through home, done or back starts TaskSaveService to create the folder. onCreate queries the
 * accounts provider once and copies the rows into accountCursor, which the spinner adapter, the
 * selection listener and save all share. onDestroy closes it. save reads the row at the spinner's
 * selected position, so the spinner and the cursor must keep the same row order.
 */
package com.teltario.task.sidemenu;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Spinner;

import com.teltario.provider.Accounts;
import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.activity.TaskSaveService;
import com.teltario.task.utility.StatusBarLayoutHelper;
import com.teltario.task.utility.TaskLog;
import com.teltario.task.utility.TaskUtils;

public class SideMenuAddFolderActivity extends Activity {
  
  private Spinner accountSpinner;
  private EditText titleEditText;
  
  @Override
  @TargetApi(Build.VERSION_CODES.KITKAT)
  public void onCreate(Bundle savedInstanceState){
    // The theme is set before super.onCreate so it applies to views created during creation.
    setTheme(TaskUtils.getThemeStyle(this));
    super.onCreate(savedInstanceState);

    setContentView(StatusBarLayoutHelper.wrapInflatedLayout(this, R.layout.add_folder_activity));

    accountSpinner = (Spinner)findViewById(R.id.account_spinner);
    titleEditText = (EditText)findViewById(R.id.title);

    ActionBar ab = getActionBar();
    ab.setIcon(android.R.color.transparent);
    ab.setDisplayShowTitleEnabled(true);
    ab.setDisplayHomeAsUpEnabled(true);
    ab.setHomeButtonEnabled(true);

    ab.setTitle(getString(R.string.add_list));

    // Exchange account types are excluded and visible accounts sort first. try-with-resources
    // closes this query cursor when the block ends.
    try (Cursor accountCur = getContentResolver().query(Accounts.CONTENT_URI, accountProjection,
        "account_type NOT IN ('com.teltario.exchange','com.android.exchange')",
        null, "is_visible DESC")) {
      if(accountCur != null) {
        if(accountCur.moveToFirst()){
          // The rows are copied into a MatrixCursor so they outlive the closed query cursor. With
          // no rows, accountCursor stays null and the spinner stays empty.
          accountCursor = TaskUtils.cursorToMatrixCursor(accountCur);
          accountCursor.moveToFirst();
        }
      }
    }

    accountSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
    AccountSpinnerAdapter accountAdapter = new AccountSpinnerAdapter(this, accountCursor, true);
    accountSpinner.setAdapter(accountAdapter);

    // Selects the first account, which the sort order makes a visible one when any exists.
    accountSpinner.setSelection(0);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    getMenuInflater().inflate(R.menu.edit_menu, menu);

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch(item.getItemId()){
      // Home and done save, then fall through into the cancel branch, so all three hide the
      // keyboard and finish.
      case android.R.id.home:
      case R.id.edit_done:
        save();

      case R.id.edit_cancel:
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && getCurrentFocus() != null) {
          imm.hideSoftInputFromWindow(
            getCurrentFocus().getWindowToken(),
            InputMethodManager.HIDE_NOT_ALWAYS);
        } else {
          // Logged when there is no input manager or no focused view to take a window token from.
          TaskLog.info("SideMenuAddFolderActivity", "Can't hide SoftInput");
        }
        finish();
        break;
    }

    return super.onOptionsItemSelected(item);
  }
  
  @Override
  public void onBackPressed(){
    // Leaving with back also saves the typed title.
    save();
    super.onBackPressed();
  }
  
  /**
   * An empty title, or no account to put it under, saves nothing. Column 0 of the copied cursor
   * is the account _id from accountProjection.
   */
  private void save(){
    String title = titleEditText.getText().toString();
    if(!TextUtils.isEmpty(title) && accountCursor != null){
      accountCursor.moveToPosition(accountSpinner.getSelectedItemPosition());
      startService(TaskSaveService.createNewFolderIntent(this, accountCursor.getLong(0), 
          title, null, TaskActivity.class, "selectFolder"));
    }
  }
  
  /**
   * The column order here fixes the indexes used by AccountSpinnerAdapter and save: 0 id, 1 name,
   * 2 type, 3 color.
   */
  private final static String[] accountProjection = new String[] {
    "_id",
    "account_name",
    "account_type",
    "account_color"
  };
  
  /**
   * Package-visible so SpinnerSelectionListener can move it. This activity owns it and closes it
   * in onDestroy.
   */
  MatrixCursor accountCursor;

  @Override
  protected void onDestroy() {
    super.onDestroy();
    
    if(accountCursor != null) {
      accountCursor.close();
      // Cleared so that save sees null rather than a closed cursor.
      accountCursor = null;
    }
  }
  @Override
  public void onConfigurationChanged(Configuration newConfig){
    super.onConfigurationChanged(newConfig);
    // Status bar and action bar padding is recomputed for the new configuration, for example after
    // rotation.
    StatusBarLayoutHelper.applyStatusBarAndActionBarPadding(this);
  }

}
