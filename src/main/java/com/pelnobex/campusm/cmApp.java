/*
 * Shared application object: onCreate loads defaults from a raw properties resource and opens the
 * database helper. loadState copies the saved ids and startup data from two preference files into
 * public fields. The static languagePack is what DataHelper.getDatabaseString reads; it stays null
 * until switchLanguagePack runs, and until then lookups return their text unchanged.
 * switchLanguagePack needs dh, so it must follow onCreate.
 */
package com.pelnobex.campusm;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.Location;

import com.pelnobex.campusm.bigskyu.R;
import com.pelnobex.campusm.object.AlertUpdateListener;
import com.pelnobex.campusm.util.DataHelper;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * The application: saved state, defaults, the database and the language pack.
 */
public class cmApp extends Application {

	private static final String TAG = "cmApp";

	public static Location currentLocation;
	/** The language pack in use; static so DataHelper's static lookups reach it. */
	public static HashMap<String,String> languagePack;

	public String deviceToken;
	public String profileId;
	public String personId;
	public HashMap<String,String> startupData = new HashMap<String,String>();
	public Properties defaults = new Properties();
	public DataHelper dh;

	private AlertUpdateListener alertListUpdateListener;

	@Override
	public void onCreate() {
		super.onCreate();
		// A missing or unreadable resource is only logged, which leaves defaults empty so that
		// getOrgCode returns null.
		try (InputStream in = getResources().openRawResource(R.raw.defaults)) {
			defaults.load(in);
		} catch (Exception ex) {
			Dbg.e(TAG, ex);
		}
		dh = new DataHelper(this);
	}

	public void loadState() {
		SharedPreferences preferences = getSharedPreferences("cmPrefs", MODE_PRIVATE);
		profileId = preferences.getString("profileId", null);
		personId = preferences.getString("personId", null);
		// Every stored value becomes text whatever its type, so a stored true becomes "true"; keys
		// already in startupData are overwritten and never removed.
		for (Map.Entry<String,?> entry : getSharedPreferences("startupData", MODE_PRIVATE).getAll().entrySet()) {
			startupData.put(entry.getKey(), String.valueOf(entry.getValue()));
		}
	}

	public HashMap<String,String> getLanguagePack() {
		return languagePack;
	}

	public void switchLanguagePack() {
		// Replaces the whole pack with the device language's rows; a language with no rows gives
		// an empty map, so every lookup falls back to its own text.
		languagePack = dh.getLanguagePack(Locale.getDefault().getLanguage());
	}

	public void setAlertListUpdateListener(AlertUpdateListener listener) {
		alertListUpdateListener = listener;
	}

	/** The alert list comes from the app's server, which is not part of this code: a finished refresh is reported at once. */
	public void updateAlerts() {
		if (alertListUpdateListener != null) {
			alertListUpdateListener.onAlertUpdate();
		}
	}

	public static String getOrgCode(cmApp app) {
		return app.defaults.getProperty("orgCode");
	}
}
