/*
 * Holds a status, a message and an OffersData payload of sponsored offers and brands, each brand
 * owning its own Offer list. getOfferCategories builds the category choices from those brands, and
 * filterOffersByCategory returns a new Offers limited to brands of one category.
 */
package com.mellatra.android.data.models;

import java.util.ArrayList;
import java.util.Collections;

public class Offers {
    public int status;
    public String message;
    public OffersData data;

    /**
     * Collects distinct brand categories, sorts them in natural String order, then inserts "All
     * Deals" at index 0 after sorting so it stays first; e.g. Food, Apparel, Food gives All Deals,
     * Apparel, Food. With no data it returns only All Deals.
     */
    public ArrayList<String> getOfferCategories() {
        ArrayList<String> offerCategories = new ArrayList<>();
        if (data != null && data.offerBrands != null) {
            for (OffersData.OfferBrand offerBrand : data.offerBrands) {
                if (!offerCategories.contains(offerBrand.category)) {
                    offerCategories.add(offerBrand.category);
                }
            }
        }
        Collections.sort(offerCategories);
        offerCategories.add(0, "All Deals");
        return offerCategories;
    }

    /**
     * Needs data, its brand list and each brand's category to be non-null; matching is exact and
     * case-sensitive, and the sponsored list and brand objects are shared with this instance, not
     * copied.
     */
    public Offers filterOffersByCategory(String category) {
        Offers filteredOffers = new Offers();
        filteredOffers.message = message;
        filteredOffers.status = status;
        filteredOffers.data = filteredOffers.new OffersData();
        filteredOffers.data.sponsoredOffers = data.sponsoredOffers;
        ArrayList<OffersData.OfferBrand> offerBrands = new ArrayList<>();
        for (OffersData.OfferBrand offerBrand : data.offerBrands) {
            if (offerBrand.category.equals(category)) {
                offerBrands.add(offerBrand);
            }
        }
        filteredOffers.data.offerBrands = offerBrands;
        return filteredOffers;
    }

    public class OffersData {
        public ArrayList<SponsoredOffer> sponsoredOffers;
        public ArrayList<OfferBrand> offerBrands;

        public class OfferBrand {
            public int id;
            public int category_id;
            public String category;
            public String name;
            public String image_logo_url;
            public double distance;
            public ArrayList<Offer> offers;

            /**
             * Brands compare and hash by id only, which is what save and delete rely on to find a
             * stored brand.
             */
            @Override
            public boolean equals(Object o) {
                return id == ((OfferBrand) o).id;
            }

            @Override
            public int hashCode() {
                return id;
            }
        }
    }
}
