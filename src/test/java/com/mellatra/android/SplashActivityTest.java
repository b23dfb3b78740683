/*
 * Robolectric tests of the launch screen's routing. On a first launch it registers the device,
 * stores the ids and the push token, and opens the tutorial. With the location provider off or the
 * server down, it keeps the first-time flag set so the next launch tries again. Later launches are
 * routed only by stored preference flags, and laterLaunchesRouteByTheStoredFlags adds one flag at
 * a time.
 */
package com.mellatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.mellatra.android.data.PreferencesProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SplashActivityTest extends JobTestBase {

	@Test
	public void firstLaunchRegistersTheDeviceAndOpensTheTutorial() {
		SplashActivity splash = open(SplashActivity.class);

		Intent next = nextStarted(splash);
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
		// The 0 default tells a missing value apart from the stored 1.
		assertEquals(1, prefs().getInt(PreferencesProvider.REG_ID, 0));
		assertEquals(1, prefs().getInt(PreferencesProvider.COUNTRY_ID, 0));
		assertFalse(prefs().getString(PreferencesProvider.PUSH_TOKEN, "").isEmpty());
		assertFalse(prefs().getBoolean(PreferencesProvider.FIRST_TIME_OPENING, true));
		assertTrue(splash.isFinishing());
	}

	/** Resumed again while the first launch runs: one location client, one registration. */
	@Test
	public void aSecondResumeDuringTheFirstLaunchRegistersOnce() {
		List<Runnable> tasks = new ArrayList<>();
		// Queues AsyncTasks so that the second resume happens before any background work has run.
		ShadowPausedAsyncTask.overrideExecutor(tasks::add);
		ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
		splash.pause().resume();
		// Runs the queue one task at a time and idles the main looper after each, so tasks queued
		// by a result also run; the loop ends only when no task is left.
		while (!tasks.isEmpty()) {
			tasks.remove(0).run();
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertEquals(TutorialActivity.class.getName(), nextStarted(splash.get()).getComponent().getClassName());
		// A second started activity would mean the registration ran twice.
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}

	@Test
	public void firstLaunchWithLocationOffOpensLocationSettings() {
		shadowOf(locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		SplashActivity splash = open(SplashActivity.class);

		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(splash).getAction());
		assertEquals(app.getString(R.string.message_enable_location), toast());
		// The flag stays true, so the next launch goes through registration again.
		assertTrue(prefs().getBoolean(PreferencesProvider.FIRST_TIME_OPENING, true));
	}

	@Test
	public void firstLaunchWithTheServerDownKeepsTheFlag() {
		serverDown();
		SplashActivity splash = open(SplashActivity.class);

		// The toast comes from background work, so the test waits for it instead of reading it
		// once.
		waitForToast(app.getString(R.string.message_check_internet));
		assertTrue(prefs().getBoolean(PreferencesProvider.FIRST_TIME_OPENING, true));
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
	}

	/** Tutorial first, then login while the profile is skipped, then main once brands are picked. */
	@Test
	public void laterLaunchesRouteByTheStoredFlags() {
		// Marks the first launch as done, so routing depends only on the stored flags; each later
		// step sets one more flag and reopens the screen, and it relies on the earlier flags
		// staying set.
		prefs().putBoolean(PreferencesProvider.FIRST_TIME_OPENING, false);
		assertEquals(TutorialActivity.class.getName(), routeOf(open(SplashActivity.class)));

		prefs().putBoolean(PreferencesProvider.SKIPPED_TUTORIAL, true);
		assertEquals(LoginActivity.class.getName(), routeOf(open(SplashActivity.class)));

		prefs().putBoolean(PreferencesProvider.SKIPPED_PROFILE, false);
		// Before this line the flag was unset and the route was login, so an unset flag is read as
		// skipped.
		assertEquals(UserBrandsActivity.class.getName(), routeOf(open(SplashActivity.class)));

		prefs().putBoolean(PreferencesProvider.PICKED_BRANDS, true);
		assertEquals(MainActivity.class.getName(), routeOf(open(SplashActivity.class)));
	}

	/**
	 * Checks that the splash finished itself before reading the activity it started; an Intent
	 * without a component would make getComponent return null and throw here.
	 */
	private static String routeOf(SplashActivity splash) {
		assertTrue(splash.isFinishing());
		return nextStarted(splash).getComponent().getClassName();
	}
}
