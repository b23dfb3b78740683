/*
 * Reads and writes the app's flags and ids in a SharedPreferences file named by PREFERENCES_NAME.
 * The getters fall back to the caller's default, and each putter commits its one value at once.
 * The String constants are the keys. A key must be read with the type it was written with, since
 * SharedPreferences throws ClassCastException on a mismatch.
 */
package com.mellatra.android.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's flags and ids, kept in a SharedPreferences file of its own.
 */
public class PreferencesProvider {

	public static final String PREFERENCES_NAME = "mellatra_preferences";

	public static final String FIRST_TIME_OPENING = "FIRST_TIME_OPENING";
	public static final String SKIPPED_TUTORIAL = "SKIPPED_TUTORIAL";
	public static final String SKIPPED_PROFILE = "SKIPPED_PROFILE";
	public static final String PICKED_BRANDS = "PICKED_BRANDS";
	public static final String PICKED_BRANDS_COUNT = "PICKED_BRANDS_COUNT";
	public static final String REG_ID = "REG_ID";
	public static final String COUNTRY_ID = "COUNTRY_ID";
	public static final String PUSH_TOKEN = "PUSH_TOKEN";
	public static final String UID = "UID";
	public static final String FNAME = "FNAME";
	public static final String PROFILE_PIC_URL = "PROFILE_PIC_URL";
	public static final String SAVED_OFFERS_COUNT = "SAVED_OFFERS_COUNT";
	public static final String SETTINGS_BG_LOCATION = "SETTINGS_BG_LOCATION";
	public static final String rate_rated = "rate_rated";
	public static final String rate_count = "rate_count";

	private final SharedPreferences preferences;

	private PreferencesProvider(Context context) {
		// MODE_PRIVATE limits the file to this app.
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Android keeps one SharedPreferences per file, so every instance reads and writes the same
	 * values.
	 */
	public static PreferencesProvider getInstance(Context context) {
		return new PreferencesProvider(context);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes synchronously before returning, so the value is stored when the call ends,
		// at the cost of blocking the calling thread; putInt and putString do the same.
		preferences.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
