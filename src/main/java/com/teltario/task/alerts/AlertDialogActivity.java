/*
 * Shows a dialog listing the tasks whose reminders fired, and lets the user dismiss or snooze a
 * ticked subset, or open one task by tapping it. The checkedItems map sets which tasks are shown:
 * its keys are the task ids that reloadAlerts queries and its values are the tick states, and
 * SelectAllClickListener and the adapter use it too. Each action removes the handled ids from the
 * map and then calls reloadAlerts. handleCursor then prunes the map to the rows still returned and
 * closes the dialog once none are left. Dismissing sets instance status 3 to 2 and cancels the
 * notification whose id is the task id, the id AlertService posts it under.
 */
package com.teltario.task.alerts;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.teltario.provider.TaskInfo;
import com.teltario.provider.TaskInstances;
import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;
import com.teltario.task.utility.TaskItemEntry;
import com.teltario.task.utility.TaskItemLoader;
import com.teltario.task.utility.TaskUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlertDialogActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * _id must stay at index 0, because handleCursor reads the task id with getLong(0).
     */
    private static final String[] alertProjection = {
        "_id",
        "title",
        "subtitle",
        "account_color",
        "importance",
        "later_callback"
    };
    AlertAdapter adapter;
    /**
     * Maps each task id to its checked state; an id stays listed until it is removed from this
     * map.
     */
    HashMap<Long, Boolean> checkedItems = new HashMap<Long, Boolean>();
    CheckBox selectAllBox;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean selectAllChecked = false;
        if (savedInstanceState != null) {
            // After a restart, the saved map and select-all state are used instead of the intent's
            // ids, so a rotation keeps both the shown set and the ticks.
            checkedItems = (HashMap<Long, Boolean>) savedInstanceState.getSerializable("key_id_check_map");
            selectAllChecked = savedInstanceState.getBoolean("key_select_all");
        } else {
            // On first launch, every id from the launching intent starts unchecked.
            ArrayList<Long> idList = (ArrayList<Long>) getIntent().getSerializableExtra("taskIdList");
            for (long id : idList) {
                checkedItems.put(id, false);
            }
        }

        setContentView(R.layout.alert_dialog);
        findViewById(R.id.alert_dialog_diamiss).setOnClickListener(AlertDialogActivity.this);
        findViewById(R.id.alert_dialog_snooze).setOnClickListener(AlertDialogActivity.this);
        selectAllBox = findViewById(R.id.alert_select_all_box);
        selectAllBox.setChecked(selectAllChecked);
        selectAllBox.setOnClickListener(new SelectAllClickListener(AlertDialogActivity.this));

        // The adapter starts without a cursor; onResume supplies one through reloadAlerts.
        adapter = new AlertAdapter(this, R.layout.alert_item, null);
        adapter.setCheckedStates(checkedItems);

        ListView listView = findViewById(R.id.alert_list);
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(AlertDialogActivity.this);
    }

    protected void onResume() {
        super.onResume();
        reloadAlerts();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The map is taken from the adapter, the same place onClick reads the ticks from.
        outState.putSerializable("key_id_check_map", adapter.getCheckedStates());
        outState.putBoolean("key_select_all", selectAllBox.isChecked());
    }

    protected void onDestroy() {
        Cursor cursor = adapter.getCursor();
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }

    protected void onNewIntent(Intent intent) {
        // A new reminder batch arriving while the dialog is open adds its ids unchecked, and put
        // also resets any id already present to unchecked; then the list is queried again.
        ArrayList<Long> idList = (ArrayList<Long>) intent.getSerializableExtra("taskIdList");
        for (long id : idList) {
            checkedItems.put(id, false);
        }
        reloadAlerts();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // The request code carries the task id and the request type (id * 2309 + type)
        int id = requestCode / 2309;
        // Example: task 5 gives 5 * 2309 + 102 = 11647; 11647 / 2309 is 5 and 11647 % 2309 is 102,
        // so this branch runs the later action for task 5 once CALL_PHONE is granted.
        switch (requestCode % 2309) {
            case 102:
                if (TaskUtils.isAllGranted(grantResults)) {
                    TaskItemLoader itemLoader = new TaskItemLoader(this, "_id==" + id, null, null);
                    List<TaskItemEntry> itemList = itemLoader.queryTaskItems();
                    TaskUtils.completeLaterTask(this, itemList.get(0));
                } else {
                    // This returns false once the user has chosen not to be asked again, so the
                    // app's details screen in system settings is opened, where the permission can
                    // still be granted.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                                                                             Manifest.permission.CALL_PHONE)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setClassName("com.android.settings",
                                          "com.android.settings.applications.InstalledAppDetails")
                            .putExtra("package", getPackageName());
                        startActivity(intent);
                    }
                }
                break;
        }
    }

    public void onClick(View v) {
        ArrayList<Long> idList = new ArrayList<Long>();
        long id;
        // With a single listed task, the buttons act on it whether or not it is ticked; with
        // several, only the ticked ids are taken.
        if (checkedItems.size() == 1) {
            for (Long tmp : checkedItems.keySet()) {
                id = tmp;
                idList.add(id);
                checkedItems.remove(id);
            }
        } else {
            // Ticks are read from the adapter; the handled ids are removed in a second loop,
            // because removing them inside the entry loop would break the HashMap iteration.
            checkedItems = adapter.getCheckedStates();
            for (Map.Entry<Long, Boolean> entry : checkedItems.entrySet()) {
                if (entry.getValue()) {
                    idList.add(entry.getKey());
                }
            }
            for (Long tmp : idList) {
                checkedItems.remove(tmp);
            }
        }

        // If nothing is ticked, the dialog closes and every alert is left as it was.
        if (idList.isEmpty()) {
            finish();
        } else {
            ContentResolver cr;
            switch (v.getId()) {
                // Dismiss cancels each task's notification by task id and, in one batch, moves its
                // notified instances (status 3) to status 2; a failing batch is only logged.
                case R.id.alert_dialog_diamiss:
                    ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                    NotificationManagerCompat nm = NotificationManagerCompat.from(this);
                    for (Long tmp : idList) {
                        id = tmp;
                        nm.cancel((int) id);
                        ops.add(ContentProviderOperation.newUpdate(TaskInstances.CONTENT_URI)
                                .withValue("alerts_status", Integer.valueOf(2))
                                .withSelection("alerts_status=3 AND task_id=?",
                                               new String[]{String.valueOf(id)})
                                .build());
                    }
                    try {
                        cr = getContentResolver();
                        cr.applyBatch("com.teltario.task", ops);
                    } catch (RemoteException | OperationApplicationException e) {
                        e.printStackTrace();
                    }
                    break;
                // Snooze hands the whole list to SnoozeAlarmsService, which reads taskIdList when
                // no single taskId extra is given.
                case R.id.alert_dialog_snooze:
                    Intent intent = new Intent()
                        .putExtra("taskIdList", idList)
                        .setClass(this, SnoozeAlarmsService.class);
                    startService(intent);
                    break;
            }
            // The handled ids are already out of the map, so the new query shows only the rest; an
            // empty map leads handleCursor to close the dialog.
            reloadAlerts();
        }
    }

    /**
     * The row id is used as the task id. The tapped alert is dismissed the way Dismiss handles one
     * task, and then either TaskActivity opens or, for a task with a later package, its later
     * action runs. Task type 1 without CALL_PHONE first asks for that permission and continues in
     * onRequestPermissionsResult. No new query happens here; the list is rebuilt by onResume when
     * the activity is shown again.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NotificationManagerCompat nm = NotificationManagerCompat.from(this);
        nm.cancel((int) id);

        ContentValues values = new ContentValues();
        values.put("alerts_status", Integer.valueOf(2));
        ContentResolver cr = getContentResolver();
        cr.update(TaskInstances.CONTENT_URI, values,
                  "alerts_status=3 AND task_id=?",
                  new String[]{String.valueOf(id)});
        checkedItems.remove(id);

        TaskItemLoader itemLoader = new TaskItemLoader(this, "_id==" + id, null, null);
        List<TaskItemEntry> itemList = itemLoader.queryTaskItems();
        TaskItemEntry item = itemList.get(0);
        Intent intent;
        if (TextUtils.isEmpty(item.getLaterPackageName())) {
            intent = new Intent().setClass(this, TaskActivity.class);
            startActivity(intent);
        } else {
            if ((item.getTaskType() == 1)
                && TaskUtils.lacksPermission(this, Manifest.permission.CALL_PHONE)) {
                ActivityCompat.requestPermissions(this,
                                                  new String[]{Manifest.permission.CALL_PHONE},
                                                  (int) item.getId() * 2309 + 102);
            } else {
                TaskUtils.completeLaterTask(this, item);
            }
        }
    }

    /**
     * Runs before the adapter gets the cursor. A null or empty result closes the dialog. Otherwise
     * the select-all row shows only when there are two or more rows. If the map size differs from
     * the row count, the map is rebuilt from the returned ids with their old ticks. Example: the
     * map holds 4, 9 and 12 but only 4 and 9 come back, so 12 is dropped and the adapter gets a
     * two-entry map.
     */
    private void handleCursor(Cursor cursor) {
        View v = findViewById(R.id.alert_select_all);
        if (cursor == null) {
            adapter.changeCursor(null);
            finish();
        } else {
            int count = cursor.getCount();
            if (count <= 0) {
                adapter.changeCursor(null);
                finish();
            } else {
                long id;
                v.setVisibility(count == 1 ? View.GONE : View.VISIBLE);
                if (checkedItems.size() != count) {
                    HashMap<Long, Boolean> tmp = new HashMap<Long, Boolean>();
                    while (cursor.moveToNext()) {
                        id = cursor.getLong(0);
                        tmp.put(id, checkedItems.get(id));
                    }
                    checkedItems = tmp;
                    if (adapter != null) {
                        adapter.setCheckedStates(checkedItems);
                    }
                }
            }
        }
    }

    public final void setSelectAllChecked(boolean checked) {
        selectAllBox.setChecked(checked);
    }

    public final boolean isSelectAllChecked() {
        return selectAllBox.isChecked();
    }

    /**
     * Builds an IN list from every map key, for example keys 4 and 9 give _id IN(4,9), sorted by
     * importance from highest. An empty map skips the query and passes null, which makes
     * handleCursor close the dialog.
     */
    public final void reloadAlerts() {
        Cursor cursor = null;
        if (checkedItems.size() > 0) {
            ContentResolver cr = getContentResolver();
            Uri uri = TaskInfo.CONTENT_URI;
            String[] projection = alertProjection;
            StringBuilder selection = new StringBuilder("_id IN(");
            String sortOrder = "importance DESC";
            int count = 0;
            for (long id : checkedItems.keySet()) {
                selection.append(id).append((count == checkedItems.size() - 1) ? ")" : ",");
                count++;
            }
            cursor = cr.query(uri, projection, selection.toString(), null, sortOrder);
        }
        handleCursor(cursor);
        adapter.changeCursor(cursor);
    }
}
