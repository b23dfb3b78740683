package com.mellatra.android.listeners;

/**
 * Tells the caller of a background action whether it succeeded. Called on the UI thread.
 */
public interface AsyncResultListener {
	public void onResult(boolean result);
}
