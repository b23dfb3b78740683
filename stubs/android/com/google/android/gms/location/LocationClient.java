// Stand-in for Google Play services' LocationClient: the device's location and geofencing.
// Locations come from Android's LocationManager (network provider), so the location given to the
// device is the one the app gets. Geofences belong to the device, as Play services keeps them after
// a client disconnects: every location the device gets is checked against their circles, and
// walking into or out of one sends its PendingIntent with the transition and the geofence.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationClient implements GooglePlayServicesClient {

	public interface OnAddGeofencesResultListener {
		public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds);
	}

	public interface OnRemoveGeofencesResultListener {
		public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds);

		public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent);
	}

	private static final int SUCCESS = 0;
	private static final String EXTRA_ERROR = "com.google.android.location.intent.extra.error_code";
	private static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
	private static final String EXTRA_GEOFENCES = "com.google.android.location.intent.extra.geofence_list";

	/** A geofence the device watches, with the PendingIntent it was added for. */
	private static class Watch {
		final PendingIntent pendingIntent;
		final Geofence.Circle geofence;
		boolean inside;

		Watch(PendingIntent pendingIntent, Geofence.Circle geofence) {
			this.pendingIntent = pendingIntent;
			this.geofence = geofence;
		}
	}

	private static Context deviceContext;
	private static final List<Watch> watches = new ArrayList<Watch>();
	private static final android.location.LocationListener geofencing = new android.location.LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			checkGeofences(location);
		}
	};

	private final Context context;
	private final ConnectionCallbacks connectionCallbacks;
	private final Map<LocationListener, android.location.LocationListener> updates = new HashMap<LocationListener, android.location.LocationListener>();
	private boolean connected;
	private boolean connecting;

	public LocationClient(Context context, ConnectionCallbacks connectionCallbacks,
			OnConnectionFailedListener connectionFailedListener) {
		this.context = context.getApplicationContext();
		this.connectionCallbacks = connectionCallbacks;
	}

	/**
	 * Connects on the main thread's next turn, as Play services answers later. A client already
	 * connected or connecting is left as it is.
	 */
	@Override
	public void connect() {
		if (connected || connecting)
			return;
		connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				connecting = false;
				connected = true;
				connectionCallbacks.onConnected(null);
			}
		});
	}

	@Override
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Ends this client's location updates. The geofences stay with the device.
	 */
	@Override
	public void disconnect() {
		for (android.location.LocationListener update : updates.values())
			locationManager(context).removeUpdates(update);
		updates.clear();
		connected = false;
	}

	public Location getLastLocation() {
		return locationManager(context).getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(listener);
		final int[] left = { request.getNumUpdates() };
		android.location.LocationListener update = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
				if (--left[0] == 0)
					removeLocationUpdates(listener);
			}
		};
		updates.put(listener, update);
		locationManager(context).requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, update,
				Looper.getMainLooper());
	}

	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener update = updates.remove(listener);
		if (update != null)
			locationManager(context).removeUpdates(update);
	}

	/**
	 * Adds the geofences for pendingIntent, replacing any with the same request id, and checks
	 * them at once against the last known location.
	 */
	public void addGeofences(List<Geofence> geofences, PendingIntent pendingIntent,
			OnAddGeofencesResultListener listener) {
		if (deviceContext != context) {
			// A new process: the device watches for this app from now on.
			watches.clear();
			deviceContext = context;
			locationManager(context).requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, geofencing,
					Looper.getMainLooper());
		}
		String[] requestIds = new String[geofences.size()];
		for (int i = 0; i < requestIds.length; i++) {
			requestIds[i] = geofences.get(i).getRequestId();
			for (Watch watch : new ArrayList<Watch>(watches))
				if (watch.pendingIntent.equals(pendingIntent) && watch.geofence.requestId.equals(requestIds[i]))
					watches.remove(watch);
			watches.add(new Watch(pendingIntent, (Geofence.Circle) geofences.get(i)));
		}
		listener.onAddGeofencesResult(SUCCESS, requestIds);

		Location last = getLastLocation();
		if (last != null)
			checkGeofences(last);
	}

	public void removeGeofences(PendingIntent pendingIntent, OnRemoveGeofencesResultListener listener) {
		for (Watch watch : new ArrayList<Watch>(watches))
			if (watch.pendingIntent.equals(pendingIntent))
				watches.remove(watch);
		listener.onRemoveGeofencesByPendingIntentResult(SUCCESS, pendingIntent);
	}

	public static boolean hasError(Intent intent) {
		return intent.hasExtra(EXTRA_ERROR);
	}

	/**
	 * -1 when the intent carries no transition.
	 */
	public static int getGeofenceTransition(Intent intent) {
		return intent.getIntExtra(EXTRA_TRANSITION, -1);
	}

	public static List<Geofence> getTriggeringGeofences(Intent intent) {
		List<Geofence> geofences = new ArrayList<Geofence>();
		String[] requestIds = intent.getStringArrayExtra(EXTRA_GEOFENCES);
		if (requestIds != null)
			for (String requestId : requestIds)
				geofences.add(new Geofence.Builder().setRequestId(requestId).build());
		return geofences;
	}

	private static void checkGeofences(Location location) {
		for (Watch watch : new ArrayList<Watch>(watches)) {
			float[] distance = new float[1];
			Location.distanceBetween(location.getLatitude(), location.getLongitude(), watch.geofence.latitude,
					watch.geofence.longitude, distance);
			boolean inside = distance[0] <= watch.geofence.radius;
			if (inside == watch.inside)
				continue;
			watch.inside = inside;

			int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
			if ((watch.geofence.transitionTypes & transition) == 0)
				continue;
			Intent fillIn = new Intent();
			fillIn.putExtra(EXTRA_TRANSITION, transition);
			fillIn.putExtra(EXTRA_GEOFENCES, new String[] { watch.geofence.requestId });
			try {
				watch.pendingIntent.send(deviceContext, 0, fillIn);
			} catch (PendingIntent.CanceledException e) {
				watches.remove(watch);
			}
		}
	}

	private static LocationManager locationManager(Context context) {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
}
