package com.mellatra.android.migrator;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mellatra.android.data.PreferencesProvider;

import java.util.Map;

/**
 * The first version kept the app's preferences in the default SharedPreferences. This moves them
 * into PreferencesProvider's own file, so an upgrading user keeps them.
 */
public class Migrator {

	public static void migrateV1toV2(Context context) {
		SharedPreferences old = PreferenceManager.getDefaultSharedPreferences(context);
		Map<String, ?> entries = old.getAll();
		if (entries.isEmpty())
			return;

		PreferencesProvider preferences = PreferencesProvider.getInstance(context);
		for (Map.Entry<String, ?> entry : entries.entrySet()) {
			Object value = entry.getValue();
			if (value instanceof Boolean)
				preferences.putBoolean(entry.getKey(), (Boolean) value);
			else if (value instanceof Integer)
				preferences.putInt(entry.getKey(), (Integer) value);
			else if (value instanceof String)
				preferences.putString(entry.getKey(), (String) value);
		}
		old.edit().clear().commit();
	}
}
