/*
 * Handles taps on the buttons of beacon attendance notifications. ACTION_CHECKIN looks up the
 * event, then either posts a "window closed" notice or builds an attendance queue item and checks
 * in on a new thread through BeaconCheckinTask. ACTION_NOT_NOW only dismisses the prompt, and
 * ACTION_TOUCHPOINT opens FragmentHolder for a location. The prompt and the closed notice share
 * notification ID 9920.
 */
package com.pelnobex.campusm.receiver;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.pelnobex.campusm.activity.FragmentHolder;
import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;
import com.pelnobex.campusm.util.BeaconHelper;
import com.pelnobex.campusm.util.DataHelper;

import java.util.HashMap;

public class BeaconReceiver extends BroadcastReceiver {
	
	/**
	 * Every action string is built from this prefix, so intents sent to this receiver must use the
	 * same full strings.
	 */
	public static final String BASE_PACKAGE = "com.pelnobex.campusm.exampleuni";
	public static final String ACTION_WAKEUP = BASE_PACKAGE + ".BEACON_WAKEUP";
	public static final String ACTION_CHECKIN = BASE_PACKAGE + ".ATTENDANCE_CHECKIN";
	public static final String ACTION_NOT_NOW = BASE_PACKAGE + ".ATTENDANCE_IGNORE";
	public static final String ACTION_NEVER = BASE_PACKAGE + ".ATTENDANCE_NEVER";
	public static final String ACTION_TOUCHPOINT = BASE_PACKAGE + ".TOUCHPOINT";
	public static final String ACTION_AUTO_SET_ON = BASE_PACKAGE + ".ATTENDANCE_AUTO_ON";
	public static final String ACTION_AUTO_SET_OFF = BASE_PACKAGE + ".ATTENDANCE_AUTO_OFF";
	public static final String EXTRA_EVENT_REF = "eventRef";
	public static final String EXTRA_LOC_REF = "locRef";
	public static final int NOTIFICATION_AUTO_CHECKIN = 2001;

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent ==null) return;
		
		cmApp app = (cmApp)context.getApplicationContext();

		String action = intent.getAction();
		// The actions are checked in separate ifs; the strings differ, so at most one branch runs.
		if (action.equals(ACTION_CHECKIN)){
			String eventRef = null;
			Bundle b = intent.getExtras(); 
			if (b!=null){
				if (b.containsKey(EXTRA_EVENT_REF)){
					eventRef = intent.getStringExtra(EXTRA_EVENT_REF);
				}
			}
			
			NotificationManagerCompat notifMgr = NotificationManagerCompat.from(context);
			/** Clear the notification when the action is pressed */
			notifMgr.cancel(9920);


			if (eventRef!=null){
				CalendarItem ci = app.dh.getCalendarItemFromEventRef(eventRef);
				if(ci!=null) {
					HashMap<String,Object> loc = app.dh.getLocationFromLocRef(app.profileId, ci.getLocCode());
					// The window closes attendanceEndPadding milliseconds before the event ends:
					// an event ending at 10:00 with padding 600000 closes at 9:50.
					Long windowClose = ci.getEnd().getTime() - Long.parseLong(app.defaults.getProperty("attendanceEndPadding"));
					if (windowClose < System.currentTimeMillis()){
						String title = DataHelper.getATMString("Check-in window closed for  {className}", ci, app);
						String message = DataHelper.getATMString("You can not longer check into {className} as the checkin window has closed", ci, app);
						// FLAG_ONE_SHOT lets this pending intent be used only once.
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 9920, BeaconHelper.getBeaconIntent(context), PendingIntent.FLAG_ONE_SHOT);
						Notification notification = BeaconHelper.createBasicNotification(app, pendingIntent, title, message, null);
						notifMgr.notify(9920, notification);

						
					}else{
						// Without a current location these defaults are sent, and accuracy -1
						// marks that no fix was used.
						double lat = 0.0d;
						double lng = 1.0d;
						int acc = -1;
						if(cmApp.currentLocation!= null){
							lat = cmApp.currentLocation.getLatitude();
							lng = cmApp.currentLocation.getLongitude();
							acc = (int)cmApp.currentLocation.getAccuracy();
						}
						long start = 0L;
						long end = 0L;
						// If the times cannot be read, start and end stay 0 and are still sent.
						try{
							start = ci.getStart().getTime();
							end = ci.getEnd().getTime();
						}catch(Exception ex){
							ex.printStackTrace();
						}
						// The location description comes from the record looked up by the event's
						// location code.
						AttendanceQueueItem queueItem = new AttendanceQueueItem(app.profileId, app.personId, cmApp.getOrgCode(app),1,System.currentTimeMillis(),2,ci.getLocCode(),app.deviceToken,lat,lng,ci.getEventRef(),start,end,ci.getDesc1(), false, true, end, acc,(String)loc.get("desc") ,ci.getDesc1(), start, end,false,0,"");
						
						// the check-in itself runs off the main thread
						new Thread(new BeaconCheckinTask(this,context,queueItem)).start();
					}
				}
			}
		}
		
		if (action.equals(ACTION_NOT_NOW)){
			
			NotificationManagerCompat notifMgr = NotificationManagerCompat.from(context);
			/** Clear the notification when the action is pressed */
			notifMgr.cancel(9920);
			
		}
		
		if (action.equals(ACTION_TOUCHPOINT)){
			// NEW_TASK is required to start an activity from a receiver's context, and CLEAR_TOP
			// clears any activities above an existing FragmentHolder. The location reference is
			// passed as "_launchLocref".
			Intent i = new Intent(context,FragmentHolder.class);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.putExtra("_launchLocref",intent.getStringExtra(EXTRA_LOC_REF));
			context.startActivity(i);
		}
		
	}

}
