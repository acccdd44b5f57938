/*
 * Builds what the attendance prompts need: an intent that opens FragmentHolder, and a
 * high-importance notification tapped through a given PendingIntent. createBasicNotification
 * registers its channel on every call, so callers need no setup first.
 */
package com.pelnobex.campusm.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.bigskyu.R;
import com.pelnobex.campusm.cmApp;

/**
 * Intents and notifications for the attendance prompts.
 */
public class BeaconHelper {

	public static Intent getBeaconIntent(Context context) {
		Intent i = new Intent(context, FragmentHolder.class);
		// NEW_TASK lets a receiver or other non-activity context start it. CLEAR_TOP drops
		// activities above an existing FragmentHolder instead of stacking another one.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	public static Notification createBasicNotification(cmApp app, PendingIntent pendingIntent, String title, String message, Bitmap largeIcon) {
		String channelId = app.getString(R.string.default_notification_channel_id);
		// Channels exist only from Android 8. Re-creating an existing channel keeps its importance
		// and updates only its name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			app.getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(channelId,
					app.getString(R.string.default_notification_channel_name), NotificationManager.IMPORTANCE_HIGH));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(app, channelId)
				.setSmallIcon(R.drawable.ic_notification_)
				.setContentTitle(title)
				.setContentText(message)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);
		// largeIcon is optional; null leaves only the small icon.
		if (largeIcon != null) {
			builder.setLargeIcon(largeIcon);
		}
		return builder.build();
	}
}
