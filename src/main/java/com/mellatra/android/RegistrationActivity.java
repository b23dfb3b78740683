/*
 * Collects a new account's name, email, password, birthday, nationality and sex, checks them on
 * the main thread, then sends them as a registration request from a background task. onCreate
 * reads the stored registration id, binds the form through initView and puts a custom action bar
 * in place, whose save button runs the checks and calls updateManualProfile while discard just
 * closes the screen. The sex field changes only through the two gender toggles. The birthday text
 * is written by the date picker in year/month/day form, and both the save handler and the picker's
 * own reopening parse it back. On success the screen returns the email and password to its caller
 * with RESULT_OK and stores the first word of the name in preferences.
 */
package com.mellatra.android;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.UserDataProvider;
import com.mellatra.android.data.models.UserProfile;
import com.mellatra.android.exceptions.ConnectivityException;
import com.mellatra.android.exceptions.DataException;
import com.mellatra.android.ui.dialogs.LoadingDialog;
import com.mellatra.android.utils.UiUtils;
import com.mellatra.android.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

public class RegistrationActivity extends ActionBarActivity {

	private EditText nameText, emailText, passwordText, birthdayText;
	private AutoCompleteTextView nationalityText;
	private LinearLayout maleLayout, femaleLayout;
	private ImageView maleImage, femaleImage;
	private TextView male, female;

	/**
	 * Registration id read from preferences at creation, 0 when none is stored; it is sent as a
	 * decimal string with the registration request.
	 */
	private int regId;

	/**
	 * The dialog of the last request. onDestroy dismisses it, so a request that outlives the
	 * screen leaks no window and its own dismiss does nothing.
	 */
	private LoadingDialog loadingDialog;

	/*
	 * sex is either "male" or "female"
	 */
	private String sex = "male";

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.registration_main);

		regId = PreferencesProvider.getInstance(RegistrationActivity.this)
				.getInt(PreferencesProvider.REG_ID, 0);

		initView();

		// The decor view root is passed only so the layout parameters resolve. attachToRoot is
		// false, so the view stays detached until setCustomView places it in the action bar.
		View actionBar = getLayoutInflater().inflate(
				R.layout.registration_actionbar, (ViewGroup) getWindow()
						.getDecorView().getRootView(), false);

		// The action bar shows the custom view with its save and discard buttons
		ActionBar ab = getSupportActionBar();
		ab.setDisplayShowCustomEnabled(true);
		ab.setDisplayShowHomeEnabled(false);
		ab.setDisplayShowTitleEnabled(false);
		ab.setCustomView(actionBar, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));

		LinearLayout saveButton = (LinearLayout) actionBar
				.findViewById(R.id.registration_actionbar_save);

		saveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The nationality must equal an entry of this resource array exactly, since
				// List.contains uses equals. Text typed into the autocomplete field that matches
				// no suggestion is rejected with the same fill-all-values toast as an empty field.
				String[] nationalities = getResources().getStringArray(
						R.array.nationalities_array);

				String name = nameText.getText().toString();
				String email = emailText.getText().toString();
				String password = passwordText.getText().toString();
				String birthday = birthdayText.getText().toString();
				String nationality = nationalityText.getText().toString();

				// Nationality is left out here because the list match below checks it.
				boolean noEmpty = !name.equals("") && !email.equals("")
						&& !password.equals("") && !birthday.equals("");

				if (noEmpty && Arrays.asList(nationalities).contains(nationality)) {

					// This pattern also accepts the unpadded text the date listener writes,
					// because numeric fields of SimpleDateFormat parse any digit count: "1990/3/7"
					// parses to 7 March 1990.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd",
							Locale.getDefault());
					Date birthDate = null;
					try {
						birthDate = sdf.parse(birthday);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// A birthday that fails to parse leaves birthDate null, so it is not treated as
					// future and goes on to the email check.
					boolean futureBirthday = birthDate != null
							&& new Date().before(birthDate);

					// The checks run in order (future birthday, then email format), so each click
					// shows at most one toast, and only input passing both is sent.
					if (futureBirthday) {

						UiUtils.displayToast(RegistrationActivity.this,
								getString(R.string.registration_correctbd),
								Toast.LENGTH_SHORT);

					} else if (!Utils.isEmailAddress(email)) {

						UiUtils.displayToast(RegistrationActivity.this,
								getString(R.string.registration_correctemail),
								Toast.LENGTH_SHORT);

					} else {

						updateManualProfile(name, email, password, sex,
								birthday, nationality);
					}

				} else {

					UiUtils.displayToast(RegistrationActivity.this,
							getString(R.string.message_please_fill_all_values),
							Toast.LENGTH_SHORT);
				}
			}
		});

		LinearLayout discardButton = (LinearLayout) actionBar
				.findViewById(R.id.registration_actionbar_discard);

		discardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// No result is set, so the caller receives the default RESULT_CANCELED.
				finish();
			}
		});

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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// When click on back, finish activity :
		finish();

		return super.onOptionsItemSelected(item);
	}

	private void initView() {

		nameText = (EditText) findViewById(R.id.registration_name);
		emailText = (EditText) findViewById(R.id.registration_email);
		passwordText = (EditText) findViewById(R.id.registration_password);
		birthdayText = (EditText) findViewById(R.id.registration_birthday);
		nationalityText = (AutoCompleteTextView) findViewById(R.id.registration_nationality);
		maleLayout = (LinearLayout) findViewById(R.id.registration_male_layout);
		femaleLayout = (LinearLayout) findViewById(R.id.registration_female_layout);

		maleImage = (ImageView) findViewById(R.id.registration_male_image);
		femaleImage = (ImageView) findViewById(R.id.registration_female_image);

		male = (TextView) findViewById(R.id.registration_male);
		female = (TextView) findViewById(R.id.registration_female);

		// The same array feeds the suggestions and the check on save, so any suggestion picked
		// passes validation.
		String[] nationalities = getResources().getStringArray(
				R.array.nationalities_array);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_dropdown_item_1line, nationalities);
		nationalityText.setAdapter(adapter);

		// Starts as male. Each toggle below acts only when the choice actually changes, so tapping
		// the option already selected leaves icons and colours untouched.
		sex = "male";

		maleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (sex.equals("female")) {

					sex = "male";

					maleImage
							.setImageResource(R.drawable.registration_male_icon_on);
					femaleImage
							.setImageResource(R.drawable.registration_female_icon_off);

					male.setTextColor(getResources().getColor(R.color.orange));
					female.setTextColor(getResources().getColor(
							R.color.gray_txt));
				}

			}
		});

		femaleLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (sex.equals("male")) {

					sex = "female";

					maleImage
							.setImageResource(R.drawable.registration_male_icon_off);
					femaleImage
							.setImageResource(R.drawable.registration_female_icon_on);

					male.setTextColor(getResources().getColor(R.color.gray_txt));
					female.setTextColor(getResources().getColor(R.color.orange));
				}

			}
		});

		// The picker reports months from zero, so one is added before writing: choosing 7 March
		// 1990 arrives as (1990, 2, 7) and is written "1990/3/7".
		OnDateSetListener listener = new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				birthdayText.setText(year + "/" + (monthOfYear + 1) + "/"
						+ dayOfMonth);
			}
		};

		birthdayText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				DatePickerDialog dialog;

				// With an empty field the picker opens at year 1985, month index 1, day 1.
				// Otherwise it reopens at the date already in the field.
				if (birthdayText.getText().toString().equals("")) {

					dialog = new DatePickerDialog(RegistrationActivity.this,
							listener, 1985, 1, 1);

				} else {

					// The field's own text is parsed back: "1990/3/7" splits into 1990, 3 and 7,
					// and the month is lowered to the picker's zero-based 2.
					String[] values = birthdayText.getText().toString()
							.split("/");
					int year = Integer.parseInt(values[0]);
					int month = Integer.parseInt(values[1]) - 1;
					int day = Integer.parseInt(values[2]);

					dialog = new DatePickerDialog(RegistrationActivity.this,
							listener, year, month, day);
				}

				dialog.show();
			}
		});

	}

	private void updateManualProfile(final String name, final String email,
			final String password, final String sex, final String birthday,
			final String nationality) {

		// The dialog is kept in the field so onDestroy can dismiss it, while the task holds its
		// own final reference and dismisses exactly this dialog.
		final LoadingDialog dialog = loadingDialog = new LoadingDialog(
				RegistrationActivity.this, getString(R.string.message_registering),
				getString(R.string.message_wait));
		dialog.show();

		new AsyncTask<Void, Void, UserProfile>() {

			@Override
			protected UserProfile doInBackground(Void... params) {

				// Either exception leaves response null, which onPostExecute reports as an
				// internet problem.
				UserProfile response = null;

				try {
					response = UserDataProvider.updateManualProfile(
							RegistrationActivity.this, regId + "", name, email,
							password, sex, birthday, nationality, "register");

				} catch (ConnectivityException e) {
					e.printStackTrace();
				} catch (DataException e) {
					e.printStackTrace();
				}

				return response;
			}

			@Override
			protected void onPostExecute(UserProfile result) {
				dialog.dismiss();

				// Status 1 completes registration and -1 shows the server's message. Any other
				// status only closes the dialog and shows nothing.
				if (result != null)
					switch (result.status) {
					case 1:

						Intent returnIntent = new Intent();
						// The caller reads the credentials under the keys "email" and "pass".
						returnIntent.putExtra("email", email);
						returnIntent.putExtra("pass", password);

						// Only the first space-separated word of the name is stored: "Ana Lopez"
						// is saved as "Ana".
						PreferencesProvider.getInstance(
								RegistrationActivity.this).putString(
								PreferencesProvider.FNAME,
								name.split(" ")[0]);

						setResult(Activity.RESULT_OK, returnIntent);
						finish();

						break;

					case -1:
						UiUtils.displayToast(RegistrationActivity.this,
								result.message, Toast.LENGTH_SHORT);
						break;

					default:
						break;
					}
				else
					UiUtils.displayToast(RegistrationActivity.this,
							getString(R.string.message_check_internet), Toast.LENGTH_SHORT);
			}
		}.execute();

	}

}
