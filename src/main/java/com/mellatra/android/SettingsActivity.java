/*
 * Settings screen that switches background location and push notifications and opens help content.
 * The location flag is read from preferences at creation and written on every toggle, with no
 * network involved. The push flag is loaded from the server by loadPushSettings and flipped only
 * after the request in updatePushSettings returns a response. Each flag's checkmark image is
 * visible exactly when the flag is true. The public methods taking a View are click handlers, and
 * each sends an analytics event before acting.
 */
package com.mellatra.android;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.UserDataProvider;
import com.mellatra.android.data.models.DefaultResponse;
import com.mellatra.android.data.models.PushStatus;
import com.mellatra.android.exceptions.ConnectivityException;
import com.mellatra.android.exceptions.DataException;
import com.mellatra.android.ui.dialogs.LoadingDialog;
import com.mellatra.android.utils.Utils;

public class SettingsActivity extends ActionBarActivity {

	/**
	 * Each flag mirrors its checkmark's visibility. isPush stays false until the server answers.
	 */
	private boolean isLocation, isPush;

	private ImageView location, push;

	/**
	 * The dialog of the last request. onDestroy dismisses it, so a request that outlives the
	 * screen leaks no window and its own dismiss does nothing.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.settings_main);

		getSupportActionBar().setTitle(getString(R.string.settings_title));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		location = (ImageView) findViewById(R.id.settings_location);
		push = (ImageView) findViewById(R.id.settings_push);

		// Background location counts as enabled when it was never set.
		isLocation = PreferencesProvider.getInstance(this).getBoolean(
				PreferencesProvider.SETTINGS_BG_LOCATION, true);
		location.setVisibility(isLocation ? View.VISIBLE : View.INVISIBLE);
		loadPushSettings();
	}

	private void loadPushSettings() {

		final LoadingDialog dialog = loadingDialog = new LoadingDialog(SettingsActivity.this,
				getString(R.string.settings_gettingsettings), "");
		dialog.show();

		new AsyncTask<Void, Void, PushStatus>() {

			@Override
			protected PushStatus doInBackground(Void... params) {

				// The user id is stored as an int, defaulting to 0, and is sent as a decimal
				// string.
				String uid = PreferencesProvider.getInstance(SettingsActivity.this)
						.getInt(PreferencesProvider.UID, 0) + "";

				try {
					return UserDataProvider.getPushStatus(SettingsActivity.this,
							uid);
				} catch (ConnectivityException e) {
					e.printStackTrace();
				} catch (DataException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(PushStatus result) {

				dialog.dismiss();

				// When the request fails, isPush keeps its value (false on first load), so the
				// checkmark stays hidden.
				if (result != null)
					isPush = result.data.push_status == 1;

				push.setVisibility(isPush ? View.VISIBLE : View.INVISIBLE);
			}

		}.execute();

	}

	private void updatePushSettings() {

		final LoadingDialog dialog = loadingDialog = new LoadingDialog(SettingsActivity.this,
				getString(R.string.settings_updatingsettings), "");
		dialog.show();

		new AsyncTask<Void, Void, DefaultResponse>() {

			@Override
			protected DefaultResponse doInBackground(Void... params) {

				String uid = PreferencesProvider.getInstance(SettingsActivity.this)
						.getInt(PreferencesProvider.UID, 0) + "";

				String status;
				// The request asks for the opposite of the current state: "0" while push is on and
				// "1" while it is off, matching push_status 1 meaning on.
				if (isPush)
					status = "0";
				else
					status = "1";

				try {
					return UserDataProvider.updatePushStatus(SettingsActivity.this,
							uid, status);
				} catch (ConnectivityException e) {
					e.printStackTrace();
				} catch (DataException e) {
					e.printStackTrace();
				}

				return null;
			}

			@Override
			protected void onPostExecute(DefaultResponse result) {

				dialog.dismiss();

				// Any non-null response counts as success and flips the flag. A failed request
				// leaves both the flag and the checkmark unchanged.
				if (result != null)
					isPush = !isPush;

				push.setVisibility(isPush ? View.VISIBLE : View.INVISIBLE);
			}

		}.execute();

	}

	@Override
	protected void onStart() {
		super.onStart();

		// Get an Analytics tracker
		((Mellatra) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();

		((Mellatra) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	@Override
	protected void onDestroy() {
		if (loadingDialog != null)
			loadingDialog.dismiss();
		super.onDestroy();
	}

	/**
	 * Every menu item ends the screen here, not just the home button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// When click on back, finish activity :
		finish();

		return super.onOptionsItemSelected(item);
	}

	public void background(View v) {

		Tracker t = ((Mellatra) getApplication()).getTracker();
		// The event names the state being switched to, because it is built before the flag flips:
		// turning on sends "Background on".
		t.send(new HitBuilders.EventBuilder("Settings", "Background ".concat(isLocation ? "off"
				: "on")).build());

		isLocation = !isLocation;

		location.setVisibility(isLocation ? View.VISIBLE : View.INVISIBLE);

		PreferencesProvider.getInstance(this).putBoolean(
				PreferencesProvider.SETTINGS_BG_LOCATION, isLocation);
	}

	public void push(View v) {

		Tracker t = ((Mellatra) getApplication()).getTracker();
		// The event is sent before the request and uses the current state, so it is recorded even
		// when the update later fails.
		t.send(new HitBuilders.EventBuilder("Settings", "Push ".concat(isPush ? "off" : "on")).build());

		updatePushSettings();

	}

	public void FAQ(View v) {

		Tracker t = ((Mellatra) getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder("Settings", "FAQ").build());

		// The FAQ address comes from a string resource.
		Utils.webIntent(this, getString(R.string.settings_link_faq));
	}

	public void tutorial(View v) {

		Tracker t = ((Mellatra) getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder("Settings", "Tutorial").build());

		Intent tutorial = new Intent(this, TutorialActivity.class);
		// The extra "settings" set to true lets the tutorial screen tell it was opened from here.
		tutorial.putExtra("settings", true);
		startActivity(tutorial);
	}

	public void video(View v) {

		Tracker t = ((Mellatra) getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder("Settings", "Video").build());

		// ACTION_VIEW hands the video address to whichever installed app handles it.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=tIJ8MSBKhTo")));
	}

}
