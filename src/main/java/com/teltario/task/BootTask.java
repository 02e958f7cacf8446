/*
 * Implemented by both the provider's boot receiver and the alert receiver.
 */
package com.teltario.task;

import android.content.Context;
import android.content.Intent;

/**
 * One step of BootCompletedReceiver: run with the boot broadcast, in list order.
 */
public interface BootTask {
    void run(Context context, Intent intent);
}
