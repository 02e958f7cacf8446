/*
 * Runs on the given looper and, for each message, passes arg2 to AlertService.processAlerts and
 * then arg1 to AlertReceiver.handleAlertId, both with the service.
 */
package com.teltario.task.alerts;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class AlertHandler extends Handler {
    final AlertService service;

    public AlertHandler(AlertService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {
        AlertService.processAlerts(service, msg.arg2);
        AlertReceiver.handleAlertId(service, msg.arg1);
    }
}
