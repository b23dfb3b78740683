// Stand-in for Google Play services' GoogleCloudMessaging: one registration id for this app
// instance, made on the first register and kept in the app's private preferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		SharedPreferences preferences = context.getSharedPreferences("gcm_registration", Context.MODE_PRIVATE);
		String registrationId = preferences.getString("registration_id", null);
		if (registrationId == null) {
			registrationId = UUID.randomUUID().toString();
			preferences.edit().putString("registration_id", registrationId).commit();
		}
		return registrationId;
	}
}
