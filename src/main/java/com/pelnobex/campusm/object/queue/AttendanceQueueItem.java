/*
 * Packs one queued check-in into a ContentValues whose keys match the attendanceQueue columns that
 * DataHelper creates. DataHelper.addAttendanceQueueItem can then insert it as a row without any
 * mapping.
 */
package com.pelnobex.campusm.object.queue;

import android.content.ContentValues;

/**
 * A check-in waiting in the attendanceQueue table to be sent by the app's sync.
 */
public class AttendanceQueueItem {

	/** The queue row: one column per constructor argument. */
	public final ContentValues values = new ContentValues();

	public AttendanceQueueItem(String profileId, String personId, String orgCode, int queueType, long timestamp, int checkinType,
			String locCode, String deviceToken, double latitude, double longitude, String eventRef, long eventStart, long eventEnd,
			String eventDesc, boolean automatic, boolean userAction, long expiry, int accuracy, String locDesc, String className,
			long classStart, long classEnd, boolean sent, int attempts, String response) {
		// Keys must stay spelled as the column names. An unknown key makes the SQLite insert fail,
		// and insert then returns -1 instead of throwing.
		values.put("profileId", profileId);
		values.put("personId", personId);
		values.put("orgCode", orgCode);
		values.put("queueType", queueType);
		values.put("timestamp", timestamp);
		values.put("checkinType", checkinType);
		values.put("locCode", locCode);
		values.put("deviceToken", deviceToken);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("eventRef", eventRef);
		values.put("eventStart", eventStart);
		values.put("eventEnd", eventEnd);
		values.put("eventDesc", eventDesc);
		// The booleans automatic, userAction and sent are bound as 1 or 0 in their INTEGER
		// columns, and null strings become SQL NULL.
		values.put("automatic", automatic);
		values.put("userAction", userAction);
		values.put("expiry", expiry);
		values.put("accuracy", accuracy);
		values.put("locDesc", locDesc);
		values.put("className", className);
		values.put("classStart", classStart);
		values.put("classEnd", classEnd);
		values.put("sent", sent);
		values.put("attempts", attempts);
		values.put("response", response);
	}
}
