package com.mellatra.android.exceptions;

/**
 * Thrown when the app's server can't be reached.
 */
public class ConnectivityException extends Exception {

	public ConnectivityException(Throwable cause) {
		super(cause);
	}
}
