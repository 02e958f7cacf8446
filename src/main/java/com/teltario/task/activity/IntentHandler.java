package com.teltario.task.activity;

import android.content.Intent;

/* Callback that handles an intent. */
public interface IntentHandler {

    public void handleIntent(Intent intent);

}
