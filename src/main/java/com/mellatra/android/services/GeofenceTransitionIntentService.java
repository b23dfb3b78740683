package com.mellatra.android.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.mellatra.android.MainActivity;
import com.mellatra.android.R;
import com.mellatra.android.data.PreferencesProvider;

/**
 * Receives the geofence transitions of the zones that Utils.startMonitoringZones registers. Walking
 * into a zone, while background location is on in settings, posts a notification that opens
 * MainActivity with the zone's id as the "zone_id" extra. Walking out removes it.
 */
public class GeofenceTransitionIntentService extends IntentService {

	public GeofenceTransitionIntentService() {
		super("GeofenceTransitionIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (LocationClient.hasError(intent))
			return;

		int transition = LocationClient.getGeofenceTransition(intent);
		boolean backgroundLocation = PreferencesProvider.getInstance(this).getBoolean(
				PreferencesProvider.SETTINGS_BG_LOCATION, true);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		for (Geofence geofence : LocationClient.getTriggeringGeofences(intent)) {
			// The request id is the zone id, and it also tags the zone's notification.
			int zoneId = Integer.parseInt(geofence.getRequestId());

			if (transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
				notificationManager.cancel(zoneId);
			} else if (backgroundLocation) {
				Intent main = new Intent(this, MainActivity.class);
				main.putExtra("zone_id", zoneId);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, zoneId, main,
						PendingIntent.FLAG_UPDATE_CURRENT);

				Notification notification = new Notification.Builder(this)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(getString(R.string.app_name))
						.setContentText(getString(R.string.zone_notification_text))
						.setContentIntent(pendingIntent)
						.setAutoCancel(true)
						.build();
				notificationManager.notify(zoneId, notification);
			}
		}
	}
}
