/*
 * On first launch, this checks that location services and Google Play services are on. It then
 * connects a location client, sets alarms and pulses three loading circles while it registers the
 * device. The client's connection triggers onConnected, which requests location fixes and starts
 * GCM token registration in the background. After at most one retry, the token result feeds a
 * server registration, which waits on the same location field that the location callbacks write.
 * On success the returned ids are stored, the first-time flag is cleared and the tutorial opens.
 * On later launches the screen closes at once and routes by the stored onboarding flags.
 */
package com.mellatra.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.UserDataProvider;
import com.mellatra.android.data.models.UserRegistration;
import com.mellatra.android.exceptions.ConnectivityException;
import com.mellatra.android.exceptions.DataException;
import com.mellatra.android.migrator.Migrator;
import com.mellatra.android.receivers.AlarmReceiver;
import com.mellatra.android.utils.UiUtils;
import com.mellatra.android.utils.Utils;

import java.io.IOException;

public class SplashActivity extends Activity implements
        LocationListener,
        GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener {
    private GoogleCloudMessaging gcm;
    private static String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private Context context;
    private String regId;
    /**
     * Request code shared by the Play services error dialog in checkPlayServices and by the
     * connection resolution in onConnected failure handling.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private LocationClient locationClient;
    /**
     * Written by getLastLocation and onLocationChanged on the main thread, and polled by
     * register's background thread; volatile makes each write visible so that polling loop can
     * end.
     */
    private volatile Location location;
    /**
     * Counts GCM token attempts for this activity instance and is never reset, so once it reaches
     * 2 the server registration goes ahead even without a token.
     */
    private int gcmTryCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_main);
    }


    @Override
    protected void onResume() {

        // The flag defaults to true, so a fresh install takes the registration path; only a
        // successful server registration in register sets it to false.
        boolean isFirstTime = PreferencesProvider.getInstance(this).getBoolean(PreferencesProvider.FIRST_TIME_OPENING,true);
        if (isFirstTime) {

            if(!Utils.isLocationServiceEnabled(this)){

                // With location off, this opens the system location settings instead of
                // registering; returning to this screen runs onResume again and repeats the check.
                startActivity(new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                UiUtils.displayToast(this, getString(R.string.message_enable_location), Toast.LENGTH_SHORT);

            }else if (checkPlayServices()) {

                // Runs on every first-time resume that passes both checks, before the location
                // client connects.
                Migrator.migrateV1toV2(this);
                // One client for the screen. A later resume, e.g. back from a resolution, connects
                // it again only when it is not connected, so one registration flow runs.
                if (locationClient == null) {
                    locationClient = new LocationClient(this,
                            this, this);
                }
                if (!locationClient.isConnected()) {
                    locationClient.connect();
                }
                AlarmReceiver alarmReceiver = new AlarmReceiver();
                alarmReceiver.setAlarms(this);
                playAnimations();
            }
        }else{
            // Finishing before starting the next screen keeps the splash off the back stack, so
            // Back from that screen does not return here.
            finish();
            boolean isTutorialSkipped = PreferencesProvider.getInstance(this).getBoolean(PreferencesProvider.SKIPPED_TUTORIAL,false);
            // SKIPPED_PROFILE defaults to true, so a device with no stored flag is sent to login
            // rather than to brands or main.
            boolean isProfileSkipped = PreferencesProvider.getInstance(this).getBoolean(PreferencesProvider.SKIPPED_PROFILE, true);
            boolean isPickedBrands = PreferencesProvider.getInstance(this).getBoolean(PreferencesProvider.PICKED_BRANDS,false);
            // Checks run in order: tutorial not skipped goes to the tutorial, then a skipped
            // profile goes to login, then picked brands goes to main, else brand picking; e.g.
            // tutorial skipped, profile false, brands false opens UserBrandsActivity.
            if(!isTutorialSkipped){
                startActivity(new Intent(this, TutorialActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }else if (isProfileSkipped){
                startActivity(new Intent(this, LoginActivity.class));
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }else if (isPickedBrands){
                startActivity(new Intent(this, MainActivity.class));
            }else{
                startActivity(new Intent(this, UserBrandsActivity.class));
            }


        }

    super.onResume();

    }


	@SuppressWarnings("unchecked")
	private void registerInBackground() {
        // Incremented before the task starts, so the first call sees 1 and the single retry sees
        // 2, which makes onPostExecute stop retrying.
        gcmTryCount++;
        new AsyncTask<Void,Void,String>(){
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // onConnected assigns gcm before calling this, so the instance is normally
                    // reused here.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // On IOException regId keeps its previous value, null on the first attempt,
                    // and that value is returned.
                    regId = gcm.register(SENDER_ID);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                return regId;
            }

            @Override
            protected void onPostExecute(String msg) {
                // The token is stored even when null or empty, overwriting any earlier value.
                PreferencesProvider.getInstance(SplashActivity.this).putString(PreferencesProvider.PUSH_TOKEN, regId);

                // Retry GCM registration once, then register with or without a push token
                if(regId != null && regId.length()>0 || gcmTryCount >= 2)
                register();
                else
                    registerInBackground();

            }
        }.execute(null, null, null);
	}

    /**
     * Sends the device identifiers, push token and coordinates to the server on a background
     * thread; the result is null if a ConnectivityException or DataException is thrown.
     */
    private void register(){
        new AsyncTask<Void,Integer,UserRegistration>(){


            @Override
            protected UserRegistration doInBackground(Void... params) {
                UserRegistration userRegistration = null;
                // Wait until a location fix is available
                while(location == null){

                }
                try {
                    // The location field is read after the wait loop, so both coordinates come
                    // from the newest fix at that moment.
                    userRegistration = UserDataProvider.register(SplashActivity.this, UserDataProvider.DEV_ID_MELLATRA, UserDataProvider.PLATFORM_ID_ANDROID, Utils.getOS(), Utils.getDeviceUniqueId(SplashActivity.this), regId, Utils.getMCC(SplashActivity.this), Utils.getMNC(SplashActivity.this), Utils.getBluetoothStatus(), location.getLatitude(), location.getLongitude());
                } catch (ConnectivityException e) {
                    e.printStackTrace();
                } catch (DataException e) {
                    e.printStackTrace();
                }

                return userRegistration;
            }

            @Override
            protected void onPostExecute(UserRegistration userRegistration) {
                // Closes the splash on both outcomes; on failure only the toast shows and
                // FIRST_TIME_OPENING stays true, so the next launch repeats the whole flow.
                finish();
                if(userRegistration != null){
                    PreferencesProvider.getInstance(SplashActivity.this).putInt(PreferencesProvider.REG_ID,userRegistration.data.reg_id);
                    PreferencesProvider.getInstance(SplashActivity.this).putInt(PreferencesProvider.COUNTRY_ID, userRegistration.data.country_id);
                    PreferencesProvider.getInstance(SplashActivity.this).putBoolean(PreferencesProvider.FIRST_TIME_OPENING, false);
                    startActivity(new Intent(SplashActivity.this,TutorialActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }else {
                    UiUtils.displayToast(SplashActivity.this, getString(R.string.message_check_internet), Toast.LENGTH_SHORT);
                }
            }

        }.execute();
    }

    /**
     * Returns true only for SUCCESS; for other codes it shows the Play services error dialog when
     * the error is user-recoverable, and returns false either way.
     */
    private boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            return false;
        }
        return true;
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // Launches the Play services resolution UI and returns without finishing, so the
                // splash stays open and a later resume can connect the client again.
                connectionResult.startResolutionForResult(this, PLAY_SERVICES_RESOLUTION_REQUEST);
                return;

            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();

            }
        }
        // With no resolution to try, the splash closes as a failed registration does, and the
        // next launch runs the whole flow again.
        finish();
        UiUtils.displayToast(this, getString(R.string.message_check_internet), Toast.LENGTH_SHORT);
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        if(locationClient != null && locationClient.isConnected()){
            LocationRequest request = LocationRequest.create();
            // Four updates with zero intervals ask for fixes as fast as possible, after which
            // updates stop on their own.
            request.setNumUpdates(4);
            request.setInterval(0);
            request.setFastestInterval(0);
            locationClient.requestLocationUpdates(request, this);
            // A cached last fix, if present, lets register proceed without waiting; if it is null,
            // the next onLocationChanged supplies the value.
            location = locationClient.getLastLocation();
            gcm = GoogleCloudMessaging.getInstance(this);
            registerInBackground();
        }

    }
    @Override
    public void onDisconnected() {

    }
    @Override
    public void onLocationChanged(Location newLocation) {
        // Each fix overwrites the previous one; register uses whichever value is current when its
        // wait ends.
        location = newLocation;

    }
    private void playAnimations(){
        final ImageView circle1 = (ImageView)findViewById(R.id.loading_splash_circle1);
        final ImageView circle2 = (ImageView)findViewById(R.id.loading_splash_circle2);
        final ImageView circle3 = (ImageView)findViewById(R.id.loading_splash_circle3);


        // Each circle fades from 0 to 1 over 450 ms, reverses and repeats forever; starting the
        // second and third at 300 ms and 600 ms makes the pulse travel across the three circles.
        final Animation fadeAnimation1 = new AlphaAnimation(0.0f, 1.0f);
        fadeAnimation1.setDuration(450);
        fadeAnimation1.setRepeatCount(Animation.INFINITE);
        fadeAnimation1.setRepeatMode(Animation.REVERSE);

        final Animation fadeAnimation2 = new AlphaAnimation(0.0f, 1.0f);
        fadeAnimation2.setDuration(450);
        fadeAnimation2.setRepeatCount(Animation.INFINITE);
        fadeAnimation2.setRepeatMode(Animation.REVERSE);


        final Animation fadeAnimation3 = new AlphaAnimation(0.0f, 1.0f);
        fadeAnimation3.setDuration(450);

        fadeAnimation3.setRepeatCount(Animation.INFINITE);
        fadeAnimation3.setRepeatMode(Animation.REVERSE);

        circle1.startAnimation(fadeAnimation1);
        // The Handler is created in onResume on the main thread, so the delayed runnables start
        // the animations on the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                circle2.startAnimation(fadeAnimation2);
            }
        }, 300);


        handler.postDelayed(new Runnable() {
            public void run() {
                circle3.startAnimation(fadeAnimation3);
            }
        }, 600);
    }
    @Override
    protected void onDestroy() {
        // Updates are removed and the client disconnected only if it is still connected; the
        // location callbacks were registered on this activity.
        if(locationClient != null && locationClient.isConnected()) {
            locationClient.removeLocationUpdates(this);
            locationClient.disconnect();
        }
        super.onDestroy();
    }
}
