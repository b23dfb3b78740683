/*
 * Shows saved offers in a list, one row per Offer with title, end date and image, reusing rows the
 * list hands back as convertView. Item ids are the offers' own id field.
 */
package com.mellatra.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellatra.android.R;
import com.mellatra.android.data.models.Offer;
import com.mellatra.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SavedOffersAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Offer> offers;
    private ImageLoader imageLoader;

    public SavedOffersAdapter(Context context, ArrayList<Offer> offers) {
        super();
        this.context = context;
        this.offers = offers;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int position) {
        return offers.get(position);
    }

    /**
     * Returns offer.id, so the list's ids follow the data rather than row positions.
     */
    @Override
    public long getItemId(int position) {
        return offers.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Offer offer = (Offer) getItem(position);

        // A row is inflated only when the list has none to reuse; a reused row has its title, date
        // and image all overwritten below, so nothing from an earlier offer remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.savedoffers_list_row, parent, false);
        }

        ImageView offerImage = (ImageView) convertView.findViewById(R.id.savedoffers_row_image);
        TextView title = (TextView) convertView.findViewById(R.id.savedoffers_row_title);
        TextView date = (TextView) convertView.findViewById(R.id.savedoffers_row_date);

        title.setText(offer.title);

        // The input pattern passed here includes hour and minute, unlike the one OffersAdapter
        // uses for date_end.
        String dateText = "Ends: " + Utils.formatDate("yyyy-MM-dd H:mm", "MMMM d", offer.date_end);
        date.setText(dateText);

        // displayImage is called directly on the row's ImageView, with no posted Runnable as in
        // the pager adapters.
        imageLoader.displayImage(offer.image_url, offerImage);

        return convertView;
    }
}
