// Stand-in for Google Play services' GooglePlayServicesClient and its callbacks.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * Omits Play services' isConnecting and listener-registration methods.
 */
public interface GooglePlayServicesClient {

	public interface ConnectionCallbacks {
		public void onConnected(Bundle connectionHint);

		public void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}

	public void connect();

	public void disconnect();

	public boolean isConnected();
}
