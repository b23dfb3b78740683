package com.mellatra.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The start, not a test: mvn -q -Pstart [-Dlat=25.2048 -Dlon=55.2708] [-Dcatalogue=stubs/catalogue.json].
 * It starts the stub server and launches the app from SplashActivity as a first launch on a device
 * whose location is on at lat, lon. It follows each activity the app starts, prints what each
 * screen shows and saves a screenshot of it in target/start/. It does the host's part only: it
 * stops at the first screen that waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures())
			System.err.println(failure.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StubServer server = StubServer.start(Uri.parse(app.getString(R.string.server_url)).getPort(),
				Paths.get(System.getProperty("catalogue", "stubs/catalogue.json")));
		try {
			Location location = new Location(LocationManager.NETWORK_PROVIDER);
			location.setLatitude(Double.parseDouble(System.getProperty("lat", "25.2048")));
			location.setLongitude(Double.parseDouble(System.getProperty("lon", "55.2708")));
			location.setTime(System.currentTimeMillis());
			LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
			shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

			Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
			for (int screen = 1;; screen++) {
				Intent next = run(activity);
				show(activity, screen);
				if (next == null) {
					System.out.println("\n" + activity.getClass().getSimpleName() + " waits for the user.");
					return;
				}
				if (next.getComponent() == null) {
					System.out.println("\nThe app opens " + next);
					return;
				}
				activity = Robolectric.buildActivity(
						Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup()
						.get();
			}
		} finally {
			server.stop();
		}
	}

	/** Lets the app work for up to 10 quiet seconds; gives the next activity it starts, if any. */
	private static Intent run(Activity activity) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null)
				return next;
			Thread.sleep(20);
		}
		return null;
	}

	private static void show(Activity activity, int screen) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("\n== " + screen + ". " + name + " ==");
		View decor = activity.getWindow().getDecorView();
		print(decor);

		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/start", String.format("%02d-%s.png", screen, name));
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(screenshot: " + file + ")");
	}

	/** The texts of the views on the screen, in screen order. */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect()))
			return;
		if (view instanceof EditText)
			System.out.println("[" + ((EditText) view).getHint() + ": " + ((EditText) view).getText() + "]");
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		else if (view instanceof ImageView && view.getContentDescription() != null)
			System.out.println("(" + view.getContentDescription() + ")");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
