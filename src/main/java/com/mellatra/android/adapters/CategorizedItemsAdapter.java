package com.mellatra.android.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Lists sections one after another: a header row with the section's caption, then the rows of the
 * section's adapter. getItem gives the caption for a header row and the section's item otherwise.
 */
public abstract class CategorizedItemsAdapter extends BaseAdapter {

	private static final int TYPE_SECTION_HEADER = 0;

	private ArrayList<Section> sections = new ArrayList<Section>();

	public static class Section {
		public String caption;
		public Adapter adapter;

		public Section(String caption, Adapter adapter) {
			this.caption = caption;
			this.adapter = adapter;
		}
	}

	public void addSection(String caption, Adapter adapter) {
		sections.add(new Section(caption, adapter));
	}

	/**
	 * The live list, so clearing it empties the adapter.
	 */
	public ArrayList<Section> getSections() {
		return sections;
	}

	protected abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	@Override
	public Object getItem(int position) {
		for (Section section : sections) {
			// The header takes the section's first row.
			if (position == 0)
				return section.caption;
			int size = section.adapter.getCount() + 1;
			if (position < size)
				return section.adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Section section : sections)
			total += section.adapter.getCount() + 1;
		return total;
	}

	/**
	 * The header's type plus every section's own types, so a recycled row keeps its kind.
	 */
	@Override
	public int getViewTypeCount() {
		int total = 1;
		for (Section section : sections)
			total += section.adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = TYPE_SECTION_HEADER + 1;
		for (Section section : sections) {
			if (position == 0)
				return TYPE_SECTION_HEADER;
			int size = section.adapter.getCount() + 1;
			if (position < size)
				return typeOffset + section.adapter.getItemViewType(position - 1);
			position -= size;
			typeOffset += section.adapter.getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int index = 0;
		for (Section section : sections) {
			if (position == 0)
				return getHeaderView(section.caption, index, convertView, parent);
			int size = section.adapter.getCount() + 1;
			if (position < size)
				return section.adapter.getView(position - 1, convertView, parent);
			position -= size;
			index++;
		}
		return null;
	}
}
