package com.mellatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.mellatra.android.data.PreferencesProvider;

import org.junit.Test;

public class SplashActivityTest extends JobTestBase {

	@Test
	public void firstLaunchRegistersTheDeviceAndOpensTheTutorial() {
		SplashActivity splash = open(SplashActivity.class);

		Intent next = nextStarted(splash);
		assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, prefs().getInt(PreferencesProvider.REG_ID, 0));
		assertEquals(1, prefs().getInt(PreferencesProvider.COUNTRY_ID, 0));
		assertFalse(prefs().getBoolean(PreferencesProvider.FIRST_TIME_OPENING, true));
	}
}
