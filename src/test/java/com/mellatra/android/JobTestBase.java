package com.mellatra.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mellatra.android.data.PreferencesProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import device.DeviceAccount;
import stubserver.StubServer;

/**
 * What every job test needs: the stub server on the app's server address, a device whose
 * location is on at a point of the catalogue, and ways to wait for the app's background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {

	/** Near the Dubai Mall zone of stubs/catalogue.json, but outside it. */
	static final double LAT = 25.2048, LON = 55.2708;

	protected Application app;
	protected StubServer server;

	@Before
	public void startDevice() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = StubServer.start(Uri.parse(app.getString(R.string.server_url)).getPort(),
				Paths.get("stubs/catalogue.json"));
		DeviceAccount.signedIn = null;
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location(LAT, LON));
	}

	@After
	public void stopServer() {
		if (server != null)
			server.stop();
	}

	void serverDown() {
		server.stop();
		server = null;
	}

	LocationManager locationManager() {
		return (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	static Location location(double lat, double lon) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lon);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	PreferencesProvider prefs() {
		return PreferencesProvider.getInstance(app);
	}

	/**
	 * Runs the main thread, letting background tasks answer and the clock go on (layout and
	 * animations need it), until condition holds.
	 */
	static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The text of the app's last toast, or null. */
	static String toast() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.customtoast_text)).getText()
				.toString();
	}

	/** Waits for a toast of the app that says text. */
	static void waitForToast(String text) {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream().anyMatch(
				toast -> text.equals(((TextView) toast.getView().findViewById(R.id.customtoast_text)).getText()
						.toString())));
	}

	static <T extends Activity> T open(Class<T> type) {
		return Robolectric.buildActivity(type).setup().get();
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the next activity that activity starts, and takes it. */
	static Intent nextStarted(Activity activity) {
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}
}
