/*
 * Backs a list that mixes two kinds of rows. Brand rows show a horizontal pager of that brand's
 * offers with a dot indicator. Sponsored rows show a pager of sponsored offers. Rows are appended
 * with addOffer and addSponsoredOffer, which put every item in one Object list and record
 * sponsored positions in separatorsSet. getItemViewType reads that set, so getView picks the
 * matching layout, holder and cast. Each bound row gets a fresh inner pager adapter and slides in
 * vertically, in a direction set by the last bound position.
 */
package com.mellatra.android.adapters;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mellatra.android.R;
import com.mellatra.android.data.models.Offers;
import com.mellatra.android.data.models.SponsoredOffer;
import com.mellatra.android.listeners.OfferActionListener;
import com.mellatra.android.listeners.SponsoredOfferActionListener;
import com.mellatra.android.ui.CircleIndicatorBuilder;
import com.mellatra.android.utils.UiUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.TreeSet;

public class MainOffersAdapter extends BaseAdapter {

    private Context context;
    private ImageLoader imageLoader;
    private OfferActionListener offerActionListener;
    private SponsoredOfferActionListener sponsoredOfferActionListener;
    /**
     * Brand objects and sponsored lists are kept together in display order. The element type at
     * each index must agree with separatorsSet, or the cast in getView fails.
     */
    private ArrayList<Object> offers = new ArrayList<Object>();
    /**
     * Indices in offers that hold sponsored lists. Entries are only ever added and offers is never
     * reordered or shrunk, so the stored positions stay valid.
     */
    private TreeSet<Integer> separatorsSet = new TreeSet<Integer>();

    private static final int TYPE_OFFER = 0;

    private static final int TYPE_SPONSORED_OFFER = 1;

    /**
     * Evaluates to 2 (0 + 1 + 1), one more than the highest type id, because view types must lie
     * in the range 0 to count minus 1.
     */
    private static final int TYPE_MAX_COUNT = TYPE_OFFER + TYPE_SPONSORED_OFFER + 1;

    /**
     * Position of the row last bound by getView. It starts at -1, so the first row bound (position
     * 0) slides in from below.
     */
    private int lastPosition = -1;

    public static class OffersViewHolder {
        public ViewPager offersPager;
        public ImageView brandImage;
        public LinearLayout panel;
    }

    public static class SponsoredOffersViewHolder {
        public ViewPager sponsoredOffersPager;
    }

    @Override
    public int getItemViewType(int position) {
        return separatorsSet.contains(position) ? TYPE_SPONSORED_OFFER : TYPE_OFFER;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    public void addOffer(Offers.OffersData.OfferBrand offer) {
        offers.add(offer);
        notifyDataSetChanged();
    }

    public void addSponsoredOffer(ArrayList<SponsoredOffer> sponsoredOffers) {
        offers.add(sponsoredOffers);
        // The index is taken after the add, so size() - 1 is the new list's position. For example,
        // after three brand rows the sponsored list lands at index 3.
        separatorsSet.add(offers.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow order rather than content.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int rowType = getItemViewType(position);

        switch (rowType) {
            case TYPE_OFFER:
                final OffersViewHolder offersViewHolder;
                // The list only recycles a view of the same type as this row, because the view
                // type is reported per position, so the tag cast below matches.
                if (convertView == null) {
                    offersViewHolder = new OffersViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.offerbrand_component, parent, false);
                    offersViewHolder.brandImage = (ImageView) convertView.findViewById(R.id.offerbrand_component_brand_image);
                    offersViewHolder.offersPager = (ViewPager) convertView.findViewById(R.id.offerbrand_component_pager);
                    offersViewHolder.panel = (LinearLayout) convertView.findViewById(R.id.offerbrand_component_circlepanel);
                    convertView.setTag(offersViewHolder);
                } else {
                    offersViewHolder = (OffersViewHolder) convertView.getTag();
                }
                final Offers.OffersData.OfferBrand offerBrand = (Offers.OffersData.OfferBrand) getItem(position);
                // post queues the logo load on the view's message queue, so it runs after getView
                // returns instead of during binding.
                offersViewHolder.brandImage.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                imageLoader.displayImage(offerBrand.image_logo_url, offersViewHolder.brandImage);
                            }
                        }
                );
                // A new inner adapter is built on every bind, replacing whatever adapter a
                // recycled pager held.
                OffersAdapter offersAdapter = new OffersAdapter(context, offerBrand, offerActionListener);
                final CircleIndicatorBuilder indicator = new CircleIndicatorBuilder(context, offerBrand.offers.size(), R.drawable.brand_circle_indicator_selected, R.drawable.brand_circle_indicator_unselected);
                offersViewHolder.offersPager.setAdapter(offersAdapter);
                // Clears the indicator left by the brand that last used this recycled row, before
                // adding one sized to this brand's offer count.
                offersViewHolder.panel.removeAllViews();
                offersViewHolder.panel.addView(indicator.getView());
                indicator.setPage(0);
                offersViewHolder.offersPager.setPageMargin((int) UiUtils.getPXfromDP(context, 7));
                // A single listener slot is replaced on every bind, so page changes only drive the
                // indicator created for the current brand.
                offersViewHolder.offersPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int page) {
                        indicator.setPage(page);
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

                    @Override
                    public void onPageScrollStateChanged(int state) {}
                });
                break;

            case TYPE_SPONSORED_OFFER:
                final SponsoredOffersViewHolder sponsoredOffersViewHolder;
                if (convertView == null) {
                    sponsoredOffersViewHolder = new SponsoredOffersViewHolder();
                    LayoutInflater inflater = (LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    convertView = inflater.inflate(R.layout.sponsoredoffer_pager_component, parent, false);
                    sponsoredOffersViewHolder.sponsoredOffersPager = (ViewPager) convertView.findViewById(R.id.sponsoredoffer_pager_component_pager);
                    convertView.setTag(sponsoredOffersViewHolder);
                } else {
                    sponsoredOffersViewHolder = (SponsoredOffersViewHolder) convertView.getTag();
                }
                final ArrayList<SponsoredOffer> sponsoredOffers = (ArrayList<SponsoredOffer>) getItem(position);
                // Like brand rows, the sponsored pager gets a new adapter on each bind, and its
                // margin is 3 dp converted to pixels.
                SponsoredOffersAdapter sponsoredOffersAdapter = new SponsoredOffersAdapter(context, sponsoredOffers, sponsoredOfferActionListener);
                sponsoredOffersViewHolder.sponsoredOffersPager.setAdapter(sponsoredOffersAdapter);
                sponsoredOffersViewHolder.sponsoredOffersPager.setPageMargin((int) UiUtils.getPXfromDP(context, 3));
                break;

            default:
                break;
        }

        // setTranslationY and animate() need API 11. Below that, rows appear without animation and
        // lastPosition stays at -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final int margin = 500;
            // When moving down the list (for example last 4, now 5), the row starts 500 px below
            // and slides up. When moving back up, it starts 500 px above and slides down.
            convertView.setTranslationY(lastPosition <= position ? margin : -margin);
            convertView.animate().setInterpolator(new DecelerateInterpolator(1.f))
                    .translationY(0).setDuration(400);
            lastPosition = position;
        }

        return convertView;
    }

    /**
     * The two listeners are handed to every inner pager adapter that getView creates.
     */
    public MainOffersAdapter(Context context, OfferActionListener offerActionListener, SponsoredOfferActionListener sponsoredOfferActionListener) {
        super();
        this.context = context;
        // The shared loader singleton, used only to fetch brand logos into brand rows.
        this.imageLoader = ImageLoader.getInstance();
        this.offerActionListener = offerActionListener;
        this.sponsoredOfferActionListener = sponsoredOfferActionListener;
    }
}
