/*
 * Drives the login screen through skipping, the Facebook and Google buttons and manual login, and
 * checks what each leaves in preferences and which screen it starts next. Each test runs against
 * the stub server and sets DeviceAccount.signedIn before pressing a social button, so the account
 * the button gets is under the test's control. Nationality is typed into the dialog the social
 * logins open.
 */
package com.mellatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.AutoCompleteTextView;

import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.ui.dialogs.LoginNationalityDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import device.DeviceAccount;

public class LoginActivityTest extends JobTestBase {

	/**
	 * Every test starts with a stored REG_ID of 1.
	 */
	@Before
	public void registeredDevice() {
		prefs().putInt(PreferencesProvider.REG_ID, 1);
	}

	@Test
	public void skipGetsAUidFromTheServerOrKeepsTheStoredOne() {
		// With PICKED_BRANDS unset, skipping gets a nonzero uid from the server, marks the profile
		// as skipped and goes to brand picking.
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.login_skip);

		assertEquals(UserBrandsActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		int uid = prefs().getInt(PreferencesProvider.UID, 0);
		assertNotEquals(0, uid);
		assertTrue(prefs().getBoolean(PreferencesProvider.SKIPPED_PROFILE, false));

		// Later, with brands picked, skipping reuses the uid and goes to the main screen.
		prefs().putBoolean(PreferencesProvider.PICKED_BRANDS, true);
		// The server is stopped so that the second skip can only pass by reusing the stored uid;
		// the last assertion checks it is unchanged.
		serverDown();
		login = open(LoginActivity.class);
		click(login, R.id.login_skip);
		assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertEquals(uid, prefs().getInt(PreferencesProvider.UID, 0));
	}

	@Test
	public void facebookLoginAsksTheNationalityAndSendsTheProfile() {
		DeviceAccount account = new DeviceAccount("fb-1", "Jane Doe", "jane@example.com", "1990-07-04", "female",
				null);
		DeviceAccount.signedIn = account;
		LoginActivity login = open(LoginActivity.class);
		// The session opens, but the profile request fails: the account is gone when it answers.
		click(login, R.id.login_fb);
		// Queued on the main looper behind what the click posted; idle() then runs both, and the
		// test expects no nationality dialog to have appeared.
		new Handler(Looper.getMainLooper()).post(() -> DeviceAccount.signedIn = null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog() instanceof LoginNationalityDialog);

		DeviceAccount.signedIn = account;
		click(login, R.id.login_fb);

		Dialog dialog = nationalityDialog();
		// A name outside the list gets the choose-from-list toast and leaves the dialog open; a
		// listed name goes on to the profile request.
		chooseNationality(dialog, "Martian");
		assertEquals(app.getString(R.string.message_please_choose_from_list), toast());
		assertTrue(dialog.isShowing());

		chooseNationality(dialog, "Lebanese");
		assertEquals(UserBrandsActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		assertNotEquals(0, prefs().getInt(PreferencesProvider.UID, 0));
		// FNAME keeps only the first word of the account's name, and the stored picture URL is
		// built from the account id.
		assertEquals("Jane", prefs().getString(PreferencesProvider.FNAME, ""));
		assertEquals("http://graph.facebook.com/fb-1/picture?type=large",
				prefs().getString(PreferencesProvider.PROFILE_PIC_URL, ""));
		// The default of true means the flag must be stored as false, not merely absent.
		assertEquals(false, prefs().getBoolean(PreferencesProvider.SKIPPED_PROFILE, true));
	}

	/** A user who skipped before keeps the uid: the server gives it the Google profile. */
	@Test
	public void googleLoginReplacesTheSkippedProfile() {
		// A user who skipped before, with uid 41.
		prefs().putBoolean(PreferencesProvider.SKIPPED_PROFILE, true);
		prefs().putInt(PreferencesProvider.UID, 41);
		LoginActivity login = open(LoginActivity.class);
		// With no account signed in, the button ends in an AlertDialog rather than the nationality
		// dialog.
		click(login, R.id.login_google);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

		DeviceAccount.signedIn = new DeviceAccount("g-1", "Sam Roe", "sam@example.com", "1985-02-01", "male",
				"http://127.0.0.1:18734/images/sam.png");
		click(login, R.id.login_google);
		chooseNationality(nationalityDialog(), "Emirati");

		assertEquals(UserBrandsActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		// The uid stays 41 instead of being replaced by a new one.
		assertEquals(41, prefs().getInt(PreferencesProvider.UID, 0));
		assertEquals("Sam", prefs().getString(PreferencesProvider.FNAME, ""));
		assertEquals("http://127.0.0.1:18734/images/sam.png", prefs().getString(PreferencesProvider.PROFILE_PIC_URL, ""));
	}

	/** The manual login's uid, handed back to this screen, ends the login. */
	@Test
	public void manualLoginResultFinishesTheLogin() {
		LoginActivity login = open(LoginActivity.class);
		click(login, R.id.login_manual);
		Intent manual = nextStarted(login);
		assertEquals(LoginManualActivity.class.getName(), manual.getComponent().getClassName());

		// Hands the manual screen's result back as if it had returned, with 12 in the "uid" extra.
		shadowOf(login).receiveResult(manual, Activity.RESULT_OK, new Intent().putExtra("uid", 12));
		assertEquals(12, prefs().getInt(PreferencesProvider.UID, 0));
		assertEquals(UserBrandsActivity.class.getName(), nextStarted(login).getComponent().getClassName());
	}

	/**
	 * The dialog shows only after background work, so this waits for it before taking the latest
	 * dialog.
	 */
	private static Dialog nationalityDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginNationalityDialog);
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Types the text without picking a suggestion, then presses submit.
	 */
	private static void chooseNationality(Dialog dialog, String nationality) {
		((AutoCompleteTextView) dialog.findViewById(R.id.login_nationality_nationality)).setText(nationality);
		dialog.findViewById(R.id.login_nationality_submit).performClick();
	}
}
