package com.mellatra.android;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mellatra.android.utils.Utils;

import java.util.Calendar;

public class AboutActivity extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about_main);
		
		getSupportActionBar().setTitle(getString(R.string.about_title));
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		TextView version = (TextView) findViewById(R.id.about_version);
		TextView copyright = (TextView) findViewById(R.id.about_copyright);
		
		version.setText("Version "+Utils.getAppVersion(this));
		// The year comes from a Calendar in the device's default zone, read once when the screen
		// is created, so the text follows the device clock at that moment.
		String year = Calendar.getInstance().get(Calendar.YEAR)+"";
		copyright.setText("Copyright \u00A9 "+year+" Example Company.\nAll rights reserved.");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		((Mellatra) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
	    super.onStop();
	    
	    ((Mellatra) getApplication()).getTracker();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Every menu item finishes the activity. With home-as-up enabled in onCreate, the action bar
	 * arrow therefore works like back.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Public with one View parameter, the signature an XML android:onClick handler needs. The
	 * analytics event is sent before the email intent is built, and the same order holds in the
	 * link handlers below.
	 */
	public void feedback(View v) {
		Tracker t = ((Mellatra) getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder()
			.setCategory("About")
			.setAction("Feedback")
			.build());
		
		// The subject and the support address come from string resources; null is passed as the
		// third argument.
		Utils.emailIntent(this, getString(R.string.about_feedback_subject), null, getString(R.string.email_support));
	}
	
	public void website(View v) {
		Tracker t = ((Mellatra) getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder()
			.setCategory("About")
			.setAction("Website")
			.build());
		
		Utils.webIntent(this, getString(R.string.about_link_website));
	}
	
	public void facebook(View v) {
		Tracker t = ((Mellatra) getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder()
			.setCategory("About")
			.setAction("Facebook")
			.build());
		
		Utils.webIntent(this, getString(R.string.about_link_facebook));
	}
	
	public void twitter(View v) {
		Tracker t = ((Mellatra) getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder()
			.setCategory("About")
			.setAction("Twitter")
			.build());
		
		Utils.webIntent(this, getString(R.string.about_link_twitter));
	}
	
	public void google(View v) {
		Tracker t = ((Mellatra) getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder()
			.setCategory("About")
			.setAction("Google")
			.build());
		
		Utils.webIntent(this, getString(R.string.about_link_google));
	}
	
	/**
	 * The action label here is "Insta" rather than the method's name, so analytics groups these
	 * taps under that string.
	 */
	public void instagram(View v) {
		Tracker t = ((Mellatra) getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder()
			.setCategory("About")
			.setAction("Insta")
			.build());
		
		Utils.webIntent(this, getString(R.string.about_link_insta));
	}
	
	public void pinterest(View v) {
		Tracker t = ((Mellatra) getApplication()).getTracker();
		t.send(new HitBuilders.EventBuilder()
			.setCategory("About")
			.setAction("Pinterest")
			.build());
		
		Utils.webIntent(this, getString(R.string.about_link_pinterest));
	}

}
