/*
 * Checks that migrateV1toV2 moves values from the default SharedPreferences into
 * PreferencesProvider's own store and leaves the default file empty.
 */
package com.mellatra.android.migrator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.PreferenceManager;

import com.mellatra.android.data.PreferencesProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MigratorTest {

	@Test
	public void theFirstVersionsPreferencesMoveIntoTheProvidersFile() {
		Application app = RuntimeEnvironment.getApplication();
		// One boolean, one int and one string, so each type is checked to carry over; commit
		// writes them before the migration runs.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(PreferencesProvider.SKIPPED_TUTORIAL, true)
				.putInt(PreferencesProvider.UID, 42).putString(PreferencesProvider.FNAME, "Jane").commit();

		Migrator.migrateV1toV2(app);
		PreferencesProvider preferences = PreferencesProvider.getInstance(app);
		assertTrue(preferences.getBoolean(PreferencesProvider.SKIPPED_TUTORIAL, false));
		assertEquals(42, preferences.getInt(PreferencesProvider.UID, 0));
		assertEquals("Jane", preferences.getString(PreferencesProvider.FNAME, ""));
		// Emptiness here shows the keys were moved, not copied.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getAll().isEmpty());
	}
}
