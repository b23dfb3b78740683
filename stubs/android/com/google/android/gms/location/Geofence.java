// Stand-in for Google Play services' Geofence: a circle around a point, named by a request id.
package com.google.android.gms.location;

public interface Geofence {

	public static final int GEOFENCE_TRANSITION_ENTER = 1;
	public static final int GEOFENCE_TRANSITION_EXIT = 2;
	public static final int GEOFENCE_TRANSITION_DWELL = 4;
	public static final long NEVER_EXPIRE = -1L;

	public String getRequestId();

	public static class Builder {
		private String requestId;
		private int transitionTypes;
		private double latitude;
		private double longitude;
		private float radius;

		public Builder setRequestId(String requestId) {
			this.requestId = requestId;
			return this;
		}

		public Builder setTransitionTypes(int transitionTypes) {
			this.transitionTypes = transitionTypes;
			return this;
		}

		public Builder setCircularRegion(double latitude, double longitude, float radius) {
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
			return this;
		}

		/**
		 * The stand-in's geofences last until they are removed.
		 */
		public Builder setExpirationDuration(long durationMillis) {
			return this;
		}

		/**
		 * The stand-in sends the entering transition and no dwelling one.
		 */
		public Builder setLoiteringDelay(int loiteringDelayMs) {
			return this;
		}

		/**
		 * Checks nothing, where the library's build throws when the request id or region is unset;
		 * here missing fields stay zero or null.
		 */
		public Geofence build() {
			return new Circle(requestId, transitionTypes, latitude, longitude, radius);
		}
	}

	public static class Circle implements Geofence {
		final String requestId;
		final int transitionTypes;
		final double latitude;
		final double longitude;
		final float radius;

		Circle(String requestId, int transitionTypes, double latitude, double longitude, float radius) {
			this.requestId = requestId;
			this.transitionTypes = transitionTypes;
			this.latitude = latitude;
			this.longitude = longitude;
			this.radius = radius;
		}

		@Override
		public String getRequestId() {
			return requestId;
		}
	}
}
