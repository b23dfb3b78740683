/*
 * Login screen offering Facebook, Google, manual email login or skipping, each ending in
 * finishLogin, which stores the user id and opens the next screen. The Facebook and Google paths
 * copy the provider's profile into shared fields and then show LoginNationalityDialog.
 * setNationality stores the chosen nationality and calls handleProfile, which sends the fields to
 * the server through updateProfile or replaceProfile depending on the saved SKIPPED_PROFILE flag.
 * The manual path runs LoginManualActivity for a result and takes its uid in onActivityResult,
 * which also forwards Facebook results to the active session and resumes Google sign-in after a
 * resolution screen. Server calls run in AsyncTasks whose onPostExecute either finishes the login
 * or shows a connectivity toast.
 */
package com.mellatra.android;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.OpenRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.UserDataProvider;
import com.mellatra.android.data.models.UserProfile;
import com.mellatra.android.exceptions.ConnectivityException;
import com.mellatra.android.exceptions.DataException;
import com.mellatra.android.ui.dialogs.LoadingDialog;
import com.mellatra.android.ui.dialogs.LoginNationalityDialog;
import com.mellatra.android.utils.UiUtils;
import com.mellatra.android.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class LoginActivity extends Activity implements GoogleApiClient.ConnectionCallbacks,
      GoogleApiClient.OnConnectionFailedListener {

   /**
    * Request code for LoginManualActivity; onActivityResult accepts its result only when it is
    * RESULT_OK and carries data.
    */
   private static final int LOGIN_MANUAL_CODE = 999;
   /**
    * Results arriving with this code are handed to the active Facebook Session, which finishes
    * opening and runs loginFb's status callback.
    */
   private static final int LOGIN_FACEBOOK_CODE = 64206;
   /**
    * Request code for the Google sign-in resolution started in resolveSignInError; its result
    * makes the client connect again.
    */
   private static final int LOGIN_GOOGLE_CODE = 1;

   private ImageView login_fb;
   private ImageView login_google;
   private Button login_manual;
   private TextView login_skip;

   /**
    * Registration id read in onCreate, 0 when none is stored; every server request sends it as a
    * decimal string, e.g. 42 becomes "42".
    */
   private int regId;

   /**
    * Profile fields filled by loginFb or loginGoogle and sent by updateProfile or replaceProfile,
    * while finishLogin also reads name and pictureUrl. On the manual and skip paths they stay null
    * unless an earlier social attempt on this screen set them.
    */
   private String sourceId;
   private String userSourceId;
   private String name;
   private String dob;
   private String email;
   private String sex;
   private String nationality;
   private String pictureUrl;

   private GoogleApiClient mGoogleApiClient;
   /**
    * Last connection failure that has a resolution, kept so resolveSignInError can start it.
    */
   private ConnectionResult mConnectionResult;
   /**
    * True while a resolution screen is showing, so onConnectionFailed ignores further failures and
    * starts only one screen. It is cleared when the result arrives or when starting the screen
    * throws.
    */
   private boolean mIntentInProgress;
   /**
    * The dialog of the last request. onDestroy dismisses it, so a request that outlives the
    * screen leaks no window and its own dismiss does nothing.
    */
   private LoadingDialog loadingDialog;

   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.login_main);

      regId = PreferencesProvider.getInstance(this).getInt(PreferencesProvider.REG_ID, 0);

      initView();

      // The client is built here but not connected. Only the Google button, a resolution result or
      // a suspension calls connect, and a successful connection reaches onConnected and
      // loginGoogle.
      mGoogleApiClient = new GoogleApiClient.Builder(this).addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).addApi(Plus.API, Plus.PlusOptions.builder().build())
            .addScope(Plus.SCOPE_PLUS_PROFILE).build();
   }

   @Override
   protected void onStart() {
      super.onStart();

      ((Mellatra) getApplication()).getTracker();
      GoogleAnalytics.getInstance(this).reportActivityStart(this);
   }

   @Override
   protected void onStop() {
      ((Mellatra) getApplication()).getTracker();
      GoogleAnalytics.getInstance(this).reportActivityStop(this);
      super.onStop();
      // Disconnects when the screen stops. onStart does not reconnect, so Google sign-in restarts
      // only from another tap.
      if (mGoogleApiClient.isConnected()) {
         mGoogleApiClient.disconnect();
      }
   }

   @Override
   protected void onDestroy() {
      if (loadingDialog != null) {
         loadingDialog.dismiss();
      }
      super.onDestroy();
   }

   private void initView() {
      login_fb = (ImageView) findViewById(R.id.login_fb);
      login_google = (ImageView) findViewById(R.id.login_google);
      login_manual = (Button) findViewById(R.id.login_manual);
      login_skip = (TextView) findViewById(R.id.login_skip);

      // Each of the four buttons sends a "Login" analytics event named after its path before
      // starting that path.
      login_fb.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            Tracker t = ((Mellatra) getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder("Login", "Facebook").build());

            loginFb();
         }
      });

      login_google.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            Tracker t = ((Mellatra) getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder("Login", "Google").build());

            // Connecting starts the Google path: a signed-in account reaches onConnected,
            // otherwise onConnectionFailed handles the failure.
            mGoogleApiClient.connect();
         }
      });

      login_manual.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            Tracker t = ((Mellatra) getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder("Login", "Manual").build());

            loginManually();
         }
      });

      login_skip.setOnClickListener(new OnClickListener() {

         @Override
         public void onClick(View v) {
            Tracker t = ((Mellatra) getApplication()).getTracker();
            t.send(new HitBuilders.EventBuilder("Login", "Skip").build());

            skipProfile();
         }
      });
   }

   private void loginFb() {
      // Asks for email and birthday permissions so the /me request below can return those fields.
      // The callback acts only once the session is open; any other state or exception is ignored.
      openActiveFacebookSession(LoginActivity.this, true, Arrays.asList("email", "user_birthday"),
            new StatusCallback() {

               @Override
               public void call(final Session session, SessionState state, Exception exception) {
                  if (session.isOpened()) {
                     // make request to the /me API
                     Bundle params = new Bundle();
                     // Limits /me to the fields read below. Any of them missing from the response
                     // is stored as an empty string.
                     params.putString("fields", "picture,gender,birthday,email,name");

                     Request request = Request.newGraphPathRequest(session, "/me", new Request.Callback() {

                        @Override
                        public void onCompleted(Response response) {
                           GraphObject graphObject = response.getGraphObject();
                           // A failed request carries no graph object. Like a failed session, it
                           // is ignored.
                           if (graphObject == null) {
                              return;
                           }

                           userSourceId = UserDataProvider.USER_SOURCE_FB;

                           if (graphObject.getProperty("id") != null) {
                              sourceId = graphObject.getProperty("id").toString();
                           }
                           else {
                              sourceId = "";
                           }

                           if (graphObject.getProperty("name") != null) {
                              name = graphObject.getProperty("name").toString();
                           }
                           else {
                              name = "";
                           }

                           if (graphObject.getProperty("birthday") != null) {
                              dob = graphObject.getProperty("birthday").toString();
                              // Converts the birthday between the two patterns passed to
                              // Utils.formatDate; without a birthday this is skipped and dob stays
                              // empty.
                              dob = Utils.formatDate("MM/dd/yyyy", "yyyy-MM-dd", dob);
                           }
                           else {
                              dob = "";
                           }

                           if (graphObject.getProperty("email") != null) {
                              email = graphObject.getProperty("email").toString();
                           }
                           else {
                              email = "";
                           }

                           if (graphObject.getProperty("gender") != null) {
                              sex = graphObject.getProperty("gender").toString();
                           }
                           else {
                              sex = "";
                           }

                           // The picture address is built from sourceId, so a response without an
                           // id gives an address with an empty id segment.
                           pictureUrl = "http://graph.facebook.com/" + sourceId + "/" + "picture?type=large";

                           // The profile is not sent yet; that waits until setNationality is
                           // called with the choice.
                           getNationality();
                        }
                     });
                     request.setParameters(params);
                     request.executeAsync();
                  }
               }
            });
   }

   private void loginGoogle() {
      try {
         // With no current person nothing happens: no fields change and the client stays
         // connected.
         if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
            Person user = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);

            userSourceId = UserDataProvider.USER_SOURCE_GOOGLE;
            sourceId = user.getId();
            name = user.getDisplayName();

            dob = user.getBirthday();
            // The email is the connected account's name, not a field of the Person.
            email = Plus.AccountApi.getAccountName(mGoogleApiClient);
            // Gender 0 gives "male"; any other value gives "female".
            sex = user.getGender() == 0 ? "male" : "female";
            // drop the trailing size parameter to get the full-size image
            pictureUrl = user.getImage().getUrl().substring(0, user.getImage().getUrl().length() - 6);

            getNationality();
         }
      }
      catch (Exception e) {
         // Any exception here is logged and the login stops without feedback. The client is
         // disconnected, so the next Google tap connects and tries again.
         e.printStackTrace();
         mGoogleApiClient.disconnect();
      }
   }

   private void loginManually() {
      // The uid from LoginManualActivity comes back through onActivityResult.
      startActivityForResult(new Intent(this, LoginManualActivity.class), LOGIN_MANUAL_CODE);
   }

   private void skipProfile() {
      // Disabled so repeated taps cannot start several skip requests. onPostExecute enables it
      // again when the request ends.
      login_skip.setEnabled(false);

      final int uid = PreferencesProvider.getInstance(LoginActivity.this).getInt(PreferencesProvider.UID, 0);

      // A uid of 0 means no user is stored yet, so the server is asked for a skipped profile; any
      // stored uid finishes without a request.
      if (uid == 0) {
         new AsyncTask<Void, Void, UserProfile>() {

            @Override
            protected UserProfile doInBackground(Void... params) {
               UserProfile profile = null;

               try {
                  // Connectivity and data failures both leave null, which onPostExecute reports as
                  // a connectivity toast.
                  profile = UserDataProvider.skipProfile(LoginActivity.this, regId + "");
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
               login_skip.setEnabled(true);

               if (result != null) {
                  // finishLogin runs before the skipped flag is set, so it picks the next screen
                  // from the flag's earlier value.
                  finishLogin(result.data.uid);

                  PreferencesProvider.getInstance(LoginActivity.this).putBoolean(PreferencesProvider.SKIPPED_PROFILE,
                        true);
               }
               else {
                  UiUtils.displayToast(LoginActivity.this, getString(R.string.message_check_internet),
                        Toast.LENGTH_SHORT);
               }
            }
         }.execute();
      }
      else {
         finishLogin(uid);
      }
   }

   private void handleProfile() {
      // When the flag is true, replaceProfile sends the stored uid along with the social profile.
      // Otherwise updateProfile sends the profile without a uid.
      boolean skippedProfile = PreferencesProvider.getInstance(LoginActivity.this).getBoolean(
            PreferencesProvider.SKIPPED_PROFILE, false);

      if (!skippedProfile) {
         updateProfile();
      }
      else {
         // Reads 0 if no uid is stored, which replaceProfile then sends as "0".
         int uid = PreferencesProvider.getInstance(LoginActivity.this).getInt(PreferencesProvider.UID, 0);

         replaceProfile(uid);
      }
   }

   private void updateProfile() {
      // Stored in loadingDialog so onDestroy can dismiss it. The local copy lets onPostExecute
      // dismiss this request's dialog even if a later request has replaced the field.
      final LoadingDialog dialog = loadingDialog = new LoadingDialog(LoginActivity.this, getString(R.string.message_login),
            getString(R.string.message_wait));
      dialog.show();

      new AsyncTask<Void, Void, UserProfile>() {

         @Override
         protected UserProfile doInBackground(Void... params) {
            UserProfile profile = null;

            try {
               // Sends every field collected by the social login; as in skipProfile, any failure
               // becomes null.
               profile = UserDataProvider.updateProfile(LoginActivity.this, regId + "", userSourceId, sourceId, name,
                     email, sex, dob, nationality, pictureUrl);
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
               // Clears the skipped flag before finishLogin reads it. With the flag false,
               // finishLogin opens UserBrandsActivity.
               PreferencesProvider.getInstance(LoginActivity.this).putBoolean(PreferencesProvider.SKIPPED_PROFILE,
                     false);

               finishLogin(result.data.uid);
            }
            else {
               UiUtils.displayToast(LoginActivity.this, getString(R.string.message_check_internet),
                     Toast.LENGTH_SHORT);
            }
         }
      }.execute();
   }

   private void replaceProfile(final int uid) {
      // Dialog handling is the same as in updateProfile.
      final LoadingDialog dialog = loadingDialog = new LoadingDialog(LoginActivity.this, getString(R.string.message_login),
            getString(R.string.message_wait));
      dialog.show();

      new AsyncTask<Void, Void, UserProfile>() {

         @Override
         protected UserProfile doInBackground(Void... params) {
            UserProfile profile = null;

            try {
               // Unlike updateProfile, this also sends the stored uid, as a string, along with the
               // profile fields.
               profile = UserDataProvider.replaceProfile(LoginActivity.this, regId + "", uid + "", userSourceId,
                     sourceId, name, email, sex, dob, nationality, pictureUrl);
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
               PreferencesProvider.getInstance(LoginActivity.this).putBoolean(PreferencesProvider.SKIPPED_PROFILE,
                     false);

               finishLogin(result.data.uid);
            }
            else {
               UiUtils.displayToast(LoginActivity.this, getString(R.string.message_check_internet),
                     Toast.LENGTH_SHORT);
            }
         }
      }.execute();
   }

   private void finishLogin(int uid) {
      // finish only schedules the screen's end, so the preference writes and startActivity below
      // still run in this call.
      LoginActivity.this.finish();

      PreferencesProvider.getInstance(LoginActivity.this).putInt(PreferencesProvider.UID, uid);

      if (name != null) {
         // Stores the first word of the name, e.g. "First Middle Last" gives "First", and an empty
         // name stores "". A null name leaves any FNAME already stored.
         PreferencesProvider.getInstance(LoginActivity.this).putString(PreferencesProvider.FNAME,
               name.split(" ")[0]);
      }

      if (pictureUrl != null) {
         PreferencesProvider.getInstance(LoginActivity.this).putString(PreferencesProvider.PROFILE_PIC_URL, pictureUrl);
      }

      boolean skippedProfile = PreferencesProvider.getInstance(this).getBoolean(PreferencesProvider.SKIPPED_PROFILE,
            false);

      boolean pickedBrands = PreferencesProvider.getInstance(this).getBoolean(PreferencesProvider.PICKED_BRANDS, false);

      // MainActivity opens only when the profile was skipped and brands were already picked; every
      // other case opens UserBrandsActivity.
      if (skippedProfile && pickedBrands) {
         startActivity(new Intent(LoginActivity.this, MainActivity.class));
      }
      else {
         startActivity(new Intent(LoginActivity.this, UserBrandsActivity.class));
      }
   }

   private void getNationality() {
      // The dialog is not kept; the flow continues when setNationality is called.
      LoginNationalityDialog dialog = new LoginNationalityDialog(LoginActivity.this);
      dialog.show();
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // A cancelled or dataless manual login is ignored and this screen stays open. A result
      // without the uid extra finishes with uid 0.
      if (requestCode == LOGIN_MANUAL_CODE && resultCode == RESULT_OK && data != null) {
         int uid = data.getIntExtra("uid", 0);
         finishLogin(uid);
      }
      else if (requestCode == LOGIN_FACEBOOK_CODE) {
         if (Session.getActiveSession() != null) {
            // Lets the session process the login result, which then drives loginFb's status
            // callback.
            Session.getActiveSession().onActivityResult(LoginActivity.this, requestCode, resultCode, data);
         }
      }
      else if (requestCode == LOGIN_GOOGLE_CODE) {
         // The resolution screen has closed, so a new failure may start another. The client
         // reconnects unless a connect is already under way.
         mIntentInProgress = false;

         if (!mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
         }
      }
   }

   /**
    * Stores the nationality and sends the profile. The other fields must already be filled by
    * loginFb or loginGoogle, because handleProfile sends them as they are.
    */
   public void setNationality(String nationality) {
      this.nationality = nationality;

      handleProfile();
   }

   /**
    * Builds a fresh session and makes it the active one, so onActivityResult can hand Facebook
    * results to it. The session opens only when a cached token was loaded or login UI is allowed;
    * otherwise the method returns null. loginFb passes true, so the session always opens and
    * loginFb ignores the return value.
    */
   private static Session openActiveFacebookSession(Activity activity, boolean allowLoginUI,
         List<String> permissions, StatusCallback callback) {

      OpenRequest openRequest = new Session.OpenRequest(activity).setPermissions(permissions).setCallback(callback);
      Session newSession = new Session.Builder(activity).build();

      if (SessionState.CREATED_TOKEN_LOADED.equals(newSession.getState()) || allowLoginUI) {
         Session.setActiveSession(newSession);
         newSession.openForRead(openRequest);
         return newSession;
      }
      return null;
   }

   // google plus
   private void resolveSignInError() {
      // Nothing happens unless a stored result with a resolution exists.
      if (mConnectionResult != null && mConnectionResult.hasResolution()) {
         try {
            mIntentInProgress = true;
            mConnectionResult.startResolutionForResult(LoginActivity.this, LOGIN_GOOGLE_CODE);
         }
         catch (SendIntentException e) {
            // If the resolution intent cannot be sent, the flag is cleared and a new connect lets
            // onConnectionFailed try again.
            mIntentInProgress = false;
            mGoogleApiClient.connect();
         }
      }
   }

   @Override
   public void onConnectionFailed(ConnectionResult result) {
      // Without a resolution, Google Play services' error dialog is shown and the sign-in stops.
      if (!result.hasResolution()) {
         GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), LoginActivity.this, 0).show();
         return;
      }

      if (!mIntentInProgress) {
         mConnectionResult = result;

         resolveSignInError();
      }
   }

   @Override
   public void onConnected(Bundle connectionHint) {
      // A successful connection, after a tap or a resolution, reads the profile.
      loginGoogle();
   }

   @Override
   public void onConnectionSuspended(int cause) {
      // Reconnects at once. The new connection reaches onConnected and runs loginGoogle again.
      mGoogleApiClient.connect();
   }
}
