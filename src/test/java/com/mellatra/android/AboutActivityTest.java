package com.mellatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

import java.util.Calendar;

public class AboutActivityTest extends JobTestBase {

	@Test
	public void aboutShowsTheVersionAndOpensFeedbackAndSocialLinks() {
		AboutActivity about = open(AboutActivity.class);
		assertEquals("Version 1.0", MainActivityTest.text(about, R.id.about_version));
		assertTrue(MainActivityTest.text(about, R.id.about_copyright).contains(
				String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

		SettingsActivityTest.clickText(about, "Send feedback");
		// The started intent is a chooser, so the mail intent is read from its EXTRA_INTENT extra.
		Intent mail = nextStarted(about).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.email_support), mail.getData().getSchemeSpecificPart());
		assertEquals(app.getString(R.string.about_feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));

		String[][] links = { { "Website", app.getString(R.string.about_link_website) },
				{ "Facebook", app.getString(R.string.about_link_facebook) },
				{ "Twitter", app.getString(R.string.about_link_twitter) },
				{ "Google+", app.getString(R.string.about_link_google) },
				{ "Instagram", app.getString(R.string.about_link_insta) },
				{ "Pinterest", app.getString(R.string.about_link_pinterest) } };
		for (String[] link : links) {
			SettingsActivityTest.clickText(about, link[0]);
			assertEquals(link[1], nextStarted(about).getDataString());
		}
	}
}
