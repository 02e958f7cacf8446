/*
 * Builds and posts one notification from the extras supplied by CdnIntentService.postNotification
 * or CdnAlarmReceiver: an id, a package name, a title, text and a URL that opens when the notice
 * is tapped. The package name picks the large icon. The notice is posted under a fixed tag with
 * the given id, so a later notice with the same id replaces the earlier one. Without extras it
 * posts nothing.
 */
package com.teltario.task.cdn;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.teltario.task.R;

/**
 * To receive notification get data from CDN ,then post the
 * Notification.
 */

public class CdnNotificationService extends IntentService{

    public CdnNotificationService() {
        super(CdnNotificationService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        int largeIconId = R.mipmap.ic_notification_feedback;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // An id missing from the extras reads as 0.
            int id = extras.getInt(CdnUtils.KEY_CONTENT_ID);
            String packageName =  extras.getString(CdnUtils.KEY_PACKAGE_NAME);
            String urlString = extras.getString(CdnUtils.KEY_URL);
            String title = extras.getString(CdnUtils.KEY_TITTLE);
            String text = extras.getString(CdnUtils.KEY_CONTENT);

            Uri uri = Uri.parse(urlString);
            Resources res = this.getResources();
            // Only com.teltario.launcher gets its own large icon. com.teltario.userfeedback and every
            // other package keep the feedback icon.
            switch (packageName) {
                case "com.teltario.launcher":
                    largeIconId = R.mipmap.ic_notification_launcher;
                    break;
                case "com.teltario.userfeedback":
                    break;
            }

            // The icon id is a resource in this app and is decoded into a bitmap for the large
            // icon slot.
            Bitmap largeIconBitmap = BitmapFactory.decodeResource(res, largeIconId);
            Intent viewIntent = new Intent("android.intent.action.VIEW", uri); // create a intent instance
            // PendingIntent matching takes the intent's data URI into account, so notices with
            // different URLs keep separate links. Posting the same URL again reuses and updates
            // the existing PendingIntent.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, viewIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            // Auto-cancel removes the notice once it is tapped. BigTextStyle shows the full text
            // when the notice is expanded.
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.asus_stat_ic_push_cdn_update)
                            .setLargeIcon(largeIconBitmap)
                            .setContentTitle(title)
                            .setContentText(text)
                            .setAutoCancel(true)
                            .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                            .setContentIntent(pendingIntent);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
            notificationManager.notify("CdnNotificationService", id, builder.build());
        }
    }
}
