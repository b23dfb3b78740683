/*
 * Fills the registration form and presses the action bar's save, checking each local validation
 * toast, then the account the stub server creates and its answer to an e-mail already taken.
 */
package com.mellatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mellatra.android.data.PreferencesProvider;

import org.junit.Test;

public class RegistrationActivityTest extends JobTestBase {

	@Test
	public void saveChecksTheFormThenTheServerCreatesTheAccount() {
		RegistrationActivity registration = open(RegistrationActivity.class);

		// These four fail before any request, so each toast is read at once: an empty e-mail, a
		// nationality not in the list, a birth year of 2990 and an e-mail without a domain ending,
		// in that order.
		save(registration, "Omar Haddad", "", "pass1", "1990/3/7", "Lebanese");
		assertEquals(app.getString(R.string.message_please_fill_all_values), toast());
		save(registration, "Omar Haddad", "omar@example.com", "pass1", "1990/3/7", "Martian");
		assertEquals(app.getString(R.string.message_please_fill_all_values), toast());
		save(registration, "Omar Haddad", "omar@example.com", "pass1", "2990/3/7", "Lebanese");
		assertEquals(app.getString(R.string.registration_correctbd), toast());
		save(registration, "Omar Haddad", "omar@example", "pass1", "1990/3/7", "Lebanese");
		assertEquals(app.getString(R.string.registration_correctemail), toast());
		assertFalse(registration.isFinishing());

		// A valid form finishes with RESULT_OK and hands the e-mail and password back in the
		// "email" and "pass" extras; FNAME keeps the first word of the name.
		save(registration, "Omar Haddad", "omar@example.com", "pass1", "1990/3/7", "Lebanese");
		waitFor(registration::isFinishing);
		Intent result = shadowOf(registration).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(registration).getResultCode());
		assertEquals("omar@example.com", result.getStringExtra("email"));
		assertEquals("pass1", result.getStringExtra("pass"));
		assertEquals("Omar", prefs().getString(PreferencesProvider.FNAME, ""));

		// The same e-mail again is taken: the server's message is shown.
		registration = open(RegistrationActivity.class);
		// The same e-mail again: the server refuses it, its message is shown as a toast and the
		// screen stays open.
		save(registration, "Omar Two", "omar@example.com", "pass2", "1991/1/1", "Syrian");
		waitForToast("This e-mail address is already registered.");
		assertFalse(registration.isFinishing());
	}

	/** The form's fields, then the action bar's save. */
	private static void save(RegistrationActivity registration, String name, String email, String password,
			String birthday, String nationality) {
		((EditText) registration.findViewById(R.id.registration_name)).setText(name);
		((EditText) registration.findViewById(R.id.registration_email)).setText(email);
		((EditText) registration.findViewById(R.id.registration_password)).setText(password);
		((EditText) registration.findViewById(R.id.registration_birthday)).setText(birthday);
		((EditText) registration.findViewById(R.id.registration_nationality)).setText(nationality);
		// The save button lives in the action bar's custom view, not in the activity's layout.
		registration.getSupportActionBar().getCustomView().findViewById(R.id.registration_actionbar_save)
				.performClick();
	}
}
