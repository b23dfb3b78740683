/*
 * Carries one offer together with its brand and category details, can be flattened into an Android
 * Parcel, and keeps a locally cached Offers.OffersData collection in step with it. save, delete
 * and isSaved each load that collection through GsonHelper, find the brand by brand_id and the
 * offer by id, the only fields OfferBrand and Offer compare. save and delete write the whole
 * collection back with GsonHelper.storeObject, and save also raises a saved-offers counter in
 * PreferencesProvider. The Parcel constructor and writeToParcel must keep the same field order.
 */
package com.mellatra.android.data.models;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonSyntaxException;
import com.mellatra.android.data.GsonHelper;
import com.mellatra.android.data.PreferencesProvider;

import java.io.IOException;
import java.util.ArrayList;

public class OfferWithBrand implements Parcelable {
    public int id;
    public int offer_id;
    public int brand_id;
    public String category;
    public int category_id;
    public String name;
    public String image_logo_url;
    public int type_id;
    public String type;
    public String title;
    public String detail;
    public String date_start;
    public String date_end;
    public String barcode;
    public boolean is_liked;
    public String available_at;
    public double distance;
    public String image_url;

    /**
     * Adds this offer under its brand in the cached collection and returns true, or returns false
     * when an offer with the same id is already stored under that brand. If reading the cache
     * throws a JSON syntax or IO error, it starts from an empty collection, so the collection
     * written afterwards holds only this brand.
     */
    public boolean save(Context context) {
        boolean saved = false;

        Offers.OffersData offersData;
        try {
            offersData = (Offers.OffersData) GsonHelper.getCachedObject(context, Offers.OffersData.class);
        } catch (JsonSyntaxException e) {
            // OffersData is a non-static inner class of Offers, so it needs an outer instance; the
            // empty list lets the code below add to it.
            offersData = new Offers().new OffersData();
            offersData.offerBrands = new ArrayList<>();
            e.printStackTrace();
        } catch (IOException e) {
            offersData = new Offers().new OffersData();
            offersData.offerBrands = new ArrayList<>();
            e.printStackTrace();
        }

        // Probe brand: contains and indexOf compare only id, so brand_id alone decides whether the
        // brand is already stored.
        Offers.OffersData.OfferBrand offerBrand = offersData.new OfferBrand();
        offerBrand.id = brand_id;
        offerBrand.category_id = category_id;
        offerBrand.category = category;
        offerBrand.name = name;
        offerBrand.image_logo_url = image_logo_url;

        // A new brand takes its category, name and logo from this object; an existing one is
        // swapped for the stored instance, keeping its stored details, so the offer goes into the
        // list that is written back.
        if (!offersData.offerBrands.contains(offerBrand)) {
            offerBrand.offers = new ArrayList<>();
            offersData.offerBrands.add(offerBrand);
        } else {
            offerBrand = offersData.offerBrands.get(offersData.offerBrands.indexOf(offerBrand));
        }
        // The cached copy leaves out is_liked and distance, so those stay at their defaults there.
        Offer offer = new Offer();

        offer.id = id;
        offer.offer_id = offer_id;
        offer.brand_id = brand_id;
        offer.type_id = type_id;
        offer.type = type;
        offer.title = title;
        offer.detail = detail;
        offer.date_start = date_start;
        offer.date_end = date_end;
        offer.barcode = barcode;
        offer.available_at = available_at;
        offer.image_url = image_url;
        // Offer equality is by id, so saving the same offer twice adds nothing, leaves the counter
        // alone and returns false.
        if (!offerBrand.offers.contains(offer)) {
            offerBrand.offers.add(offer);
            try {
                // Counter starts from 0 when unset; e.g. a stored 3 becomes 4. It is raised before
                // the collection is written.
                int savedOffersCount = PreferencesProvider.getInstance(context).getInt(PreferencesProvider.SAVED_OFFERS_COUNT, 0) + 1;
                PreferencesProvider.getInstance(context).putInt(PreferencesProvider.SAVED_OFFERS_COUNT, savedOffersCount);
                GsonHelper.storeObject(context, offersData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            saved = true;
        }
        return saved;
    }

    /**
     * Removes this offer from the cached store. When it is the only offer of its brand, the whole
     * brand entry is dropped. Returns false when the offer is not stored under its brand, or when
     * one of the caught exceptions is thrown.
     */
    public boolean delete(Context context) {
        try {
            Offers.OffersData offersData = (Offers.OffersData) GsonHelper.getCachedObject(context, Offers.OffersData.class);
            // Only id is set because OfferBrand equality looks at nothing else.
            Offers.OffersData.OfferBrand offerBrand = offersData.new OfferBrand();
            offerBrand.id = brand_id;

            int index = offersData.offerBrands.indexOf(offerBrand);
            if (index == -1) {
                return false;
            }
            offerBrand = offersData.offerBrands.get(index);
            if (offerBrand.offers.size() == 1 && offerBrand.offers.get(0).id == id) {
                offersData.offerBrands.remove(offerBrand);
                GsonHelper.storeObject(context, offersData);
                return true;
            }
            Offer offer = new Offer();
            offer.id = id;
            // remove goes through Offer.equals, so this id-only probe removes the stored offer.
            if (!offerBrand.offers.remove(offer)) {
                return false;
            }

            // Unlike save, delete leaves SAVED_OFFERS_COUNT unchanged.
            GsonHelper.storeObject(context, offersData);
            return true;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true when any cached brand, not only the one with brand_id, holds an offer with this
     * id; a missing or empty cache, or a read error, gives false.
     */
    public boolean isSaved(Context context) {
        try {
            Offers.OffersData offersData = (Offers.OffersData) GsonHelper.getCachedObject(context, Offers.OffersData.class);
            if (offersData != null && offersData.offerBrands != null && offersData.offerBrands.size() > 0) {
                Offer offer = new Offer();
                offer.id = id;
                for (Offers.OffersData.OfferBrand offerBrand : offersData.offerBrands) {
                    if (offerBrand.offers != null && offerBrand.offers.size() > 0 && offerBrand.offers.contains(offer))
                        return true;
                }
            }

        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public OfferWithBrand() {
    }

    /**
     * Reads must follow writeToParcel's exact order and types, or later fields receive shifted
     * values.
     */
    public OfferWithBrand(Parcel in) {
        id = in.readInt();
        offer_id = in.readInt();
        brand_id = in.readInt();
        category_id = in.readInt();
        category = in.readString();
        name = in.readString();
        image_logo_url = in.readString();
        type_id = in.readInt();
        type = in.readString();
        title = in.readString();
        detail = in.readString();
        date_start = in.readString();
        date_end = in.readString();
        barcode = in.readString();
        // is_liked travels as a byte, 1 for true and 0 for false.
        is_liked = in.readByte() != 0;
        available_at = in.readString();
        distance = in.readDouble();
        image_url = in.readString();
    }

    /**
     * Required by Parcelable so instances and arrays can be recreated from a Parcel.
     */
    public static final Creator<OfferWithBrand> CREATOR = new Creator<OfferWithBrand>() {
        @Override
        public OfferWithBrand createFromParcel(Parcel source) {
            return new OfferWithBrand(source);
        }

        @Override
        public OfferWithBrand[] newArray(int size) {
            return new OfferWithBrand[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here defines the Parcel layout; a new field must be added at the same spot in
     * the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(offer_id);
        dest.writeInt(brand_id);
        dest.writeInt(category_id);
        dest.writeString(category);
        dest.writeString(name);
        dest.writeString(image_logo_url);
        dest.writeInt(type_id);
        dest.writeString(type);
        dest.writeString(title);
        dest.writeString(detail);
        dest.writeString(date_start);
        dest.writeString(date_end);
        dest.writeString(barcode);
        dest.writeByte((byte) (is_liked ? 1 : 0));
        dest.writeString(available_at);
        dest.writeDouble(distance);
        dest.writeString(image_url);
    }
}
