/*
 * Checks that CategorizedItemsAdapter flattens its sections into one list. Each section gives a
 * disabled header row followed by its own rows, and each section adapter gets its own view type
 * after the header type 0.
 */
package com.mellatra.android.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategorizedItemsAdapterTest {

	@Test
	public void sectionsListAHeaderThenTheirRows() {
		// getHeaderView is overridden to put the section index before the caption, so the test can
		// see which index the adapter passes in.
		CategorizedItemsAdapter adapter = new CategorizedItemsAdapter() {
			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent) {
				TextView header = new TextView(RuntimeEnvironment.getApplication());
				header.setText(index + caption);
				return header;
			}
		};
		adapter.addSection("Dubai", new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "Dubai Mall", "Mall of the Emirates" }));
		adapter.addSection("Beirut", new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "Achrafieh" }));

		assertEquals(5, adapter.getCount());
		// Header type 0 plus one type per section adapter gives three types for two sections.
		assertEquals(3, adapter.getViewTypeCount());
		String[] items = { "Dubai", "Dubai Mall", "Mall of the Emirates", "Beirut", "Achrafieh" };
		int[] types = { 0, 1, 1, 0, 2 };
		for (int position = 0; position < items.length; position++) {
			assertEquals(items[position], adapter.getItem(position));
			assertEquals(types[position], adapter.getItemViewType(position));
			assertEquals(types[position] != 0, adapter.isEnabled(position));
		}
		assertFalse(adapter.areAllItemsEnabled());
		// Position 3 is the second section's header, so its index is 1 and the text is 1Beirut.
		assertEquals("1Beirut", ((TextView) adapter.getView(3, null, null)).getText().toString());
		assertEquals("Achrafieh", ((TextView) adapter.getView(4, null, null)).getText().toString());

		// Clearing the returned sections empties the adapter, so getSections hands out the
		// adapter's own collection.
		adapter.getSections().clear();
		assertEquals(0, adapter.getCount());
		assertTrue(adapter.isEmpty());
	}
}
