/*
 * Passes a notification tap on to the main screen: it copies the intent it was started with, so
 * the action, data and extras carry over. It points the copy at FragmentHolder, starts it and
 * finishes at once.
 */
package com.pelnobex.campusm.FCM;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelnobex.campusm.activity.FragmentHolder;

/**
 * Opened by a push notification or message: hands its action and extras on to the main screen.
 */
public class FCMNotificationBroker extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(getIntent()).setClass(this, FragmentHolder.class));
		finish();
	}
}
