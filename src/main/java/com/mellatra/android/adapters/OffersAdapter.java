/*
 * Builds the swipeable pages for one brand's offers, one inflated page per Offer in
 * offerBrand.offers, and routes taps to an OfferActionListener. instantiateItem fills each page
 * from the Offer and its brand. It sends an ecommerce impression both to the Tag Manager data
 * layer and through the application's Tracker, and wires the page, image, like, comment and share
 * areas. A like changes the shared Offer in place and is reverted if the listener reports failure.
 * The other actions hand the listener a freshly built OfferWithBrand that merges offer and brand
 * fields, and pages are keyed by their own View, which destroyItem removes again.
 */
package com.mellatra.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.mellatra.android.Mellatra;
import com.mellatra.android.R;
import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.models.Offer;
import com.mellatra.android.data.models.OfferWithBrand;
import com.mellatra.android.data.models.Offers;
import com.mellatra.android.listeners.AsyncResultListener;
import com.mellatra.android.listeners.OfferActionListener;
import com.mellatra.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

public class OffersAdapter extends PagerAdapter {

    private Context context;
    /**
     * Supplies the page list (offers) and the brand fields copied into every analytics payload and
     * every OfferWithBrand.
     */
    private Offers.OffersData.OfferBrand offerBrand;
    private ImageLoader imageLoader;
    /**
     * Receives every user action on a page; the only handling done here is the optimistic like
     * toggle and the analytics hits.
     */
    private OfferActionListener offerActionListener;

    /**
     * context must be an Activity whose application is Mellatra, because the analytics code casts
     * it both ways. offerBrand.offers must be non-null.
     */
    public OffersAdapter(Context context,
                         Offers.OffersData.OfferBrand offerBrand,
                         OfferActionListener offerActionListener) {
        this.context = context;
        this.offerBrand = offerBrand;
        this.offerActionListener = offerActionListener;

        // ImageLoader.getInstance returns the library's process-wide loader, which has to be
        // initialised before the first displayImage call runs.
        this.imageLoader = ImageLoader.getInstance();
    }

    /**
     * With two or more offers each page takes 95% of the pager's width, so the edge of the next
     * page stays visible; a single offer fills the whole width.
     */
    @Override
    public float getPageWidth(int position) {
        return ((offerBrand.offers.size() > 1) ? 0.95f : 1.0f);
    }

    /**
     * An empty offers list gives a pager with no pages.
     */
    @Override
    public int getCount() {
        return offerBrand.offers.size();
    }

    /**
     * Runs each time the pager creates this page, including recreating it after destroyItem, so
     * the impression below is sent once per creation rather than once per offer.
     */
    @Override
    public Object instantiateItem(View collection, int position) {

        final Offer offer = offerBrand.offers.get(position);

        View v = View.inflate(context, R.layout.offer_component, null);
        final ImageView offerImage = (ImageView) v.findViewById(R.id.offer_component_image);

        TextView title = (TextView) v.findViewById(R.id.offer_component_title);
        TextView date = (TextView) v.findViewById(R.id.offer_component_date);
        TextView type = (TextView) v.findViewById(R.id.offer_component_type);

        LinearLayout likeLayout = (LinearLayout) v.findViewById(R.id.offer_component_like_layout);
        LinearLayout commentLayout = (LinearLayout) v.findViewById(R.id.offer_component_comment_layout);

        final TextView like = (TextView) v.findViewById(R.id.offer_component_like);
        final ImageView likeImage = (ImageView) v.findViewById(R.id.offer_component_like_image);
        final TextView comment = (TextView) v.findViewById(R.id.offer_component_comment);
        ImageView share = (ImageView) v.findViewById(R.id.offer_component_share);

        //GTM
        Product product = new Product()
                .setId(offer.id + "")
                .setName(offer.title)
                .setCategory(offerBrand.category)
                .setBrand(offerBrand.name)
                .setVariant(offer.available_at)
                .setPosition(position)
                .setCustomDimension(1, PreferencesProvider.getInstance(context).getInt(PreferencesProvider.UID, 0) + "");
        // The Product carries the zero-based pager position and, as custom dimension 1, the user
        // id from preferences (0 when none is stored); the screen-view hit reports it as an
        // impression in the "Main Screen" list.
        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                .addImpression(product, "Main Screen");
        // The same impression is pushed separately to the Tag Manager data layer under the
        // ecommerce key, with field values matching the Product.
        DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
        dataLayer.push("ecommerce",
            DataLayer.mapOf("impressions",
                DataLayer.listOf(
                    DataLayer.mapOf(
                        "id", offer.id + "",
                        "name", offer.title,
                        "category", offerBrand.category,
                        "brand", offerBrand.name,
                        "variant", offer.available_at,
                        "position", position
                    )
                )
            )
        );
        // The hit goes through the tracker held by the Mellatra application. This throws
        // ClassCastException if context is not such an Activity.
        Tracker t = ((Mellatra) ((Activity) context).getApplication()).getGTMTracker();
        t.send(builder.build());

        // Image loading is posted to run later on the UI thread instead of inside instantiateItem;
        // the Runnable holds offer and offerImage, so it loads this page's URL whenever it runs.
        offerImage.post(new Runnable() {
            @Override
            public void run() {
                imageLoader.displayImage(offer.image_url, offerImage);
            }
        });
        title.setText(offer.title);

        // "Ends: " is fixed English text; the rest is offer.date_end passed to Utils.formatDate
        // with a year-month-day input pattern and a month-name-and-day output pattern.
        String dateText = "Ends: " + Utils.formatDate("yyyy-MM-dd", "MMMM d", offer.date_end);
        date.setText(dateText);

        // Upper-casing uses the device locale, so the tag text can differ between locales; a null
        // type would throw here.
        type.setText(offer.type.toUpperCase(Locale.getDefault()));

        // type_id picks the tag style: 1 hides the tag (INVISIBLE keeps its space in the layout),
        // 2, 5, 6, 8 and 10 use orange, 4 and 9 blue, 7 and 11 gray; any other id keeps the
        // layout's default background and stays visible.
        switch (offer.type_id) {

            case 1:
                type.setVisibility(View.INVISIBLE);
                break;
            case 2:
                type.setBackgroundResource(R.drawable.offer_tag_bg_orange);
                break;
            case 4:
                type.setBackgroundResource(R.drawable.offer_tag_bg_blue);
                break;
            case 5:
                type.setBackgroundResource(R.drawable.offer_tag_bg_orange);
                break;
            case 6:
                type.setBackgroundResource(R.drawable.offer_tag_bg_orange);
                break;
            case 7:
                type.setBackgroundResource(R.drawable.offer_tag_bg_gray);
                break;
            case 8:
                type.setBackgroundResource(R.drawable.offer_tag_bg_orange);
                break;
            case 9:
                type.setBackgroundResource(R.drawable.offer_tag_bg_blue);
                break;
            case 10:
                type.setBackgroundResource(R.drawable.offer_tag_bg_orange);
                break;
            case 11:
                type.setBackgroundResource(R.drawable.offer_tag_bg_gray);
                break;
        }

        // The liked icon is only set when is_liked is true; otherwise the icon from the freshly
        // inflated layout stays as it is.
        like.setText(offer.no_likes + "");
        comment.setText(offer.no_comments + "");
        if (offer.is_liked) {
            likeImage.setImageResource(R.drawable.deal_like_icon_on);
        }

        // Tapping the page opens the offer through onClick and then records an ecommerce click for
        // it.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The OfferWithBrand is a snapshot taken at tap time, so later like toggles don't
                // reach it; the same copy block appears in the comment, share and image listeners,
                // so a field added to OfferWithBrand has to be copied in all four.
                OfferWithBrand offerWithBrand = new OfferWithBrand();
                offerWithBrand.id = offer.id;
                offerWithBrand.offer_id = offer.offer_id;
                offerWithBrand.brand_id = offer.brand_id;
                offerWithBrand.category_id = offerBrand.category_id;
                offerWithBrand.category = offerBrand.category;
                offerWithBrand.name = offerBrand.name;
                offerWithBrand.image_logo_url = offerBrand.image_logo_url;
                offerWithBrand.type_id = offer.type_id;
                offerWithBrand.type = offer.type;
                offerWithBrand.title = offer.title;
                offerWithBrand.detail = offer.detail;
                offerWithBrand.date_start = offer.date_start;
                offerWithBrand.date_end = offer.date_end;
                offerWithBrand.barcode = offer.barcode;
                offerWithBrand.is_liked = offer.is_liked;
                offerWithBrand.available_at = offer.available_at;
                offerWithBrand.distance = offer.distance;
                offerWithBrand.image_url = offer.image_url;
                // The listener is called before the click hit is built and sent.
                offerActionListener.onClick(offerWithBrand);

                //GTM
                Product product = new Product()
                        .setId(offer.id + "")
                        .setName(offer.title)
                        .setCategory(offerBrand.category)
                        .setBrand(offerBrand.name)
                        .setVariant(offer.available_at)
                        .setPosition(position)
                        .setCustomDimension(1, PreferencesProvider.getInstance(context).getInt(PreferencesProvider.UID, 0) + "");

                // The click hit pairs the Product with a "click" ProductAction in the "Main
                // Screen" list, the same list name used for the impression.
                ProductAction productAction= new ProductAction("click")
                        .setProductActionList("Main Screen");

                HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
                        .addProduct(product)
                        .setProductAction(productAction);

                DataLayer dataLayer = TagManager.getInstance(context).getDataLayer();
                // pushEvent sends a productClick event whose ecommerce.click payload mirrors the
                // Product fields, with actionField.list set to the same list name.
                dataLayer.pushEvent("productClick",
                        DataLayer.mapOf(
                            "ecommerce",
                            DataLayer.mapOf(
                                "click",
                                DataLayer.mapOf(
                                    "actionField",
                                    DataLayer.mapOf("list", "Main Screen"),
                                    "products",
                                    DataLayer.listOf(
                                        DataLayer.mapOf(
                                            "id", offer.id + "",
                                            "name", offer.title,
                                            "category", offerBrand.category,
                                            "brand", offerBrand.name,
                                            "variant", offer.available_at,
                                            "position", position
                                        )
                                    )
                                )
                            )
                        )
                );
                // Same application cast as for the impression, so a context that is not an
                // Activity of the Mellatra application fails here on every tap.
                Tracker t = ((Mellatra) ((Activity) context).getApplication()).getGTMTracker();
                t.send(builder.build());
            }
        });

        likeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The like is optimistic. Count, icon and the shared Offer object change at once,
                // before the listener reports the outcome. The like area and its count stay
                // disabled until then, so a second tap waits for it.
                like.setEnabled(false);
                likeLayout.setEnabled(false);
                // Example: with 5 likes and not liked, the tap shows 6 and the filled icon and
                // sets is_liked to true before onLike is called with true.
                if (offer.is_liked) {
                    like.setText((--offer.no_likes) + "");
                    likeImage.setImageResource(R.drawable.deal_like_icon_off);
                } else {
                    like.setText((++offer.no_likes) + "");
                    likeImage.setImageResource(R.drawable.deal_like_icon_on);
                }
                offer.is_liked = !offer.is_liked;

                // onLike gets the Offer object itself, not a copy, together with the new state;
                // the callback touches views, so it has to run on the UI thread.
                offerActionListener.onLike(offer, offer.is_liked, new AsyncResultListener() {

                    @Override
                    public void onResult(boolean result) {
                        // Both views are re-enabled whatever the result, so the next tap is
                        // accepted even after a failure.
                        like.setEnabled(true);
                        likeLayout.setEnabled(true);
                        // On failure the same toggle runs again from the new state and undoes the
                        // change: continuing the example, is_liked is now true, so the count drops
                        // back to 5, the icon turns off and is_liked returns to false.
                        if (!result) {
                            if (offer.is_liked) {
                                like.setText((--offer.no_likes) + "");
                                likeImage.setImageResource(R.drawable.deal_like_icon_off);
                            } else {
                                like.setText((++offer.no_likes) + "");
                                likeImage.setImageResource(R.drawable.deal_like_icon_on);
                            }
                            offer.is_liked = !offer.is_liked;
                        }
                    }
                });

            }
        });

        // A comment tap passes a new OfferWithBrand to onComment; no analytics hit is sent.
        commentLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OfferWithBrand offerWithBrand = new OfferWithBrand();
                offerWithBrand.id = offer.id;
                offerWithBrand.offer_id = offer.offer_id;
                offerWithBrand.brand_id = offer.brand_id;
                offerWithBrand.category_id = offerBrand.category_id;
                offerWithBrand.category = offerBrand.category;
                offerWithBrand.name = offerBrand.name;
                offerWithBrand.image_logo_url = offerBrand.image_logo_url;
                offerWithBrand.type_id = offer.type_id;
                offerWithBrand.type = offer.type;
                offerWithBrand.title = offer.title;
                offerWithBrand.detail = offer.detail;
                offerWithBrand.date_start = offer.date_start;
                offerWithBrand.date_end = offer.date_end;
                offerWithBrand.barcode = offer.barcode;
                offerWithBrand.is_liked = offer.is_liked;
                offerWithBrand.available_at = offer.available_at;
                offerWithBrand.distance = offer.distance;
                offerWithBrand.image_url = offer.image_url;
                offerActionListener.onComment(offerWithBrand);
            }
        });

        // A share tap passes a new OfferWithBrand to onShare; no analytics hit is sent.
        share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OfferWithBrand offerWithBrand = new OfferWithBrand();
                offerWithBrand.id = offer.id;
                offerWithBrand.offer_id = offer.offer_id;
                offerWithBrand.brand_id = offer.brand_id;
                offerWithBrand.category_id = offerBrand.category_id;
                offerWithBrand.category = offerBrand.category;
                offerWithBrand.name = offerBrand.name;
                offerWithBrand.image_logo_url = offerBrand.image_logo_url;
                offerWithBrand.type_id = offer.type_id;
                offerWithBrand.type = offer.type;
                offerWithBrand.title = offer.title;
                offerWithBrand.detail = offer.detail;
                offerWithBrand.date_start = offer.date_start;
                offerWithBrand.date_end = offer.date_end;
                offerWithBrand.barcode = offer.barcode;
                offerWithBrand.is_liked = offer.is_liked;
                offerWithBrand.available_at = offer.available_at;
                offerWithBrand.distance = offer.distance;
                offerWithBrand.image_url = offer.image_url;
                offerActionListener.onShare(offerWithBrand);
            }
        });

        // The image has its own listener, which takes the tap instead of the page's listener, so
        // an image tap calls onClick without sending the click hit.
        offerImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                OfferWithBrand offerWithBrand = new OfferWithBrand();
                offerWithBrand.id = offer.id;
                offerWithBrand.offer_id = offer.offer_id;
                offerWithBrand.brand_id = offer.brand_id;
                offerWithBrand.category_id = offerBrand.category_id;
                offerWithBrand.category = offerBrand.category;
                offerWithBrand.name = offerBrand.name;
                offerWithBrand.image_logo_url = offerBrand.image_logo_url;
                offerWithBrand.type_id = offer.type_id;
                offerWithBrand.type = offer.type;
                offerWithBrand.title = offer.title;
                offerWithBrand.detail = offer.detail;
                offerWithBrand.date_start = offer.date_start;
                offerWithBrand.date_end = offer.date_end;
                offerWithBrand.barcode = offer.barcode;
                offerWithBrand.is_liked = offer.is_liked;
                offerWithBrand.available_at = offer.available_at;
                offerWithBrand.distance = offer.distance;
                offerWithBrand.image_url = offer.image_url;
                offerActionListener.onClick(offerWithBrand);
            }
        });

        ((ViewPager) collection).addView(v, 0);
        // The view itself is returned as the page key, which isViewFromObject compares by identity
        // and destroyItem casts back to View; index 0 in addView only sets child order, the pager
        // lays pages out itself.
        return v;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    /**
     * The update hooks and state methods do nothing and saveState returns null, so the adapter
     * keeps no pager state across recreation; like state lives only in the Offer objects.
     */
    @Override
    public void finishUpdate(View container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View container) {
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
