/*
 * Email and password login screen that LoginActivity starts for a result. A login tap checks the
 * input, calls UserDataProvider.login in an AsyncTask and, on success, returns the user's uid with
 * RESULT_OK as the "uid" extra. Registration runs RegistrationActivity for a result and fills the
 * fields from it. The forgot link opens an email to support.
 */
package com.mellatra.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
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

public class LoginManualActivity extends ActionBarActivity {

   /**
    * This only has to differ from the other request codes of this activity; onActivityResult
    * checks it before reading the registration result.
    */
   private static final int REGISTER_MANUAL_CODE = 999;

   private EditText email_text;
   private EditText pass_text;
   private Button login;
   private Button register;
   /**
    * The dialog of the last request. onDestroy dismisses it, so a request that outlives the
    * screen leaks no window and its own dismiss does nothing.
    */
   private LoadingDialog loadingDialog;

   int regId;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.loginmanual_main);

      regId = PreferencesProvider.getInstance(LoginManualActivity.this).getInt(PreferencesProvider.REG_ID, 0);

      email_text = (EditText) findViewById(R.id.loginmanual_email);
      pass_text = (EditText) findViewById(R.id.loginmanual_password);
      login = (Button) findViewById(R.id.loginmanual_login);
      register = (Button) findViewById(R.id.loginmanual_signup);

      login.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            String email = email_text.getText().toString();
            String password = pass_text.getText().toString();

            // Empty fields or an address that Utils.isEmailAddress rejects show a single toast,
            // and no request is made.
            if (email.equals("") || password.equals("") || !Utils.isEmailAddress(email)) {
               UiUtils.displayToast(LoginManualActivity.this, getString(R.string.message_please_fill_all_values),
                     Toast.LENGTH_SHORT);
            }
            else {
               login(email, password);
            }
         }
      });

      register.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            startActivityForResult(new Intent(LoginManualActivity.this, RegistrationActivity.class), REGISTER_MANUAL_CODE);
         }
      });

      TextView forgot = (TextView) findViewById(R.id.loginmanual_forgot);
      forgot.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            // Hands off to an email app through Utils.emailIntent, with the subject, body and
            // support address taken from resources.
            Utils.emailIntent(LoginManualActivity.this, getString(R.string.login_manual_forgot_subject), getString(R.string.login_manual_forgot_body), getString(R.string.email_support));
         }
      });

      getSupportActionBar().setTitle(getString(R.string.login_manual_title));
      getSupportActionBar().setHomeButtonEnabled(true);
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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
   
   @Override
   protected void onDestroy() {
      if (loadingDialog != null) {
         loadingDialog.dismiss();
      }
      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      // Any menu item, including the home button enabled in onCreate, closes the screen without
      // setting a result.
      finish();

      return super.onOptionsItemSelected(item);
   }
   
   private void login(final String email, final String password) {
      // Stored in loadingDialog so onDestroy can dismiss it, while onPostExecute dismisses its own
      // dialog through the local copy.
      final LoadingDialog dialog = loadingDialog = new LoadingDialog(LoginManualActivity.this, getString(R.string.message_login), getString(R.string.message_wait));
      dialog.show();
      
      new AsyncTask<Void, Void, UserProfile>() {

         @Override
         protected UserProfile doInBackground(Void... params) {
            UserProfile profile = null;

            try {
               // Connectivity and data failures both leave null, which shows a connectivity toast
               // rather than the invalid-credentials one.
               profile = UserDataProvider.login(LoginManualActivity.this, email, password);
            }
            catch (ConnectivityException e) {
               e.printStackTrace();
            }
            catch (DataException e) {
               e.printStackTrace();
            }
            
            return profile;
         }
         
         @Override
         protected void onPostExecute(UserProfile result) {
            dialog.dismiss();
            
            if (result != null) {
               // Only status 1 with the user's data counts as success. Anything else is treated
               // as wrong credentials.
               if (result.status == 1 && result.data != null) {
                  // Clears the skipped flag. LoginActivity.finishLogin reads it together with
                  // PICKED_BRANDS to choose the next screen.
                  PreferencesProvider.getInstance(LoginManualActivity.this).putBoolean(PreferencesProvider.SKIPPED_PROFILE, false);
                  
                  if (result.data != null && result.data.name != null) {
                     // Saves the first word of the name, e.g. "First Last" gives "First".
                     // LoginActivity writes FNAME only when its own name field is set.
                     PreferencesProvider.getInstance(LoginManualActivity.this).putString(PreferencesProvider.FNAME, result.data.name.split(" ")[0]);
                  }
                  
                  finishLogin(result.data.uid);
               }
               else {
                  UiUtils.displayToast(LoginManualActivity.this, getString(R.string.message_invalid_credentials), Toast.LENGTH_SHORT);
               }
            }
            else {
               UiUtils.displayToast(LoginManualActivity.this, getString(R.string.message_check_internet), Toast.LENGTH_SHORT);
            }
         }
      }.execute();
   }
   
   private void finishLogin(int uid) {
      Intent returnIntent = new Intent();
      // LoginActivity reads this key in onActivityResult, with a default of 0.
      returnIntent.putExtra("uid", uid);
      setResult(RESULT_OK, returnIntent);
      
      LoginManualActivity.this.finish();
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      if (requestCode == REGISTER_MANUAL_CODE && resultCode == RESULT_OK && data != null) {
         // Fills both fields from the registration result's "email" and "pass" extras; the user
         // still has to tap login.
         email_text.setText(data.getStringExtra("email"));
         pass_text.setText(data.getStringExtra("pass"));
      }
   }
}
