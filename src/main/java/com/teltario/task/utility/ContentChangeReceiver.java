/*
 * Forwards system broadcasts to a TaskItemLoader. Building one registers it for mailbox deletion,
 * time/date and timezone changes, and any received broadcast marks the loader's content changed.
 */
package com.teltario.task.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

final class ContentChangeReceiver extends BroadcastReceiver
{
	final TaskItemLoader loader;
	
	ContentChangeReceiver(TaskItemLoader loader) 
	{
		super();
		this.loader = loader;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.teltario.task.ACTION_DELETE_MAILBOX");
		filter.addAction("com.teltario.task.ACTION_TIME_DATE_CHANGED");
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
		// The constructor registers the receiver itself, so its owner must unregister it, as
		// TaskItemLoader.onStopLoading does.
		this.loader.getContext().registerReceiver(this, filter);
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) 
	{
		loader.onContentChanged();
	}
}
