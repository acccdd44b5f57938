/*
 * Runnable that inserts its item into attendanceQueue through the application's DataHelper on
 * whatever thread runs it. The context's application must be a cmApp, or the cast throws.
 */
package com.pelnobex.campusm.receiver;

import android.content.Context;

import com.pelnobex.campusm.cmApp;
import com.pelnobex.campusm.object.queue.AttendanceQueueItem;

/**
 * Queues a check-in off the main thread; the app's sync sends the queue.
 */
public class BeaconCheckinTask implements Runnable {

	private final Context context;
	private final AttendanceQueueItem queueItem;

	public BeaconCheckinTask(BeaconReceiver receiver, Context context, AttendanceQueueItem queueItem) {
		this.context = context;
		this.queueItem = queueItem;
	}

	@Override
	public void run() {
		((cmApp) context.getApplicationContext()).dh.addAttendanceQueueItem(queueItem);
	}
}
