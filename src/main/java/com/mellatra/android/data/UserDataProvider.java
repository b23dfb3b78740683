/*
 * Wraps the device and user server calls, each as a static method that hands its fields to
 * ServerRequest.post and returns the parsed model. register sends device details and yields a
 * UserRegistration. skipProfile and the three profile updates are keyed by the reg_id field, login
 * by email and password, and the push and brand calls by uid. post sends a null argument as an
 * empty value.
 */
package com.mellatra.android.data;

import android.content.Context;

import com.mellatra.android.data.models.DefaultResponse;
import com.mellatra.android.data.models.PushStatus;
import com.mellatra.android.data.models.UserBrands;
import com.mellatra.android.data.models.UserProfile;
import com.mellatra.android.data.models.UserRegistration;
import com.mellatra.android.exceptions.ConnectivityException;
import com.mellatra.android.exceptions.DataException;

/**
 * The server's calls for the device, the user's profile, push setting and brands.
 */
public class UserDataProvider {

	/**
	 * These are plain strings, so post's String.valueOf sends them exactly as written.
	 */
	public static final String DEV_ID_MELLATRA = "1";
	public static final String PLATFORM_ID_ANDROID = "1";
	/**
	 * Values for the source field that updateProfile and replaceProfile send.
	 */
	public static final String USER_SOURCE_FB = "facebook";
	public static final String USER_SOURCE_GOOGLE = "google";

	/**
	 * mcc, mnc and bluetooth are sent as the strings given, while lat and lon are doubles written
	 * out with String.valueOf.
	 */
	public static UserRegistration register(Context context, String devId, String platformId, String os,
			String deviceId, String pushToken, String mcc, String mnc, String bluetooth, double lat, double lon)
			throws ConnectivityException, DataException {
		return ServerRequest.post(context, "register", UserRegistration.class, "dev_id", devId, "platform_id",
				platformId, "os", os, "device_id", deviceId, "push_token", pushToken, "mcc", mcc, "mnc", mnc,
				"bluetooth", bluetooth, "lat", lat, "lon", lon);
	}

	public static UserProfile skipProfile(Context context, String regId) throws ConnectivityException, DataException {
		return ServerRequest.post(context, "skipProfile", UserProfile.class, "reg_id", regId);
	}

	/**
	 * Sends dob and picture_url. updateManualProfile below puts its birthday argument into the
	 * same dob field and adds password and action.
	 */
	public static UserProfile updateProfile(Context context, String regId, String source, String sourceId,
			String name, String email, String sex, String dob, String nationality, String pictureUrl)
			throws ConnectivityException, DataException {
		return ServerRequest.post(context, "updateProfile", UserProfile.class, "reg_id", regId, "source", source,
				"source_id", sourceId, "name", name, "email", email, "sex", sex, "dob", dob, "nationality",
				nationality, "picture_url", pictureUrl);
	}

	/**
	 * The same fields as updateProfile plus uid, so the server gets both the registration id and a
	 * user id.
	 */
	public static UserProfile replaceProfile(Context context, String regId, String uid, String source,
			String sourceId, String name, String email, String sex, String dob, String nationality, String pictureUrl)
			throws ConnectivityException, DataException {
		return ServerRequest.post(context, "replaceProfile", UserProfile.class, "reg_id", regId, "uid", uid,
				"source", source, "source_id", sourceId, "name", name, "email", email, "sex", sex, "dob", dob,
				"nationality", nationality, "picture_url", pictureUrl);
	}

	public static UserProfile updateManualProfile(Context context, String regId, String name, String email,
			String password, String sex, String birthday, String nationality, String action)
			throws ConnectivityException, DataException {
		return ServerRequest.post(context, "updateManualProfile", UserProfile.class, "reg_id", regId, "name", name,
				"email", email, "password", password, "sex", sex, "dob", birthday, "nationality", nationality,
				"action", action);
	}

	/**
	 * Only email and password are sent; no registration id goes with this call.
	 */
	public static UserProfile login(Context context, String email, String password)
			throws ConnectivityException, DataException {
		return ServerRequest.post(context, "login", UserProfile.class, "email", email, "password", password);
	}

	public static PushStatus getPushStatus(Context context, String uid) throws ConnectivityException, DataException {
		return ServerRequest.post(context, "getPushStatus", PushStatus.class, "uid", uid);
	}

	public static DefaultResponse updatePushStatus(Context context, String uid, String status)
			throws ConnectivityException, DataException {
		return ServerRequest.post(context, "updatePushStatus", DefaultResponse.class, "uid", uid, "status", status);
	}

	public static UserBrands getUserBrands(Context context, String uid) throws ConnectivityException, DataException {
		return ServerRequest.post(context, "getUserBrands", UserBrands.class, "uid", uid);
	}

	/**
	 * followIds and unfollowIds are comma-separated brand ids.
	 */
	public static DefaultResponse updateUserBrands(Context context, String uid, String followIds, String unfollowIds)
			throws ConnectivityException, DataException {
		// post sends a null list as an empty field, so one side can be left out.
		return ServerRequest.post(context, "updateUserBrands", DefaultResponse.class, "uid", uid, "follow_ids",
				followIds, "unfollow_ids", unfollowIds);
	}
}
