/*
 * Checks manual login against an account created on the stub server through UserDataProvider, and
 * that forgot-password opens a mail to support.
 */
package com.mellatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.UserDataProvider;

import org.junit.Test;

public class LoginManualActivityTest extends JobTestBase {

	@Test
	public void onlyTheRightPasswordReturnsTheUid() throws Exception {
		// Registers the account directly through the provider and keeps the uid the server gives
		// it.
		int uid = UserDataProvider.updateManualProfile(app, "1", "Ann Lee", "ann@example.com", "secret", "female",
				"1990/1/1", "Lebanese", "register").data.uid;
		LoginManualActivity manual = open(LoginManualActivity.class);

		// An empty e-mail and one without a domain ending fail at once with the same toast, read
		// with no waiting.
		login(manual, "", "secret");
		assertEquals(app.getString(R.string.message_please_fill_all_values), toast());
		login(manual, "ann@example", "secret");
		assertEquals(app.getString(R.string.message_please_fill_all_values), toast());

		// A wrong password needs the server's answer, so the test waits for the toast and checks
		// the screen stays open.
		login(manual, "ann@example.com", "wrong");
		waitForToast(app.getString(R.string.message_invalid_credentials));
		assertEquals(false, manual.isFinishing());

		login(manual, "ann@example.com", "secret");
		waitFor(manual::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(manual).getResultCode());
		assertEquals(uid, shadowOf(manual).getResultIntent().getIntExtra("uid", 0));
		assertEquals("Ann", prefs().getString(PreferencesProvider.FNAME, ""));
	}

	@Test
	public void forgotPasswordWritesToSupport() {
		LoginManualActivity manual = open(LoginManualActivity.class);
		click(manual, R.id.loginmanual_forgot);

		// The started intent carries the mail intent in EXTRA_INTENT.
		Intent mail = nextStarted(manual).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals(app.getString(R.string.email_support), mail.getData().getSchemeSpecificPart());
		assertEquals(app.getString(R.string.login_manual_forgot_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	/**
	 * Fills both fields and presses login.
	 */
	static void login(LoginManualActivity manual, String email, String password) {
		((EditText) manual.findViewById(R.id.loginmanual_email)).setText(email);
		((EditText) manual.findViewById(R.id.loginmanual_password)).setText(password);
		click(manual, R.id.loginmanual_login);
	}
}
