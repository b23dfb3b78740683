package com.mellatra.android.location;

import android.location.Location;

import com.google.android.gms.location.LocationListener;
import com.mellatra.android.data.models.Zone;
import com.mellatra.android.data.models.Zones;
import com.mellatra.android.listeners.ZoneStateListener;
import com.mellatra.android.utils.Utils;

import java.util.ArrayList;

/**
 * Follows the user's location through the zones and tells its listeners when the user walks into
 * a zone or out of it. A location is in a zone when it lies within the zone's radius, in metres,
 * of its centre.
 */
public class ZoneStateMonitor implements LocationListener {

	private ArrayList<ZoneStateListener> listeners = new ArrayList<ZoneStateListener>();
	private Zones zones;
	private Zone currentZone;

	public void startMonitoring(ZoneStateListener listener) {
		listeners.add(listener);
	}

	public void stopMonitoring(ZoneStateListener listener) {
		listeners.remove(listener);
	}

	public void updateZones(Zones zones) {
		this.zones = zones;
	}

	public boolean isInZone() {
		return currentZone != null;
	}

	/**
	 * A null location, or one before any zones are known, changes nothing.
	 */
	@Override
	public void onLocationChanged(Location location) {
		if (location == null || zones == null || zones.data == null)
			return;

		Zone zone = null;
		for (Zones.ZonesData.City city : zones.data.cities)
			for (Zone z : city.zones)
				if (zone == null && Utils.calculateDistanceInMeters(location.getLatitude(), location.getLongitude(),
						z.lat, z.lon) <= z.radius)
					zone = z;

		Zone left = currentZone;
		if (zone == null ? left == null : left != null && zone.equals(left))
			return;
		currentZone = zone;

		for (ZoneStateListener listener : new ArrayList<ZoneStateListener>(listeners)) {
			if (left != null)
				listener.onUserLeftZone(left);
			if (zone != null)
				listener.onUserInZone(zone);
		}
	}
}
