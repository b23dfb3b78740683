/*
 * Holds one sponsored offer's ids, title, link and image link.
 */
package com.mellatra.android.data.models;

public class SponsoredOffer {
    public int id;
    public int brand_id;
    public int offer_id;
    public String title;
    public String url;
    public String image_url;
}
