/*
 * Lists zones by their point text, marking the zone the user is inside and the selected zone with
 * separate icons. getView compares both stored ids with each zone's id. Both start at 0, so before
 * any setter call a zone with id 0 is shown as both entered and selected.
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
import com.mellatra.android.data.models.Zone;

import java.util.ArrayList;

public class ZonesAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Zone> zones;
	private int zoneEnteredId;
	private int zoneSelectedId;

	public ZonesAdapter(Context context, ArrayList<Zone> zones) {
		super();
		this.context = context;
		this.zones = zones;
	}

	/**
	 * The new id only shows when rows are next drawn, for example after notifyDataSetChanged.
	 */
	public void setZoneEnteredId(int zoneEnteredId) {
		this.zoneEnteredId = zoneEnteredId;
	}
	
	public void setZoneSelectedId(int zoneSelectedId) {
		this.zoneSelectedId = zoneSelectedId;
	}
	
	@Override
	public int getCount() {
		return zones.size();
	}

	@Override
	public Object getItem(int position) {
		return zones.get(position);
	}

	@Override
	public long getItemId(int position) {
		return zones.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Zone zone = (Zone) getItem(position);

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.zones_list_row, parent,
					false);
		}

		TextView zonename = (TextView) convertView
				.findViewById(R.id.zones_list_row_zone);
		zonename.setText(zone.point);

		ImageView indicator = (ImageView) convertView
				.findViewById(R.id.zones_list_row_indicator);

		ImageView selected = (ImageView) convertView
				.findViewById(R.id.zones_list_row_selected);

		// The else branches clear the drawable because rows are reused; without them a reused row
		// could keep the previous zone's marker.
		if (zoneEnteredId == zone.id)
			indicator.setImageResource(R.drawable.zone_inside_circle);
		else
			indicator.setImageDrawable(null);

		if (zoneSelectedId == zone.id)
			selected.setImageResource(R.drawable.settings_check_icon);
		else
			selected.setImageDrawable(null);

		return convertView;
	}
}
