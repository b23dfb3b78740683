/*
 * setAlarms schedules an inexact daily broadcast to this receiver. onReceive stops if background
 * location is off in settings. Otherwise it reads the Zones cached by GsonHelper and connects a
 * Play services LocationClient. Once the client connects, it hands the client and zones to
 * Utils.startMonitoringZones and then disconnects. A missing or unreadable cache ends the run
 * before any connection.
 */
package com.mellatra.android.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.gson.JsonSyntaxException;
import com.mellatra.android.data.GsonHelper;
import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.models.Zones;
import com.mellatra.android.utils.Utils;

import java.io.IOException;

/**
 * Once a day, while background location is on, registers the cached zones again as geofences, so
 * zone alerts go on with the app closed.
 */
public class AlarmReceiver extends BroadcastReceiver {

	public void setAlarms(Context context) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Request code 0 and FLAG_UPDATE_CURRENT make every call reuse one PendingIntent, so
		// calling setAlarms again replaces the earlier schedule instead of adding a second.
		PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class),
				PendingIntent.FLAG_UPDATE_CURRENT);
		// ELAPSED_REALTIME does not wake the device, and the first run comes about a day after
		// this call.
		alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime()
				+ AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, alarmIntent);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		if (!PreferencesProvider.getInstance(context).getBoolean(PreferencesProvider.SETTINGS_BG_LOCATION, true))
			return;

		final Zones zones;
		try {
			zones = (Zones) GsonHelper.getCachedObject(context, Zones.class);
		} catch (JsonSyntaxException | IOException e) {
			// No zones were cached yet, so there is nothing to watch.
			e.printStackTrace();
			return;
		}

		final Context appContext = context.getApplicationContext();
		// A one-element array lets the callback, which is built before the client exists, reach
		// the client once it is assigned.
		final LocationClient[] locationClient = new LocationClient[1];
		locationClient[0] = new LocationClient(appContext, new GooglePlayServicesClient.ConnectionCallbacks() {
			@Override
			public void onConnected(Bundle connectionHint) {
				Utils.startMonitoringZones(appContext, locationClient[0], zones);
				locationClient[0].disconnect();
			}

			@Override
			public void onDisconnected() {
			}
		}, new GooglePlayServicesClient.OnConnectionFailedListener() {
			@Override
			public void onConnectionFailed(ConnectionResult connectionResult) {
			}
		});
		locationClient[0].connect();
	}
}
