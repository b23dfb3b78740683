/*
 * Robolectric tests of zone alerts. A daily alarm starts zone watching, and a geofence transition
 * into zone 1 posts a notification that opens the main screen for that zone; leaving the zone
 * removes it. With background location off, the alarm starts no service, and a transition already
 * queued posts nothing. Zones are fetched from the test server first and stored with GsonHelper,
 * so the alarm work can find them.
 */
package com.mellatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.mellatra.android.data.GsonHelper;
import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.ZonesDataProvider;
import com.mellatra.android.receivers.AlarmReceiver;
import com.mellatra.android.services.GeofenceTransitionIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class ZoneAlertsTest extends JobTestBase {

	@Test
	public void dailyAlarmWatchesTheZonesAndEnteringOneNotifies() throws Exception {
		GsonHelper.storeObject(app, ZonesDataProvider.getZones(app, "7", "1"));
		// Places the device inside zone 1, so the transition that follows is an entry.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(25.1972, 55.2796));

		new AlarmReceiver().setAlarms(app);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		// Fires the alarm's PendingIntent by hand instead of waiting a day.
		alarm.operation.send();

		// In the Dubai Mall zone: its alert opens the main screen for zone 1.
		Notification notification = handle(nextGeofenceTransition());
		assertNotNull(notification);
		Intent main = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(1, main.getIntExtra("zone_id", 0));

		// Walking out removes it.
		shadowOf(locationManager()).simulateLocation(location(LAT, LON));
		assertNull(handle(nextGeofenceTransition()));
	}

	@Test
	public void backgroundLocationOffPostsNoAlert() throws Exception {
		GsonHelper.storeObject(app, ZonesDataProvider.getZones(app, "7", "1"));
		prefs().putBoolean(PreferencesProvider.SETTINGS_BG_LOCATION, false);
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
		waitFor(() -> true);
		assertNull(shadowOf(app).getNextStartedService());

		// A transition already on its way posts nothing either.
		prefs().putBoolean(PreferencesProvider.SETTINGS_BG_LOCATION, true);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(25.1972, 55.2796));
		new AlarmReceiver().onReceive(app, new Intent(app, AlarmReceiver.class));
		Intent transition = nextGeofenceTransition();
		// The setting is turned off after the transition intent already exists but before the
		// service handles it, so the service itself must check the setting.
		prefs().putBoolean(PreferencesProvider.SETTINGS_BG_LOCATION, false);
		assertNull(handle(transition));
	}

	private Intent nextGeofenceTransition() {
		// The service is started from background work, so this waits until one is queued before
		// taking it.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		Intent intent = shadowOf(app).getNextStartedService();
		assertEquals(GeofenceTransitionIntentService.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Runs the service on the transition; gives zone 1's notification, or null. */
	private Notification handle(Intent transition) {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		GeofenceTransitionIntentService service = Robolectric.buildService(GeofenceTransitionIntentService.class,
				transition).create().startCommand(0, 1).get();
		// It stops itself once its worker thread has handled the intent.
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		// Notification id 1 is where the zone's alert is expected; null means nothing was posted.
		return shadowOf(notifications).getNotification(1);
	}
}
