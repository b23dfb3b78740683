/*
 * Robolectric tests of the settings screen: turning push and background location off through its
 * rows, opening its help links, and closing the screen while the push status request is still
 * pending. Rows are found by the text they show and tapped through clickText, which is static and
 * package-visible, so other tests in this package can use it too.
 */
package com.mellatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellatra.android.data.PreferencesProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivityTest extends JobTestBase {

	@Test
	public void settingsToggleLocallyAndOnTheServerAndOpenHelp() {
		prefs().putInt(PreferencesProvider.UID, 7);
		SettingsActivity settings = open(SettingsActivity.class);
		View push = settings.findViewById(R.id.settings_push);
		View location = settings.findViewById(R.id.settings_location);
		// A new user has push on, on the server.
		waitFor(() -> push.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, location.getVisibility());

		clickText(settings, "Push notifications");
		// Push is switched through a server request, so the test waits for the indicator to change
		// instead of asserting at once.
		waitFor(() -> push.getVisibility() == View.INVISIBLE);
		// Reopening the screen shows whether the off state was kept; the new screen shows a
		// loading dialog until the status arrives, so the test waits for that dialog to close
		// before it checks.
		settings = open(SettingsActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.settings_push).getVisibility());

		clickText(settings, "Deal alerts in the background");
		// The location toggle takes effect with no wait, both on screen and as false in the
		// preferences.
		assertEquals(View.INVISIBLE, settings.findViewById(R.id.settings_location).getVisibility());
		assertFalse(prefs().getBoolean(PreferencesProvider.SETTINGS_BG_LOCATION, true));

		clickText(settings, "FAQ");
		assertEquals(app.getString(R.string.settings_link_faq), nextStarted(settings).getDataString());
		clickText(settings, "Tutorial");
		Intent tutorial = nextStarted(settings);
		assertEquals(TutorialActivity.class.getName(), tutorial.getComponent().getClassName());
		// This extra marks the tutorial as opened from settings; TutorialActivityTest checks that
		// skip then only closes it.
		assertTrue(tutorial.getBooleanExtra("settings", false));
		clickText(settings, "Video");
		assertEquals(Intent.ACTION_VIEW, nextStarted(settings).getAction());
	}

	/** Closed while the push status is on its way: the dialog goes with the screen, and the late answer is harmless. */
	@Test
	public void aRequestThatOutlivesTheScreenLeavesNoDialog() {
		List<Runnable> requests = new ArrayList<>();
		// AsyncTasks are queued instead of run, so the push status request is still pending when
		// the screen is destroyed.
		ShadowPausedAsyncTask.overrideExecutor(requests::add);
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());

		settings.pause().stop().destroy();
		assertFalse(loading.isShowing());
		// Running the queued requests and idling the main looper delivers the late answer after
		// destroy; the dialog must stay hidden even then.
		requests.forEach(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(loading.isShowing());
	}

	/** Clicks the row that shows text, as a user taps it. */
	static void clickText(android.app.Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		// Climbs from the text view to its nearest clickable ancestor, the row that handles the
		// tap. If no view shows the text, find returns null and isClickable throws a
		// NullPointerException.
		while (!view.isClickable())
			view = (View) view.getParent();
		view.performClick();
	}

	/**
	 * Depth-first search in child order; returns the first TextView whose text equals text
	 * exactly, or null, so a text shown twice resolves to the earlier view.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}
}
