/*
 * Robolectric tests of the brand picker: listing brands by category, switching action bar
 * navigation, searching, and following or unfollowing rows. Done is refused until at least five
 * brands are picked. When opened normally, done saves the choice and opens the main screen; when
 * opened with back_enabled, it sets RESULT_OK and finishes instead.
 */
package com.mellatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.UserDataProvider;
import com.mellatra.android.data.models.UserBrands;

import org.junit.Test;

public class UserBrandsActivityTest extends JobTestBase {

	@Test
	public void pickingBrandsSavesThemOnTheServerAndOpensTheMainScreen() throws Exception {
		prefs().putInt(PreferencesProvider.UID, 3);
		UserBrandsActivity brands = open(UserBrandsActivity.class);
		ListView list = (ListView) brands.findViewById(R.id.userbrands_list);
		// The brand list loads in the background, so the adapter is null until it arrives.
		waitFor(() -> list.getAdapter() != null);
		// Three categories, seven brands and the footer.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("Fashion", list.getAdapter().getItem(0));

		brands.getSupportActionBar().setSelectedNavigationItem(1);
		// Navigation item 1 shows a shorter list of eight rows.
		assertEquals(8, list.getAdapter().getCount());
		brands.getSupportActionBar().setSelectedNavigationItem(0);

		SearchView search = (SearchView) MenuItemCompat.getActionView(
				shadowOf(brands).getOptionsMenu().findItem(R.id.userbrand_menu_search));
		search.setQuery("volt", false);
		// Under the volt search the list has three rows, with the Volt brand at position 1.
		assertEquals("Volt", ((UserBrands.Brand) list.getAdapter().getItem(1)).name);
		assertEquals(3, list.getAdapter().getCount());
		search.setQuery("", false);

		// One brand is not enough.
		clickRow(list, 1);
		// Only one brand is followed, below the minimum of five named in the toast, so done is
		// refused.
		click(brands, R.id.userbrands_done);
		assertEquals(app.getString(R.string.userbrands_select_atleast, 5), toast());

		// Follow all, then unfollow the first brand again.
		click(brands, R.id.userbrands_selectall);
		// Row 1 is already followed after select all, so this click unfollows it, which leaves six
		// of the seven brands.
		clickRow(list, 1);
		click(brands, R.id.userbrands_done);
		assertEquals(MainActivity.class.getName(), nextStarted(brands).getComponent().getClassName());
		assertTrue(prefs().getBoolean(PreferencesProvider.PICKED_BRANDS, false));
		assertEquals(6, prefs().getInt(PreferencesProvider.PICKED_BRANDS_COUNT, 0));
		// Reads the brands back from the server for user 3: every brand except id 1 must be
		// selected, and the brand name serves as the assertion message.
		for (UserBrands.UserBrandsData.UserBrand brand : UserDataProvider.getUserBrands(app, "3").data.brands)
			assertEquals(brand.name, brand.id != 1, brand.is_selected);
	}

	@Test
	public void fromTheDrawerItOnlyReturnsOk() {
		prefs().putInt(PreferencesProvider.UID, 3);
		UserBrandsActivity brands = open(UserBrandsActivity.class,
				new Intent(app, UserBrandsActivity.class).putExtra("back_enabled", true));
		ListView list = (ListView) brands.findViewById(R.id.userbrands_list);
		waitFor(() -> list.getAdapter() != null);
		// Four brands followed, then follow all in a search that shows only the fifth.
		for (int row : new int[] { 1, 2, 3, 5 })
			clickRow(list, row);
		((SearchView) MenuItemCompat.getActionView(shadowOf(brands).getOptionsMenu()
				.findItem(R.id.userbrand_menu_search))).setQuery("volt", false);
		// Select all under the volt search adds only the brand that search shows, which raises the
		// count to five, enough for done.
		click(brands, R.id.userbrands_selectall);
		click(brands, R.id.userbrands_done);

		waitFor(brands::isFinishing);
		assertEquals(5, prefs().getInt(PreferencesProvider.PICKED_BRANDS_COUNT, 0));
		assertEquals(Activity.RESULT_OK, shadowOf(brands).getResultCode());
		assertNull(shadowOf(brands).getNextStartedActivity());
	}

	private static void clickRow(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// Builds the row view and passes it with its position and id, the way a tap does, so the
		// activity's item click listener runs.
		list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
	}
}
