/*
 * Wraps each offer-related server call as one static method that names the call and passes its
 * fields, as name, value pairs, to ServerRequest.post. That call returns the reply parsed into the
 * given model class, or throws ConnectivityException or DataException. The methods keep no state,
 * cache nothing and may be called in any order. The ACTION constants are values for the action
 * field that offerStats and likeOffer send.
 */
package com.mellatra.android.data;

import android.content.Context;

import com.mellatra.android.data.models.Comments;
import com.mellatra.android.data.models.DefaultResponse;
import com.mellatra.android.data.models.Offers;
import com.mellatra.android.exceptions.ConnectivityException;
import com.mellatra.android.exceptions.DataException;

/**
 * The server's calls for offers, their stats, likes and comments.
 */
public class OffersDataProvider {

	/**
	 * Active: the user picked the zone. Passive: the app was opened from a zone alert.
	 */
	public static final String MODE_ACTIVE = "active";
	public static final String MODE_PASSIVE = "passive";

	/**
	 * Values for the action field of offerStats and likeOffer; the details screen's test counts
	 * the ACTION_SAVE and ACTION_REDEEM hits that arrive through offerStats.
	 */
	public static final String ACTION_DETAIL = "detail";
	public static final String ACTION_SHARE = "share";
	public static final String ACTION_SAVE = "save";
	public static final String ACTION_REDEEM = "redeem";
	public static final String ACTION_LIKE = "like";
	public static final String ACTION_UNLIKE = "unlike";

	/**
	 * lat and lon are doubles that post sends as their String.valueOf text, so 25.2 goes out as
	 * "25.2".
	 */
	public static Offers getOffers(Context context, String uid, double lat, double lon, String appVersion)
			throws ConnectivityException, DataException {
		return ServerRequest.post(context, "getOffers", Offers.class, "uid", uid, "lat", lat, "lon", lon,
				"app_version", appVersion);
	}

	/**
	 * mode takes MODE_ACTIVE or MODE_PASSIVE, as described on those constants.
	 */
	public static Offers getOffersByZone(Context context, String uid, double lat, double lon, String zoneId,
			String mode) throws ConnectivityException, DataException {
		return ServerRequest.post(context, "getOffersByZone", Offers.class, "uid", uid, "lat", lat, "lon", lon,
				"zone_id", zoneId, "mode", mode);
	}

	public static DefaultResponse offerStats(Context context, String uid, String offerId, String action)
			throws ConnectivityException, DataException {
		return ServerRequest.post(context, "offerStats", DefaultResponse.class, "uid", uid, "offer_id", offerId,
				"action", action);
	}

	public static DefaultResponse likeOffer(Context context, String uid, String offerId, String action)
			throws ConnectivityException, DataException {
		return ServerRequest.post(context, "likeOffer", DefaultResponse.class, "uid", uid, "offer_id", offerId,
				"action", action);
	}

	public static Comments getOfferComments(Context context, String uid, String offerId)
			throws ConnectivityException, DataException {
		return ServerRequest.post(context, "getOfferComments", Comments.class, "uid", uid, "offer_id", offerId);
	}

	/**
	 * The reply is read as a Comments model, the same type getOfferComments returns.
	 */
	public static Comments commentOffer(Context context, String uid, String offerId, String comment)
			throws ConnectivityException, DataException {
		return ServerRequest.post(context, "commentOffer", Comments.class, "uid", uid, "offer_id", offerId,
				"comment", comment);
	}
}
