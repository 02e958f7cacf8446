/*
 * Lets the user pick a snooze delay for the task in the launching intent, passes it to
 * SnoozeAlarmsService, then closes. The labels and the minute values come from two parallel
 * resource arrays, matched by list position.
 */
package com.teltario.task.alerts;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.teltario.task.R;
import com.teltario.task.utility.TaskUtils;

import java.util.List;

public class SnoozeActivity extends Activity implements AdapterView.OnItemClickListener {
    private List<String> snoozeValues;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.snooze_activity);

        Resources res = getResources();
        List<String> snoozeTitles = TaskUtils.getStringList(res, R.array.preferences_default_snooze_time_labels);
        snoozeValues = TaskUtils.getStringList(res, R.array.preferences_default_snooze_time_values);
        ArrayAdapter adapter = new ArrayAdapter<String>(this, 
                android.R.layout.simple_list_item_1, snoozeTitles);
        ListView lv = findViewById(R.id.snooze_time_list);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(SnoozeActivity.this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent means a later pick snoozes the task from the newest launch,
        // not the first.
        setIntent(intent);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long snoozeDelayInMinutes = Long.parseLong(snoozeValues.get(position));
        Intent intent = getIntent();
        // The launching intent is reused so its taskId extra reaches the service together with the
        // chosen minutes.
        intent.setClass(this, SnoozeAlarmsService.class);
        intent.putExtra("snoozeDelayInMinutes", snoozeDelayInMinutes);
        startService(intent);
        finish();
    }
}
