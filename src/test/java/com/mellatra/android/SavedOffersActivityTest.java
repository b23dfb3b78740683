/*
 * Saves four offers built from DetailsActivityTest.dresses() and checks that the saved-offers
 * screen drops the one that has ended, groups the rest under brand headings and deletes offers
 * through the context menu. SAVED_OFFERS_COUNT is checked after each step, down to zero, when the
 * screen closes.
 */
package com.mellatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ContextMenu;
import android.widget.AdapterView;
import android.widget.ListView;

import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.models.Offer;
import com.mellatra.android.data.models.OfferWithBrand;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class SavedOffersActivityTest extends JobTestBase {

	@Test
	public void savedOffersByBrandLoseTheEndedOnesAndCanBeDeleted() {
		OfferWithBrand dresses = DetailsActivityTest.dresses();
		// Copies of the same offer, changed in id, brand and name; the last gets an end date
		// already past.
		OfferWithBrand sale = DetailsActivityTest.dresses();
		sale.id = 2;
		sale.title = "Summer sale";
		OfferWithBrand tasting = DetailsActivityTest.dresses();
		tasting.id = 4;
		tasting.brand_id = 4;
		tasting.name = "Spice Route";
		OfferWithBrand ended = DetailsActivityTest.dresses();
		ended.id = 7;
		ended.brand_id = 5;
		ended.name = "Bean and Leaf";
		ended.date_end = "2024-06-30 23:59:59";
		for (OfferWithBrand offer : new OfferWithBrand[] { dresses, sale, tasting, ended })
			assertTrue(offer.save(app));
		assertEquals(4, prefs().getInt(PreferencesProvider.SAVED_OFFERS_COUNT, 0));

		SavedOffersActivity saved = open(SavedOffersActivity.class);
		ListView list = (ListView) saved.findViewById(R.id.savedoffers_list);
		// Opening the screen removes the ended offer, so the count goes from 4 to 3.
		assertEquals(3, prefs().getInt(PreferencesProvider.SAVED_OFFERS_COUNT, 0));
		assertFalse(ended.isSaved(app));
		// Red Thread with two offers, Spice Route with one.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("Red Thread", list.getAdapter().getItem(0));
		assertEquals("Summer sale", ((Offer) list.getAdapter().getItem(2)).title);

		// Deleting that offer leaves four items and a count of 2.
		longPressDelete(saved, 2);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(2, prefs().getInt(PreferencesProvider.SAVED_OFFERS_COUNT, 0));
		assertFalse(sale.isSaved(app));

		// Position 1 is deleted twice: the second time it holds the other brand's offer, so the
		// emptied brand's heading has left the list. The count reaches 0 and the screen finishes
		// with the no-saved-offers toast.
		longPressDelete(saved, 1);
		longPressDelete(saved, 1);
		assertEquals(0, prefs().getInt(PreferencesProvider.SAVED_OFFERS_COUNT, 0));
		assertTrue(saved.isFinishing());
		assertEquals(app.getString(R.string.main_noffers_saved), toast());
	}

	/** The delete item of the context menu that a long press on the row opens. */
	private static void longPressDelete(SavedOffersActivity saved, final int position) {
		// Calls the handler directly with a menu item whose menu info carries the position, with
		// no view and id 0.
		saved.onContextItemSelected(new RoboMenuItem() {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
	}
}
