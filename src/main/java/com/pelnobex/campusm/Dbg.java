/*
 * Forwards to Android's Log; e logs the exception's message ("null" when it has none) with the
 * stack trace.
 */
package com.pelnobex.campusm;

import android.util.Log;

/**
 * Logging for the app's classes.
 */
public class Dbg {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, Exception ex) {
		Log.e(tag, String.valueOf(ex.getMessage()), ex);
	}
}
