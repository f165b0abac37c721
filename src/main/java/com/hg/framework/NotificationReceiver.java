package com.hg.framework;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Posts a local notification when its alarm, set by FrameworkWrapper.scheduleNotification, goes
 * off. The intent carries the built Notification and the id to post it under.
 */
public class NotificationReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Notification notification = intent.getParcelableExtra(FrameworkWrapper.EXTRA_NOTIFICATION);
		// Without the id extra 0 is used; a notification posted under an id already in use
		// replaces the earlier one.
		int id = intent.getIntExtra(FrameworkWrapper.EXTRA_NOTIFICATION_ID, 0);
		// An intent without a notification posts nothing.
		if (notification == null)
		{
			return;
		}

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(id, notification);
	}
}
