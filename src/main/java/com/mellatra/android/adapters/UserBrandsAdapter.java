/*
 * Lists brands as logo rows with an icon showing whether each is selected. A ViewHolder stored in
 * the row's tag lets reused rows skip the view lookups. Selection is only read from
 * Brand.is_selected; nothing here changes it.
 */
package com.mellatra.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mellatra.android.R;
import com.mellatra.android.data.models.UserBrands;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class UserBrandsAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<UserBrands.Brand> brands;
    private ImageLoader imageLoader;

    public UserBrandsAdapter(Context context, ArrayList<UserBrands.Brand> brands) {
        super();
        this.context = context;
        this.brands = brands;
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
        return brands.size();
    }

    @Override
    public Object getItem(int position) {
        return brands.get(position);
    }

    @Override
    public long getItemId(int position) {
        return brands.get(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final UserBrands.Brand brand = (UserBrands.Brand) getItem(position);

        // A new row gets a holder with both ImageViews found once and set as its tag; a reused row
        // reads that holder back, so every row inflated here carries one.
        ViewHolder viewHolder;
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.userbrands_list_row, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.brandImage = (ImageView) convertView
                    .findViewById(R.id.userbrands_list_row_brandimage);
            viewHolder.brandSelected = (ImageView) convertView
                    .findViewById(R.id.userbrands_list_row_brand_selected);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The posted load uses the brand and holder captured for this call, so it targets this
        // row's logo view with this brand's URL.
        final ViewHolder holder = viewHolder;
        viewHolder.brandImage.post(new Runnable() {
            @Override
            public void run() {
                imageLoader.displayImage(brand.image_logo_url, holder.brandImage);
            }
        });

        // Both branches set an icon, because a reused row may still show the previous brand's
        // state.
        if (brand.is_selected) {
            viewHolder.brandSelected.setImageResource(R.drawable.follow_brand_icon_enabled);
        } else {
            viewHolder.brandSelected.setImageResource(R.drawable.follow_brand_icon_disabled);
        }

        return convertView;
    }

    /**
     * Holds a row's two ImageViews and lives only as that row's tag.
     */
    static class ViewHolder {
        ImageView brandImage;
        ImageView brandSelected;
    }
}
