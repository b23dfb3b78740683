/*
 * Feeds ZoneStateMonitor Location fixes by hand and checks that its listener hears each zone entry
 * and exit once, in order; zones come from Gson-parsed JSON through updateZones, and isInZone
 * reports the current state.
 */
package com.mellatra.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.google.gson.Gson;
import com.mellatra.android.data.models.Zone;
import com.mellatra.android.data.models.Zones;
import com.mellatra.android.listeners.ZoneStateListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZoneStateMonitorTest {

	/**
	 * Callbacks append "in <point>" or "out <point>", so the last assertion checks the order as
	 * well as the content.
	 */
	private final List<String> told = new ArrayList<>();

	@Test
	public void walkingIntoAndOutOfZonesIsToldOnce() {
		ZoneStateMonitor monitor = new ZoneStateMonitor();
		monitor.startMonitoring(new ZoneStateListener() {
			@Override
			public void onUserInZone(Zone zone) {
				told.add("in " + zone.point);
			}

			@Override
			public void onUserLeftZone(Zone zone) {
				told.add("out " + zone.point);
			}
		});
		// No zones are loaded yet, so this fix tells nothing.
		monitor.onLocationChanged(at(25.1972, 55.2796));
		assertTrue(told.isEmpty());

		// Gson's fromJson parses leniently, accepting these unquoted names and single-quoted
		// strings.
		monitor.updateZones(new Gson().fromJson("{data: {cities: [{city: 'Dubai', zones: ["
				+ "{id: 1, point: 'Dubai Mall', lat: 25.1972, lon: 55.2796, radius: 500},"
				+ "{id: 2, point: 'Mall of the Emirates', lat: 25.1181, lon: 55.2006, radius: 400}]}]}}", Zones.class));
		// A null fix must add no callback.
		monitor.onLocationChanged(null);
		monitor.onLocationChanged(at(25.1972, 55.2796));
		// About 200 m from the centre, still inside 500 m, so no second "in" is told.
		monitor.onLocationChanged(at(25.1990, 55.2800));
		assertTrue(monitor.isInZone());
		// About 600 m from the centre is out of its 500 m.
		monitor.onLocationChanged(at(25.2026, 55.2796));
		assertFalse(monitor.isInZone());
		monitor.onLocationChanged(at(25.1972, 55.2796));
		// Moving straight into another zone tells the exit before the entry.
		monitor.onLocationChanged(at(25.1181, 55.2006));
		assertEquals(List.of("in Dubai Mall", "out Dubai Mall", "in Dubai Mall", "out Dubai Mall",
				"in Mall of the Emirates"), told);
	}

	private static Location at(double lat, double lon) {
		Location location = new Location("network");
		location.setLatitude(lat);
		location.setLongitude(lon);
		return location;
	}
}
