/*
 * Turns Firebase Cloud Messaging data messages into system notifications and keeps the device
 * token up to date. onMessageReceived reads category, action, openAlerts and payload from the data
 * map. A "PI" category is shown at once through sendNotification. Any other category may first
 * launch FCMNotificationBroker to rerun startup or menus, then refreshes the app's alerts and
 * shows the payload only when the alert update listener fires. onNewToken stores an encrypted
 * token in the cmPrefs preferences, and sendNotification builds the notification from shared cmApp
 * state; each of the three methods catches and logs its own exceptions.
 */
package com.pelnobex.campusm.FCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pelnobex.campusm.Dbg;
import com.pelnobex.campusm.bigskyu.R;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.helper.EncryptionHelper;
import com.pelnobex.campusm.object.AlertUpdateListener;
import com.pelnobex.campusm.util.DataHelper;

import java.util.Random;

public class CampusmMessagingService extends FirebaseMessagingService {

	private static final String TAG = "CampusmMessagingService";

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		
		String category = "";
		String action = null;
		Boolean openAlerts = false;
		// payload keeps this non-empty initial value when the data map has no payload key, so the
		// isEmpty checks below only reject a payload that was sent empty.
		String payload = "baba";
		
		
		try {
			cmApp app = (cmApp) getApplication();
			
			// Logs the whole data map, payload included.
			Dbg.i(TAG + " : onMessageReceived : ","Remote Message->"+remoteMessage.getData());
			
			// A message with an empty data map does nothing here.
			if (remoteMessage.getData().size() > 0) {
				if(remoteMessage.getData().containsKey("category")){
					category = remoteMessage.getData().get("category");
				}
				
				if(remoteMessage.getData().containsKey("action")){
					action = remoteMessage.getData().get("action");
				}
				
				if(remoteMessage.getData().containsKey("openAlerts")){
					// Only the exact lowercase string "true" sets the flag; "True" or "1" leave it
					// false.
					if(remoteMessage.getData().get("openAlerts").equals("true")){
						openAlerts=true;
					}
				}
				
				if(remoteMessage.getData().containsKey("payload")){
					payload = remoteMessage.getData().get("payload");
				}
				
				// Only the exact category "PI" takes the immediate path; an empty or any other
				// category goes to default.
				switch (category){
				case "PI":
					if (!payload.isEmpty()){
						
						Bundle extras = new Bundle();
						extras.putString("category", category);
						extras.putString("action", action);
						
						// The notification carries category and action as extras and never uses
						// the SHOWALERTS action.
						sendNotification(payload,false,extras);

					}
					break;
				default:
					// Any non-empty action other than "runStartupMEP" (case ignored) asks for
					// menus only; for example "refresh" sets runStartupMEP_MenusOnly.
					// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
					// application context.
					if(action!=null && !action.equals("")){
						Intent i = new Intent(app,FCMNotificationBroker.class);
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						//run ma menus
						if (action.equalsIgnoreCase("runStartupMEP")){
							i.putExtra("runStartupMEP", true);
						}else{
							i.putExtra("runStartupMEP_MenusOnly", true);
						}
						app.startActivity(i);
					}
				
					if(!payload.isEmpty()){
						// The raw value is read again so that a message without a payload key
						// still refreshes alerts but shows no notification in onAlertUpdate.
						final String rawPayload = remoteMessage.getData().get("payload");
						final String alertPayload = payload;
						final Boolean showAlerts = openAlerts;
						
						app.setAlertListUpdateListener(new AlertUpdateListener(){
							@Override
							public void onAlertUpdate(){
								if (rawPayload!=null && !rawPayload.isEmpty()){
									sendNotification(alertPayload,showAlerts,null);
								}	
								
								// The listener removes itself after its first callback, so it
								// serves this one alert update only.
								app.setAlertListUpdateListener(null);
							}
						});
						
						// The listener is set before this call, so the notification is shown from
						// onAlertUpdate and not here.
						app.updateAlerts();
					}
					break;				
				}
            }
			
		} catch (Exception ex) {
			Dbg.e(TAG + " : onMessageReceived : ",ex);
		}
    }

	
	
	@Override
	public void onNewToken (String token){
		super.onNewToken(token);
		try {
			
			cmApp app = (cmApp) this.getApplication();
			
			SharedPreferences preferences;
			SharedPreferences.Editor editor;
			// The stored token is fetched by sender ID and "FCM" scope, not taken from the
			// argument token.
			app.deviceToken = FirebaseInstanceId.getInstance().getToken("YOUR_FCM_SENDER_ID", "FCM");
			Dbg.i(TAG+" : onNewToken : ","New token received");	
			preferences = getSharedPreferences("cmPrefs",MODE_PRIVATE);
			editor = preferences.edit();
			// The token is encrypted before it is written; apply() saves it in the background.
			editor.putString("deviceToken", EncryptionHelper.encryptText(app.deviceToken));
			editor.apply();
			
		} catch (Exception ex) {
			// If getToken or encryption throws, the stored preference is left as it was.
			ex.printStackTrace();
		}
	}
	
    /**
     * Create and show a simple notification containing the received FCM message.
     *
     */
    public void sendNotification(String messageBody, Boolean showAlerts,Bundle extras) {

		try {
			cmApp app = (cmApp) this.getApplication();
			
			// State and language pack are loaded on demand before personId, startupData and
			// language strings are read below.
			if (app.profileId==null){
				app.loadState();
			}
			
			if (app.getLanguagePack()==null){
				app.switchLanguagePack();
			}
			int color = 0;
			Notification notification=null;
			
			NotificationManager notificationManager =(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			
			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			
			if(app.startupData.containsKey("iosColor") && app.startupData.get("iosColor")!=null && app.startupData.get("iosColor").length() > 0){
				// A missing '#' is added, so "1A2B3C" parses as "#1A2B3C". A value parseColor
				// rejects throws to the outer catch and no notification is shown. A colour that
				// parses to 0, such as "#00000000", counts as no colour.
				color = Color.parseColor((app.startupData.get("iosColor").startsWith("#") ? "" : "#")+app.startupData.get("iosColor"));
			}
			
			// Without a personId nothing is shown, and the message is dropped.
			if (app.personId!=null && !app.personId.isEmpty()){
				

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// The channel is created with high importance on every call; creating a
					// channel that already exists does not make a second one.
					NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.default_notification_channel_id),
							getString(R.string.default_notification_channel_name),
							NotificationManager.IMPORTANCE_HIGH);
					
					notificationManager=getSystemService(NotificationManager.class);
					
					notificationManager.createNotificationChannel(notificationChannel);
				}

				if(app.personId!=null && !app.personId.isEmpty()){
					// The title is the language-pack text followed by the app name.
					String notificationTitle = DataHelper.getDatabaseString(getString(R.string.lp_new_message_from)) +" "+app.getString(R.string.app_name);
					Intent intent=null;
					PendingIntent pendingIntent=null;

					intent = new Intent(app,FCMNotificationBroker.class);
					// CLEAR_TOP with SINGLE_TOP delivers the tap to a broker already on top
					// instead of stacking a new one.
					intent.addFlags(
							Intent.FLAG_ACTIVITY_NEW_TASK |
							Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_SINGLE_TOP);

					// The broker can tell from this action that the alerts list should be opened.
					if (showAlerts){
						intent.setAction("com.pelnobex.campusm.SHOWALERTS");
					}
					// The message text goes to the broker under "_data".
					intent.putExtra("_data", messageBody);

					if (extras!=null){
						if (extras.containsKey("category")){
							intent.putExtra("category",(String)extras.get("category"));
						}
						if (extras.containsKey("action")){
							intent.putExtra("action",(String)extras.get("action"));
						}
					}

					// nextInt(1000) + 1 gives IDs 1 to 1000, so notifications usually stack
					// instead of replacing each other. The ID is also the request code, so each
					// notification keeps its own PendingIntent and extras.
					int notificationId = new Random().nextInt(1000) + 1;
					// FLAG_UPDATE_CURRENT swaps in these extras if the random ID matches an
					// earlier pending intent.
					pendingIntent = PendingIntent.getActivity(app, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					// From Android O on, the builder is tied to the channel created above. Older
					// versions use the compat builder with BigTextStyle so the full message shows
					// when expanded. In each version the colour is set only when it is non-zero.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				        if (color!=0){
				        	notification = new Notification.Builder(getApplicationContext(),getString(R.string.default_notification_channel_id))
				            .setTicker(notificationTitle)
				            .setSmallIcon(R.drawable.ic_notification_)
				            .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
				            .setContentTitle(notificationTitle)
				            .setContentText(messageBody)
				            .setColor(color)			            
				            .setContentIntent(pendingIntent)
				            .setAutoCancel(true)
				            .setExtras(extras)
						    .setSound(defaultSoundUri)
						    .setChannelId(getString(R.string.default_notification_channel_id))
				            .build();      
				        }else{
				        	notification = new Notification.Builder(getApplicationContext(),getString(R.string.default_notification_channel_id))
							    .setTicker(notificationTitle)
							    .setSmallIcon(R.drawable.ic_notification_)
							    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
							    .setContentTitle(notificationTitle)
							    .setContentText(messageBody)
							    .setContentIntent(pendingIntent)
							    .setAutoCancel(true)
							    .setExtras(extras)
							    .setSound(defaultSoundUri)
					            .setChannelId(getString(R.string.default_notification_channel_id))
							    .build();   
						}
				    	    
					} else {
						if (color!=0){
				        	
				        notification = new NotificationCompat.BigTextStyle(new NotificationCompat.Builder(this)
		                    .setTicker(notificationTitle)
		                    .setSmallIcon(R.drawable.ic_notification_)
		                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
		                    .setContentTitle(notificationTitle)
		                    .setContentText(messageBody)	
				            .setColor(color)	                    
		                    .setContentIntent(pendingIntent)
		                    .setSound(defaultSoundUri)
		                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)).setBigContentTitle(notificationTitle).bigText(messageBody).build();
				        }else{
				        notification = new NotificationCompat.BigTextStyle(new NotificationCompat.Builder(this)
	                    .setTicker(notificationTitle)
	                    .setSmallIcon(R.drawable.ic_notification_)
	                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher))
	                    .setContentTitle(notificationTitle)
	                    .setContentText(messageBody)
	                    .setContentIntent(pendingIntent)
	                    .setSound(defaultSoundUri)
	                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)).setBigContentTitle(notificationTitle).bigText(messageBody).build();
				        }
					}
					
					// Needed for the pre-O builds, which never call setAutoCancel, so a tap
					// dismisses them too.
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					notification.audioStreamType=AudioManager.STREAM_NOTIFICATION;
					// The same ID is used for the pending intent request code.
					notificationManager.notify(notificationId, notification); /* Display notification with random-ID */
		
				}
			}
		} catch (Exception ex) {
			Dbg.e(TAG + " : sendNotification : ",ex);
		}
    }
}
