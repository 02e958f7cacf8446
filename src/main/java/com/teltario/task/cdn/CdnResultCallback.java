/*
 * Handles the loaded CDN container. It stores the holder in GtmContainerHolder and refreshes it,
 * then reads "cdn_refresh" to reset the service's interval and schedule the next check. After that
 * it runs CdnRefreshTask on AsyncTask's serial executor. A failed load or a null container ends
 * here without a download. A "cdn_refresh" value that is not a number keeps the 14-day alarm set
 * by CdnIntentService, and the download still runs.
 */
package com.teltario.task.cdn;

import android.os.AsyncTask;

import com.teltario.task.tagmanager.GtmContainerHolder;
import com.teltario.task.utility.TaskLog;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

final class CdnResultCallback implements ResultCallback<ContainerHolder> {

    final CdnIntentService service;

    CdnResultCallback(CdnIntentService service) {
        this.service = service;
    }

    @Override
    public final void onResult(ContainerHolder holder) {

        GtmContainerHolder.setContainerHolder(holder);
        Container container = holder.getContainer();
        if (!holder.getStatus().isSuccess()) {
            TaskLog.e("CdnIntentService", "failure loading container");
            return;
        }

        GtmContainerHolder.setContainerHolder(holder);
        GtmContainerHolder.getContainerHolder().refresh();
        try {
            if (container == null) {
                TaskLog.e("CdnIntentService", "failure getting container");
                return;
            } else {
                // The value is added to the current time, so it is read as milliseconds. Example:
                // "86400000" puts the next check one day from now. It replaces the 14-day alarm,
                // because scheduleCdnCheck reuses the same PendingIntent.
                service.refreshIntervalMillis = Long.parseLong(container.getString("cdn_refresh"));
                CdnUtils.scheduleCdnCheck(service, System.currentTimeMillis() + service.refreshIntervalMillis);
                TaskLog.v("CdnIntentService", "get GTM refresh time : " + service.refreshIntervalMillis);
            }
        } catch (NumberFormatException exception) {
            TaskLog.e("CdnIntentService", "NumberFormatException, use default polling time");
        }
        AsyncTask.execute(new CdnRefreshTask(this));
    }
}
