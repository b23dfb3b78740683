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

	/**
	 * The index of the section a row belongs to, and the row within that section's adapter, or -1
	 * for the section's header. Null past the last row.
	 */
	private int[] locate(int position) {
		for (int index = 0; index < sections.size(); index++) {
			int size = sections.get(index).adapter.getCount() + 1;
			if (position < size)
				return new int[] { index, position - 1 };
			position -= size;
		}
		return null;
	}

	@Override
	public Object getItem(int position) {
		int[] at = locate(position);
		if (at == null)
			return null;
		Section section = sections.get(at[0]);
		return at[1] < 0 ? section.caption : section.adapter.getItem(at[1]);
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
		int[] at = locate(position);
		if (at == null)
			return IGNORE_ITEM_VIEW_TYPE;
		if (at[1] < 0)
			return TYPE_SECTION_HEADER;
		// A section's types follow the header's and those of the sections before it.
		int type = TYPE_SECTION_HEADER + 1;
		for (int index = 0; index < at[0]; index++)
			type += sections.get(index).adapter.getViewTypeCount();
		return type + sections.get(at[0]).adapter.getItemViewType(at[1]);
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
		int[] at = locate(position);
		if (at == null)
			return null;
		Section section = sections.get(at[0]);
		if (at[1] < 0)
			return getHeaderView(section.caption, at[0], convertView, parent);
		return section.adapter.getView(at[1], convertView, parent);
	}
}
