/*
 * Keeps every home-screen widget instance bound to TaskAppWidgetService for its rows. onUpdate
 * builds one RemoteViews per widget id, with the remote list adapter, an empty view and a shared
 * click template. onReceive catches the app's own update action, rebuilds all instances and tells
 * their lists to reload. Every other broadcast is passed on to AppWidgetProvider.
 */
package com.teltario.task.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.teltario.task.R;
import com.teltario.task.activity.TaskActivity;

/**
 * Home-screen list of open tasks. A row opens the editor on its task through TaskActivity's
 * CREATE_FROM_WIDGET action. The update action refreshes every widget after a font or CTA change.
 */
public class TaskAppWidgetProvider extends AppWidgetProvider {
    private static final String ACTION_WIDGET_UPDATE = "com.teltario.task.action.WIDGET_UPDATE";

    /**
     * The action that other code broadcasts to trigger the refresh handled in onReceive.
     */
    public static String getWidgetUpdateAction() {
        return ACTION_WIDGET_UPDATE;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION_WIDGET_UPDATE.equals(intent.getAction())) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context, TaskAppWidgetProvider.class));
            onUpdate(context, manager, ids);
            // Rebinding the adapters alone does not refetch rows; this call makes each list's
            // factory reload its data.
            manager.notifyAppWidgetViewDataChanged(ids, R.id.widget_list);
        } else {
            // Standard updates, deletions and option changes go through AppWidgetProvider's own
            // dispatch.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            Intent service = new Intent(context, TaskAppWidgetService.class)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
            // The data keeps each widget's adapter intent distinct.
            service.setData(Uri.parse(service.toUri(Intent.URI_INTENT_SCHEME)));
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.task_widget);
            views.setRemoteAdapter(R.id.widget_list, service);
            views.setEmptyView(R.id.widget_list, R.id.widget_empty);
            // Each row fills in its task_id (TaskAppWidgetService.TaskFactory.getViewAt).
            Intent open = new Intent("com.teltario.task.action.CREATE_FROM_WIDGET")
                    .setClass(context, TaskActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT gives every widget the same PendingIntent;
            // rows differ only by the fill-in intent each one adds.
            PendingIntent openTask = PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT);
            views.setPendingIntentTemplate(R.id.widget_list, openTask);
            // Without a task_id the same launch opens the editor on a new task.
            views.setOnClickPendingIntent(R.id.widget_add, openTask);
            manager.updateAppWidget(appWidgetId, views);
        }
    }
}
