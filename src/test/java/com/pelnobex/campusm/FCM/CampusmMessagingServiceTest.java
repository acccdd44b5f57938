/*
 * Robolectric tests that drive CampusmMessagingService with hand-built data messages and check
 * what it posts, starts and saves. They cover the translated and coloured personal notification,
 * the broker relaying taps, the startup-menu actions, alerts shown after cmApp.updateAlerts, the
 * inputs that post nothing, and the encrypted token. Each test starts with a null language pack
 * and personId p1 in cmPrefs.
 */
package com.pelnobex.campusm.FCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.EncryptionHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class CampusmMessagingServiceTest {

	private cmApp app;
	private CampusmMessagingService service;
	private ShadowNotificationManager notifications;

	@Before
	public void setUp() {
		app = (cmApp) RuntimeEnvironment.getApplication();
		cmApp.languagePack = null; // as in a process that push just started
		app.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE).edit().putString("personId", "p1").commit();
		service = Robolectric.buildService(CampusmMessagingService.class).create().get();
		notifications = shadowOf(app.getSystemService(NotificationManager.class));
	}

	/**
	 * Arguments come in key, value pairs; an odd count throws ArrayIndexOutOfBoundsException, and
	 * no arguments give an empty data map.
	 */
	private static RemoteMessage message(String... keyValues) {
		Map<String,String> data = new HashMap<String,String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			data.put(keyValues[i], keyValues[i + 1]);
		}
		return new RemoteMessage(data);
	}

	/**
	 * Sends a PI message with action open and payload "Room changed", then requires exactly one
	 * posted notification and returns it.
	 */
	private Notification postPersonalMessage() {
		service.onMessageReceived(message("category", "PI", "action", "open", "payload", "Room changed"));
		List<Notification> posted = notifications.getAllNotifications();
		assertEquals(1, posted.size());
		return posted.get(0);
	}

	@Test
	public void personalMessagePostsTranslatedColouredNotification() {
		// Maps "New message from" to "Nachricht von" for the device language, so the expected
		// title shows that phrase translated and followed by Campus App.
		app.dh.getWritableDatabase().execSQL("INSERT INTO languagePack VALUES (?, ?, ?)",
				new Object[]{Locale.getDefault().getLanguage(), "New message from", "Nachricht von"});
		app.getSharedPreferences("startupData", Context.MODE_PRIVATE).edit().putString("iosColor", "1A2B3C").commit();
		Notification n = postPersonalMessage();
		assertEquals("Nachricht von Campus App", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Room changed", n.extras.getString(Notification.EXTRA_TEXT));
		// iosColor is six hex RGB digits and gets alpha FF added: 1A2B3C gives 0xFF1A2B3C.
		assertEquals(0xFF1A2B3C, n.color);
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(FCMNotificationBroker.class.getName(), tap.getComponent().getClassName());
		assertEquals("Room changed", tap.getStringExtra("_data"));
		assertEquals("PI", tap.getStringExtra("category"));
		assertEquals("open", tap.getStringExtra("action"));
	}

	@Test
	public void tappedNotificationOpensMainScreenThroughBroker() {
		Intent tap = shadowOf(postPersonalMessage().contentIntent).getSavedIntent();
		// The saved tap intent becomes the broker's launch intent; the broker must start
		// FragmentHolder with the same extras and finish.
		FCMNotificationBroker broker = Robolectric.buildActivity(FCMNotificationBroker.class, tap).create().get();
		Intent opened = shadowOf(broker).getNextStartedActivity();
		assertEquals(FragmentHolder.class.getName(), opened.getComponent().getClassName());
		assertEquals("Room changed", opened.getStringExtra("_data"));
		assertEquals("open", opened.getStringExtra("action"));
		assertTrue(broker.isFinishing());
	}

	@Test
	public void actionRunsStartupMenus() {
		// RunStartupMep starts the broker from the application context with runStartupMEP set.
		// refresh, even without a category, sets runStartupMEP_MenusOnly instead, and neither
		// action posts a notification.
		service.onMessageReceived(message("category", "MENU", "action", "RunStartupMep"));
		Intent full = shadowOf(app).getNextStartedActivity();
		assertEquals(FCMNotificationBroker.class.getName(), full.getComponent().getClassName());
		assertTrue(full.getBooleanExtra("runStartupMEP", false));
		service.onMessageReceived(message("action", "refresh"));
		assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("runStartupMEP_MenusOnly", false));
		assertTrue(notifications.getAllNotifications().isEmpty());
	}

	@Test
	public void alertMessageNotifiesOnceAfterRefresh() {
		// The alert is counted only after app.updateAlerts calls the registered listener; its tap
		// carries the SHOWALERTS action and the payload, and no screen opens by itself.
		service.onMessageReceived(message("category", "ALERT", "payload", "Campus closed", "openAlerts", "true"));
		app.updateAlerts();
		List<Notification> posted = notifications.getAllNotifications();
		assertEquals(1, posted.size());
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals("com.pelnobex.campusm.SHOWALERTS", tap.getAction());
		assertEquals("Campus closed", tap.getStringExtra("_data"));
		assertNull(shadowOf(app).getNextStartedActivity());
		// Pending intents that differ only in extras and share a request code are one token on
		// Android, so this check catches the first alert's tap showing the second payload.
		service.onMessageReceived(message("category", "ALERT", "payload", "Lecture moved", "openAlerts", "true"));
		app.updateAlerts();
		for (Notification n : notifications.getAllNotifications()) {
			// each tap opens its own message, not the newest one
			assertEquals(n.extras.getString(Notification.EXTRA_TEXT), shadowOf(n.contentIntent).getSavedIntent().getStringExtra("_data"));
		}
	}

	@Test
	public void nothingIsPostedWithoutPersonDataOrValidColour() {
		// Three inputs that must each post nothing: an empty map, a PI message after cmPrefs is
		// cleared, and one whose colour is not hex.
		service.onMessageReceived(message());
		app.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE).edit().clear().commit();
		service.onMessageReceived(message("category", "PI", "payload", "Signed out"));
		app.profileId = "prof1";
		app.personId = "p1";
		app.startupData.put("iosColor", "nocolour");
		service.onMessageReceived(message("category", "PI", "payload", "Bad colour"));
		assertTrue(notifications.getAllNotifications().isEmpty());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void newTokenIsKeptAndSavedEncrypted() throws Exception {
		// The argument is expected to be ignored, with deviceToken taken from the instance ID for
		// this sender and scope.
		service.onNewToken("ignored");
		String token = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
		assertEquals(token, app.deviceToken);
		String saved = app.getSharedPreferences("cmPrefs", Context.MODE_PRIVATE).getString("deviceToken", null);
		// The comparison holds because encryptText gives the same result for the same input; the
		// second assert shows the plain token is not what was saved.
		assertEquals(EncryptionHelper.encryptText(token), saved);
		assertNotEquals(token, saved);
	}
}
