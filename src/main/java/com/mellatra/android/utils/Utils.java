/*
 * Static, stateless helpers for device and SIM details, Bluetooth and location checks, date and
 * distance text, barcode bitmaps, web, share and email intents, and zone geofences. The two
 * geofence methods each rebuild the same PendingIntent, so removal targets the registration that
 * adding creates.
 */
package com.mellatra.android.utils;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationClient;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.mellatra.android.data.models.Zone;
import com.mellatra.android.data.models.Zones;
import com.mellatra.android.services.GeofenceTransitionIntentService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	public static String getOS() {
		return Build.VERSION.RELEASE;
	}

	public static String getDeviceUniqueId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * Returns the first three characters of the network operator code, so "310260" gives "310". An
	 * absent or unknown SIM, or an empty operator string, gives "".
	 */
	public static String getMCC(Context context) {
		String s = "";
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tel.getSimState() == TelephonyManager.SIM_STATE_ABSENT || tel.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
			return s;
		}
		else {
			String networkOperator = tel.getNetworkOperator();
			if (networkOperator != null && networkOperator.length() > 0)
				s = networkOperator.substring(0, 3);
			return s;
		}
	}

	/**
	 * Returns everything after the first three characters, so "310260" gives "260". It returns ""
	 * in the same cases as getMCC.
	 */
	public static String getMNC(Context context) {
		String s = "";
		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tel.getSimState() == TelephonyManager.SIM_STATE_ABSENT || tel.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN) {
			return s;
		}
		else {
			String networkOperator = tel.getNetworkOperator();
			if (networkOperator != null && networkOperator.length() > 0)
				s = networkOperator.substring(3);
			return s;
		}
	}

	/**
	 * Returns "1" only when a default adapter exists and is enabled. No adapter, a disabled
	 * adapter or any exception gives "0".
	 */
	public static String getBluetoothStatus() {
		String s = "0";
		// status is default 0, in case of error.
		try {
			BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if (bluetoothAdapter == null) {
				// Device does not support Bluetooth
				s = "0";
			}
			else {
				if (bluetoothAdapter.isEnabled()) {
					// Bluetooth is enabled
					s = "1";
				}
				else {
					// Bluetooth is not enabled
					s = "0";
				}
			}
		}
		catch (Exception e) {
			s = "0";
		}
		return s;
	}

	/**
	 * Parses with inputPattern and renders with outputPattern, both in the default locale. Null
	 * input gives "", and text that fails to parse comes back unchanged.
	 */
	public static String formatDate(String inputPattern, String outputPattern, String inputDate) {
		SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
		SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);

		if (inputDate != null) {
			try {
				Date date = inputFormat.parse(inputDate);
				inputDate = outputFormat.format(date);
			}
			catch (ParseException e) {
				e.printStackTrace();
			}
		}
		else
			inputDate = "";
		return inputDate;
	}

	/**
	 * Below 1 km the result is in whole metres, otherwise in kilometres with two decimals: 0.4567
	 * gives "457 m" and 2.5 gives "2.50 km". 0.9996 rounds to "1000 m". The decimal separator
	 * follows the default locale.
	 */
	public static String getTextDistance(double distanceKM) {
		String textDistance = "";
		if (distanceKM < 1) {
			textDistance = String.format(Locale.getDefault(), "%.0f m", 1000 * distanceKM);
		}
		else
			textDistance = String.format(Locale.getDefault(), "%.2f km", distanceKM);

		return textDistance;
	}

	public static boolean isLocationServiceEnabled(Context context) {

		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Only enabled providers are listed, and only the network provider counts, so a device
		// with GPS alone switched on reports false.
		List<String> providers = lm.getProviders(true);
		return providers.contains(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Encodes with a UTF-8 character set into a black-on-white bitmap. It returns null when the
	 * writer throws IllegalArgumentException, and other encoding failures propagate as
	 * WriterException.
	 */
	public static Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height)
			throws WriterException {
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result;
		try {
			result = writer.encode(contents, format, img_width, img_height, hints);
		}
		catch (IllegalArgumentException iae) {
			// Unsupported format
			return null;
		}
		// The matrix may differ from the requested size, so the bitmap takes its dimensions from
		// the result.
		int width = result.getWidth();
		int height = result.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	public static int calculateDistanceInMeters(double latitude, double longitude, double lat, double lon) {
		float[] result = new float[1];
		Location.distanceBetween(latitude, longitude, lat, lon, result);
		// The float distance in metres is cut to an int, so 99.9 m becomes 99.
		return (int) result[0];
	}

	public static void webIntent(Context context, String url) {
		// Only http and https URLs are opened; null or any other scheme does nothing.
		if (url != null && (url.startsWith("https://") || url.startsWith("http://"))) {
			Intent webIntent = new Intent(Intent.ACTION_VIEW);
			webIntent.setData(Uri.parse(url));
			context.startActivity(webIntent);
		}
	}

	public static void shareIntent(Context context, String subject, String body) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		// A null subject or body is left out of the intent entirely.
		if (subject != null)
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (body != null)
			shareIntent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(shareIntent, "Share via:"));
	}

	public static void emailIntent(Context context, String subject, String body, String email) {
		// The address becomes the mailto target, so the chooser offers apps that handle mailto.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
		if (subject != null)
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		if (body != null)
			emailIntent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(emailIntent, "Send email"));
	}

	public static boolean isEmailAddress(String email) {
		String EMAIL_PATTERN = "^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+";
		Pattern pattern = Pattern.compile(EMAIL_PATTERN);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	public static String getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) {
			// A missing own package is rethrown as an unchecked exception.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Clears the geofences registered through the service PendingIntent, then adds one per zone
	 * whose bg_enabled flag is set, keyed by the zone id as a string. Each geofence watches enter,
	 * dwell and exit on a circle of the zone's radius and never expires. When no zone qualifies
	 * the call only clears.
	 */
	@SuppressWarnings("deprecation")
	public static void startMonitoringZones(Context context, LocationClient locationClient, Zones zones) {
		stopMonitoringAllZones(context, locationClient);
		// two minutes of loitering before a dwell transition fires
		int delayBeforeNotifying = 2 * 60 * 1000;
		ArrayList<Geofence> geofences = new ArrayList<Geofence>();
		for (Zones.ZonesData.City city : zones.data.cities) {
			for (Zone zone : city.zones) {
				String id = String.valueOf(zone.id);
				if (zone.bg_enabled) {
					Geofence geofence = new Geofence.Builder().setRequestId(id)
							.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER |
									Geofence.GEOFENCE_TRANSITION_DWELL |
									Geofence.GEOFENCE_TRANSITION_EXIT)
									.setCircularRegion(zone.lat, zone.lon, (float) zone.radius)
									.setExpirationDuration(Geofence.NEVER_EXPIRE)
									.setLoiteringDelay(delayBeforeNotifying)
									.build();
					geofences.add(geofence);
				}
			}
		}
		if (geofences.size() > 0) {
			Intent geofenceServiceIntent = new Intent(context, GeofenceTransitionIntentService.class);
			// Request code 0 and the same service intent make this match the PendingIntent built
			// in stopMonitoringAllZones.
			PendingIntent geoFencePendingIntent = PendingIntent.getService(context, 0, geofenceServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			locationClient.addGeofences(geofences, geoFencePendingIntent, new LocationClient.OnAddGeofencesResultListener() {
				@Override
				public void onAddGeofencesResult(int statusCode, String[] geofenceRequestIds) {
				}
			});
		}
	}

	/**
	 * Removes every geofence tied to the GeofenceTransitionIntentService PendingIntent; both
	 * result callbacks ignore their status.
	 */
	@SuppressWarnings("deprecation")
	private static void stopMonitoringAllZones(Context context, LocationClient locationClient) {
		Intent geofenceServiceIntent = new Intent(context, GeofenceTransitionIntentService.class);
		PendingIntent geoFencePendingIntent = PendingIntent.getService(context, 0, geofenceServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		locationClient.removeGeofences(geoFencePendingIntent, new LocationClient.OnRemoveGeofencesResultListener() {
			@Override
			public void onRemoveGeofencesByPendingIntentResult(int statusCode, PendingIntent pendingIntent) {
			}

			@Override
			public void onRemoveGeofencesByRequestIdsResult(int statusCode, String[] geofenceRequestIds) {
			}
		});
	}

}
