/*
 * Holds one offer's ids, counters, dates, texts and image link.
 */
package com.mellatra.android.data.models;

public class Offer {
    public int id;
    public int offer_id;
    public int no_likes;
    public int no_comments;
    public boolean is_liked;
    public String date_end;
    public String date_start;
    public String type;
    public String title;
    public String detail;
    public int type_id;
    public String barcode;
    public String available_at;
    public double distance;
    public String image_url;
    public int brand_id;

    /**
     * Equality and hash use id alone, so list contains, indexOf and remove match any Offer probe
     * that has only id set.
     */
    @Override
    public boolean equals(Object o) {
        return id == ((Offer) o).id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
