/*
 * Robolectric tests that call BeaconReceiver.onReceive directly, with the application as context
 * and a one-extra intent. setUp first sets the profile, person and token on the app and posts
 * prompt 9920. The tests check which broadcasts queue a check-in row, which clear or replace that
 * prompt, and which open FragmentHolder.
 */
package com.pelnobex.campusm.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class BeaconReceiverTest {

	private cmApp app;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		app = (cmApp) RuntimeEnvironment.getApplication();
		app.profileId = "prof1";
		app.personId = "p1";
		app.deviceToken = "token1";
		notifications = shadowOf(app.getSystemService(NotificationManager.class));
		// the attendance prompt that the buttons belong to
		app.getSystemService(NotificationManager.class).notify(9920, new Notification());
	}

	private void receive(String action, String key, String value) {
		new BeaconReceiver().onReceive(app, new Intent(action).putExtra(key, value));
	}

	/**
	 * The class started an hour ago and ends endFromNow ms from now at LOC1, which is Hall A for
	 * prof1. The tests expect an hour left to fall inside the check-in window and five minutes to
	 * fall past it.
	 */
	private void addClass(String eventRef, long endFromNow) {
		long now = System.currentTimeMillis();
		app.dh.getWritableDatabase().execSQL("INSERT INTO calendar VALUES (?, ?, ?, ?, ?)",
				new Object[]{eventRef, "LOC1", "Maths", now - 3600000, now + endFromNow});
		app.dh.getWritableDatabase().execSQL("INSERT INTO locations VALUES (?, ?, ?)", new Object[]{"prof1", "LOC1", "Hall A"});
	}

	private Cursor queue() {
		return app.dh.getReadableDatabase().rawQuery("SELECT profileId, personId, orgCode, locCode, deviceToken, eventRef, className, locDesc FROM attendanceQueue", null);
	}

	@Test
	public void checkInInsideWindowIsQueued() throws Exception {
		addClass("EV1", 3600000);
		receive(BeaconReceiver.ACTION_CHECKIN, BeaconReceiver.EXTRA_EVENT_REF, "EV1");
		assertTrue(notifications.getAllNotifications().isEmpty());
		Cursor c = queue();
		// The insert runs on another thread, so this polls up to 100 times at 50 ms, about five
		// seconds, until a row appears.
		for (int i = 0; i < 100 && c.getCount() == 0; i++) {
			c.close();
			Thread.sleep(50);
			c = queue();
		}
		assertTrue(c.moveToFirst());
		String[] row = new String[c.getColumnCount()];
		for (int i = 0; i < row.length; i++) {
			row[i] = c.getString(i);
		}
		// Columns appear in query order; exampleuni is the expected orgCode, and className and
		// locDesc come from the calendar and locations rows.
		assertEquals("prof1 p1 exampleuni LOC1 token1 EV1 Maths Hall A", String.join(" ", row));
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void checkInAfterWindowOrForUnknownClassQueuesNothing() throws Exception {
		addClass("EV2", 300000);
		// An unknown eventRef and an intent without EXTRA_EVENT_REF must both clear the prompt and
		// post nothing.
		receive(BeaconReceiver.ACTION_CHECKIN, BeaconReceiver.EXTRA_EVENT_REF, "UNKNOWN");
		receive(BeaconReceiver.ACTION_CHECKIN, "other", "EV2");
		assertTrue(notifications.getAllNotifications().isEmpty());
		receive(BeaconReceiver.ACTION_CHECKIN, BeaconReceiver.EXTRA_EVENT_REF, "EV2");
		// The closed-window notice reuses id 9920, so it replaces the prompt and stays the only
		// notification.
		Notification n = notifications.getNotification(9920);
		assertEquals("Check-in window closed for  Maths", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(FragmentHolder.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, notifications.getAllNotifications().size());
		// Gives any background insert time to land before the queue is checked for emptiness.
		Thread.sleep(200);
		Cursor c = queue();
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void notNowClearsPrompt() {
		receive(BeaconReceiver.ACTION_NOT_NOW, BeaconReceiver.EXTRA_EVENT_REF, "EV1");
		assertTrue(notifications.getAllNotifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void touchpointOpensMainScreenAtLocation() {
		// The locRef must reach FragmentHolder as its _launchLocref extra.
		receive(BeaconReceiver.ACTION_TOUCHPOINT, BeaconReceiver.EXTRA_LOC_REF, "LOC7");
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(FragmentHolder.class.getName(), opened.getComponent().getClassName());
		assertEquals("LOC7", opened.getStringExtra("_launchLocref"));
	}
}
