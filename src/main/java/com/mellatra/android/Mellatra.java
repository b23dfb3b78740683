package com.mellatra.android;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's Application: it holds the analytics trackers and sets up the image loader once.
 */
public class Mellatra extends Application {

	private Tracker tracker;
	private Tracker gtmTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	public synchronized Tracker getTracker() {
		if (tracker == null)
			tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.analytics_tracking_id));
		return tracker;
	}

	/**
	 * The tracker for the e-commerce hits that Tag Manager also receives.
	 */
	public synchronized Tracker getGTMTracker() {
		if (gtmTracker == null)
			gtmTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.gtm_tracking_id));
		return gtmTracker;
	}
}
