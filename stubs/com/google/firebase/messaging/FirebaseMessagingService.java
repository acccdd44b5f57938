package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's service base class, which needs Google Play services.
 * The push client calls onMessageReceived and onNewToken on the app's subclass.
 */
public class FirebaseMessagingService extends Service {

	public void onMessageReceived(RemoteMessage remoteMessage) {
	}

	public void onNewToken(String token) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
