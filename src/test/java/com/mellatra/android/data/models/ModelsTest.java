/*
 * Tests model logic without a server. It covers Offers category listing and filtering, UserBrands
 * grouping, suggestion and search, and OfferWithBrand's Parcel round trip with its local save and
 * delete rules.
 */
package com.mellatra.android.data.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	@Test
	public void offerCategoriesAreDistinctSortedAfterAllDeals() {
		Offers offers = new Offers();
		offers.data = offers.new OffersData();
		offers.data.offerBrands = new ArrayList<>();
		for (String category : new String[] { "Food", "Fashion", "Food" }) {
			Offers.OffersData.OfferBrand brand = offers.data.new OfferBrand();
			brand.category = category;
			offers.data.offerBrands.add(brand);
		}
		// Duplicate categories collapse and the names sort, with All Deals first; an Offers with
		// no data still gives All Deals.
		assertEquals(Arrays.asList("All Deals", "Fashion", "Food"), offers.getOfferCategories());
		// Filtering by Food keeps both Food brands.
		assertEquals(2, offers.filterOffersByCategory("Food").data.offerBrands.size());
		assertEquals(Arrays.asList("All Deals"), new Offers().getOfferCategories());
	}

	@Test
	public void userBrandsGroupByCategoryAndFilter() {
		UserBrands userBrands = new UserBrands();
		userBrands.data = userBrands.new UserBrandsData();
		userBrands.data.brands = new ArrayList<>();
		// Each row holds the id, name, category id, category name and is_suggested.
		String[][] brands = { { "1", "Red Thread", "1", "Fashion", "true" }, { "4", "Spice Route", "2", "Food", "false" },
				{ "2", "Blue Denim", "1", "Fashion", "false" } };
		for (String[] b : brands) {
			UserBrands.UserBrandsData.UserBrand brand = userBrands.data.new UserBrand();
			brand.id = Integer.parseInt(b[0]);
			brand.name = b[1];
			brand.category_id = Integer.parseInt(b[2]);
			brand.category_name = b[3];
			brand.is_suggested = Boolean.parseBoolean(b[4]);
			userBrands.data.brands.add(brand);
		}
		ArrayList<UserBrands.CategorizedBrand> categorized = userBrands.getCategorizedBrands();
		assertEquals(2, categorized.size());
		// Fashion comes first and holds Red Thread at 0, then Blue Denim, which matches both their
		// input order and their id order.
		assertEquals("Blue Denim", categorized.get(0).brands.get(1).name);

		// A category with no suggested brand is left out.
		ArrayList<UserBrands.CategorizedBrand> suggested = userBrands.getSuggestedBrands(categorized);
		assertEquals(1, suggested.size());
		// Only Red Thread is suggested in Fashion, and Food has no suggested brand at all.
		assertEquals(1, suggested.get(0).brands.size());

		// A category whose name matches comes whole; otherwise only the brands that match.
		assertSame(categorized.get(1), userBrands.searchUserBrands(categorized, "FOOD").get(0));
		assertEquals("Blue Denim", userBrands.searchUserBrands(categorized, "denim").get(0).brands.get(0).name);
		assertTrue(userBrands.searchUserBrands(categorized, "volt").isEmpty());
	}

	@Test
	public void offerWithBrandGoesThroughAParcelAndIsSavedOnce() {
		OfferWithBrand offer = new OfferWithBrand();
		offer.id = 9;
		offer.offer_id = 101;
		offer.brand_id = 1;
		offer.category_id = 1;
		offer.name = "Red Thread";
		offer.is_liked = true;
		offer.distance = 70.5;
		offer.image_url = "http://127.0.0.1/images/offer-1.png";
		Parcel parcel = Parcel.obtain();
		offer.writeToParcel(parcel, 0);
		// Rewinds the parcel so the creator reads from the start.
		parcel.setDataPosition(0);
		OfferWithBrand copy = OfferWithBrand.CREATOR.createFromParcel(parcel);
		assertEquals(101, copy.offer_id);
		assertEquals(1, copy.category_id);
		assertEquals("Red Thread", copy.name);
		assertTrue(copy.is_liked);
		assertEquals(70.5, copy.distance, 0);
		assertEquals(offer.image_url, copy.image_url);

		// The first save stores the offer; the copy describes the same offer, so saving it again
		// returns false.
		assertTrue(offer.save(RuntimeEnvironment.getApplication()));
		assertFalse(copy.save(RuntimeEnvironment.getApplication()));

		// Deleting an offer that is not stored changes nothing, under an unknown brand or a known one.
		OfferWithBrand other = new OfferWithBrand();
		other.id = 10;
		other.brand_id = 2;
		// Neither delete finds a stored offer with id 10, so both return false and the saved offer
		// stays.
		assertFalse(other.delete(RuntimeEnvironment.getApplication()));
		other.brand_id = 1;
		assertFalse(other.delete(RuntimeEnvironment.getApplication()));
		assertTrue(offer.isSaved(RuntimeEnvironment.getApplication()));
	}
}
