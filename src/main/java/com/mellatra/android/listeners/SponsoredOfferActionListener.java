/*
 * Callback for a tap on a sponsored offer, given that offer.
 */
package com.mellatra.android.listeners;

import com.mellatra.android.data.models.SponsoredOffer;

public interface SponsoredOfferActionListener {
	public void onClick(SponsoredOffer sponsoredOffer);
}
