// Stand-in for Google Play services' LocationRequest: how many updates a listener gets.
package com.google.android.gms.location;

public class LocationRequest {

	private int numUpdates = Integer.MAX_VALUE;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setNumUpdates(int numUpdates) {
		this.numUpdates = numUpdates;
		return this;
	}

	int getNumUpdates() {
		return numUpdates;
	}

	/**
	 * The stand-in passes on every location the device gets, so intervals change nothing.
	 */
	public LocationRequest setInterval(long millis) {
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}
}
