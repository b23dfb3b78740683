package com.mellatra.android.exceptions;

/**
 * Thrown when the server's reply can't be read as the expected model.
 */
public class DataException extends Exception {

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}
}
