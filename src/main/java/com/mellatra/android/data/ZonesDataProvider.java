package com.mellatra.android.data;

import android.content.Context;

import com.mellatra.android.data.models.Zones;
import com.mellatra.android.exceptions.ConnectivityException;
import com.mellatra.android.exceptions.DataException;

/**
 * The server's call for the zones of a country, grouped by city.
 */
public class ZonesDataProvider {

	public static Zones getZones(Context context, String uid, String countryId)
			throws ConnectivityException, DataException {
		return ServerRequest.post(context, "getZones", Zones.class, "uid", uid, "country_id", countryId);
	}
}
