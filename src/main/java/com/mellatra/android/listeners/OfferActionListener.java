package com.mellatra.android.listeners;

import com.mellatra.android.data.models.Offer;
import com.mellatra.android.data.models.OfferWithBrand;

/**
 * What a user does on an offer page of the feed.
 */
public interface OfferActionListener {
	public void onClick(OfferWithBrand offerWithBrand);

	public void onShare(OfferWithBrand offerWithBrand);

	/**
	 * isLiked is the new state. The listener reports whether the server took it.
	 */
	public void onLike(Offer offer, boolean isLiked, AsyncResultListener listener);

	public void onComment(OfferWithBrand offerWithBrand);
}
