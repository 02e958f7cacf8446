/*
 * Forwards the launching intent, with its action and extras, to LaterTaskSaveService and finishes
 * at once.
 */
package com.teltario.task.later;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

/**
 * Takes a "do it later" request that arrives as an activity: a share from another app
 * (ACTION_SEND / ACTION_SEND_MULTIPLE) or a screenshot after a flick (ACTION_LATER). It hands the
 * intent to {@link LaterTaskSaveService} and closes without showing anything.
 */
public class LaterTaskHandleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy is made so that the added extra and the new target class leave the activity's own
        // intent untouched.
        Intent intent = new Intent(getIntent());
        // A share names no source app; the referrer tells which app sent it.
        if (!intent.hasExtra("extra_later_package_name")
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Uri referrer = getReferrer();
            if (referrer != null && "android-app".equals(referrer.getScheme())) {
                intent.putExtra("extra_later_package_name", referrer.getHost());
            }
        }
        // setClass points the copy at the service and keeps its action, data and extras.
        intent.setClass(this, LaterTaskSaveService.class);
        startService(intent);
        finish();
    }
}
