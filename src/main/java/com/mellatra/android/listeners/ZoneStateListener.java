package com.mellatra.android.listeners;

import com.mellatra.android.data.models.Zone;

/**
 * Told once when the user walks into a zone and once when the user walks out of it.
 */
public interface ZoneStateListener {
	public void onUserInZone(Zone zone);

	public void onUserLeftZone(Zone zone);
}
