/*
 * Callback that cmApp.updateAlerts calls on its one registered listener.
 */
package com.pelnobex.campusm.object;

/**
 * Told when the alert list has been refreshed.
 */
public interface AlertUpdateListener {

	void onAlertUpdate();
}
