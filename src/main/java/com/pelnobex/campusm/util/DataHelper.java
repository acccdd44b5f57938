/*
 * SQLite helper for campusm.db at version 1. onCreate makes four tables; the query methods read
 * calendar, locations and languagePack by key, and addAttendanceQueueItem appends check-ins. The
 * static getDatabaseString and getATMString translate through cmApp.languagePack, not this
 * database, so they translate only after cmApp.switchLanguagePack has loaded a pack.
 */
package com.pelnobex.campusm.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelnobex.campusm.calendar.CalendarItem;
import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;

import java.util.Date;
import java.util.HashMap;

/**
 * The app's database. The app's sync fills calendar, locations and languagePack, and sends attendanceQueue.
 */
public class DataHelper extends SQLiteOpenHelper {

	public DataHelper(Context context) {
		super(context, "campusm.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The tables have no keys or constraints, so duplicate rows are allowed. The lookups below
		// take the first matching row in whatever order SQLite returns.
		db.execSQL("CREATE TABLE calendar (eventRef TEXT, locCode TEXT, desc1 TEXT, start INTEGER, end INTEGER)");
		db.execSQL("CREATE TABLE locations (profileId TEXT, locRef TEXT, desc TEXT)");
		db.execSQL("CREATE TABLE languagePack (lang TEXT, text TEXT, value TEXT)");
		db.execSQL("CREATE TABLE attendanceQueue (profileId TEXT, personId TEXT, orgCode TEXT, queueType INTEGER, timestamp INTEGER,"
				+ " checkinType INTEGER, locCode TEXT, deviceToken TEXT, latitude REAL, longitude REAL, eventRef TEXT, eventStart INTEGER,"
				+ " eventEnd INTEGER, eventDesc TEXT, automatic INTEGER, userAction INTEGER, expiry INTEGER, accuracy INTEGER, locDesc TEXT,"
				+ " className TEXT, classStart INTEGER, classEnd INTEGER, sent INTEGER, attempts INTEGER, response TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public CalendarItem getCalendarItemFromEventRef(String eventRef) {
		// start and end hold epoch milliseconds and are turned back into Dates; an unknown
		// eventRef gives null.
		try (Cursor c = getReadableDatabase().rawQuery("SELECT eventRef, locCode, desc1, start, end FROM calendar WHERE eventRef = ?", new String[]{eventRef})) {
			if (!c.moveToFirst()) {
				return null;
			}
			return new CalendarItem(c.getString(0), c.getString(1), c.getString(2), new Date(c.getLong(3)), new Date(c.getLong(4)));
		}
	}

	public HashMap<String,Object> getLocationFromLocRef(String profileId, String locRef) {
		try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM locations WHERE profileId = ? AND locRef = ?", new String[]{profileId, locRef})) {
			if (!c.moveToFirst()) {
				return null;
			}
			HashMap<String,Object> row = new HashMap<String,Object>();
			for (int i = 0; i < c.getColumnCount(); i++) {
				// Every column is read as a string and keyed by its name, so the map holds
				// profileId, locRef and desc as text.
				row.put(c.getColumnName(i), c.getString(i));
			}
			return row;
		}
	}

	/** The language pack for lang: text to its translation. */
	public HashMap<String,String> getLanguagePack(String lang) {
		HashMap<String,String> pack = new HashMap<String,String>();
		try (Cursor c = getReadableDatabase().rawQuery("SELECT text, value FROM languagePack WHERE lang = ?", new String[]{lang})) {
			// A text listed twice keeps the value from the later row.
			while (c.moveToNext()) {
				pack.put(c.getString(0), c.getString(1));
			}
		}
		return pack;
	}

	public void addAttendanceQueueItem(AttendanceQueueItem item) {
		getWritableDatabase().insert("attendanceQueue", null, item.values);
	}

	/** The language pack's translation of text, else text itself. */
	public static String getDatabaseString(String text) {
		if (cmApp.languagePack != null && cmApp.languagePack.containsKey(text)) {
			return cmApp.languagePack.get(text);
		}
		return text;
	}

	public static String getATMString(String text, CalendarItem ci, cmApp app) {
		// Example: "Check-in window closed for {className}" with desc1 "Maths" gives "Check-in
		// window closed for Maths". A null desc1 makes replace throw.
		return getDatabaseString(text).replace("{className}", ci.getDesc1());
	}
}
