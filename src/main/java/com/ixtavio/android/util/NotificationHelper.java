/*
 * Shows a notification when a sync begins and swaps it for an end notice when the sync finishes.
 * createNotification must run first, because it sets mNotificationManager and mContentIntent,
 * which completed reuses. Both methods post under the same NOTIFICATION_ID, so completed replaces
 * that entry before cancelling it.
 */
package com.ixtavio.android.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.ixtavio.android.R;

public class NotificationHelper {
	private Context mContext;
	private NotificationManager mNotificationManager;
	private Notification mNotification;
	private CharSequence mContentTitle;
	private int NOTIFICATION_ID = 1;
	private PendingIntent mContentIntent;

	public NotificationHelper(Context context) {
		this.mContext = context;
	}

	// Android 8+ shows no notification that names no channel
	public static Notification.Builder builder(Context context) {
		// Before Android 8, builders take no channel. From Android 8 on, the "ixtavio" channel is
		// created on each call; creating a channel whose id already exists does not add a second
		// one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return new Notification.Builder(context);
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.createNotificationChannel(new NotificationChannel("ixtavio",
						context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
		return new Notification.Builder(context, "ixtavio");
	}

	public void createNotification() {

		mNotificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		int icon = R.drawable.state_notify_logo;
		CharSequence tickerText = mContext.getString(R.string.common_sync_begin);
		long when = System.currentTimeMillis();

		mContentTitle = mContext.getString(R.string.common_sync_begin);
		CharSequence contentText = mContext
				.getString(R.string.common_sync_begin);
		Intent notificationIntent = new Intent();
		// The pending intent wraps an empty Intent; FLAG_IMMUTABLE satisfies the mutability flag
		// that Android 12 and later require.
		mContentIntent = PendingIntent.getActivity(mContext, 0,
				notificationIntent, PendingIntent.FLAG_IMMUTABLE);
		mNotification = builder(mContext).setSmallIcon(icon).setTicker(tickerText).setWhen(when)
				.setContentTitle(mContentTitle).setContentText(contentText).setContentIntent(mContentIntent).build();
		// FLAG_ONGOING_EVENT keeps the user from swiping the start notice away while it is shown.
		mNotification.flags = Notification.FLAG_ONGOING_EVENT;
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
	}

	public void completed() {
		mContentTitle = mContext.getString(R.string.common_sync_end);
		CharSequence contentText = mContext
				.getString(R.string.common_sync_end);
		mNotification = builder(mContext).setSmallIcon(R.drawable.state_notify_logo)
				.setContentTitle(mContentTitle).setContentText(contentText).setContentIntent(mContentIntent).build();
		mNotificationManager.notify(NOTIFICATION_ID, mNotification);
		// Cancelling right after posting removes the entry, so the end text may show only briefly,
		// or not at all.
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

}
