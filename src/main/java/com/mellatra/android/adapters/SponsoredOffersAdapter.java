/*
 * Builds pager pages for sponsored offers, each an image with a title, and forwards a tap on a
 * page to SponsoredOfferActionListener with the SponsoredOffer itself. Paging mirrors
 * OffersAdapter: pages narrow to 95% width when there is more than one, are keyed by their own
 * View and are removed in destroyItem. No analytics are sent.
 */
package com.mellatra.android.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellatra.android.R;
import com.mellatra.android.data.models.SponsoredOffer;
import com.mellatra.android.listeners.SponsoredOfferActionListener;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SponsoredOffersAdapter extends PagerAdapter {

    private Context context;
    private ImageLoader imageLoader;
    private ArrayList<SponsoredOffer> sponsoredOffers;
    private SponsoredOfferActionListener sponsoredOfferActionListener;

    public SponsoredOffersAdapter(Context context,
                                  ArrayList<SponsoredOffer> sponsoredOffers,
                                  SponsoredOfferActionListener sponsoredOfferActionListener) {
        this.context = context;
        this.sponsoredOffers = sponsoredOffers;
        this.sponsoredOfferActionListener = sponsoredOfferActionListener;

        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return sponsoredOffers.size();
    }

    /**
     * With one sponsored offer the page fills the pager; with more, 5% of the width is left for
     * the neighbouring page.
     */
    @Override
    public float getPageWidth(int position) {
        return ((sponsoredOffers.size() > 1) ? 0.95f : 1.0f);
    }

    @Override
    public Object instantiateItem(View collection, int position) {

        // Final so that the posted Runnable and the click listener both capture this page's offer.
        final SponsoredOffer sponsoredOffer = sponsoredOffers.get(position);

        View v = View.inflate(context, R.layout.sponsoredoffer_component, null);
        final ImageView sponsoredOfferImage = (ImageView) v
                .findViewById(R.id.sponsoredoffer_component_image);
                TextView title = (TextView) v.findViewById(R.id.sponsoredoffer_component_text);

        // The image load is posted to the UI thread and runs after instantiateItem has returned.
        sponsoredOfferImage.post(new Runnable() {
            @Override
            public void run() {
                imageLoader.displayImage(sponsoredOffer.image_url, sponsoredOfferImage);
            }
        });

        title.setText(sponsoredOffer.title);

        ((ViewPager) collection).addView(v, 0);

        // The listener is set after the view is already in the pager; the order does not matter,
        // because taps are delivered on the UI thread only after this method returns.
        v.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sponsoredOfferActionListener.onClick(sponsoredOffer);
            }
        });

        // Returning v makes the view itself the page key that isViewFromObject checks by identity.
        return v;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    /**
     * The update and state hooks do nothing; with saveState returning null, the pager restores no
     * adapter state.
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
