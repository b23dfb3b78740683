/*
 * Exercises the main feed against the stub server: loading offers for the stored uid and country,
 * narrowing by category and by zone, the offer actions, the left drawer and the rate-us prompt.
 * Setup follows brands 1, 2 and 4 for uid 7, and the feed then shows four rows, the second of them
 * sponsored. The feed, row and page helpers wait for the adapter, scroll and run the looper so
 * that rows and pager pages are laid out before a test touches their views. Rows are counted and
 * addressed without the list's header views, which appear while a zone is selected.
 */
package com.mellatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mellatra.android.data.GsonHelper;
import com.mellatra.android.data.OffersDataProvider;
import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.UserDataProvider;
import com.mellatra.android.data.models.OfferWithBrand;
import com.mellatra.android.data.models.Offers;
import com.mellatra.android.ui.dialogs.LoginAskDialog;
import com.mellatra.android.ui.dialogs.RateUsDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

public class MainActivityTest extends JobTestBase {

	@Before
	public void loggedInUserFollowingBrands() throws Exception {
		// Sets uid 7's brands on the stub server; the preferences below make the app act as that
		// user, in country 1, with a profile.
		UserDataProvider.updateUserBrands(app, "7", "1, 2, 4", "");
		prefs().putInt(PreferencesProvider.UID, 7);
		prefs().putInt(PreferencesProvider.COUNTRY_ID, 1);
		prefs().putBoolean(PreferencesProvider.SKIPPED_PROFILE, false);
	}

	@Test
	public void feedShowsNearbyOffersByBrandWithCategoriesAndRefresh() throws Exception {
		MainActivity main = open(MainActivity.class);
		ListView list = feed(main, 4);
		// Nearest brand first, the sponsored row after it.
		assertEquals("Spice Route", brandAt(list, 0).name);
		// The sponsored row's item is a List rather than an OfferBrand.
		assertTrue(list.getAdapter().getItem(1) instanceof List);
		assertEquals("Red Thread", brandAt(list, 2).name);
		// Loading the feed also caches the Offers through GsonHelper.
		assertNotNull(GsonHelper.getCachedObject(app, Offers.class));

		// The third row's brand has three offers: three pager pages and three indicator circles.
		View redThread = row(list, 2);
		assertEquals(3, ((ViewPager) redThread.findViewById(R.id.offerbrand_component_pager)).getAdapter().getCount());
		assertEquals(3, ((ViewGroup) ((ViewGroup) redThread.findViewById(R.id.offerbrand_component_circlepanel))
				.getChildAt(0)).getChildCount());

		// Categories: All Deals, Fashion, Food.
		main.getSupportActionBar().setSelectedNavigationItem(2);
		feed(main, 2);
		assertEquals("Spice Route", brandAt(list, 0).name);
		main.getSupportActionBar().setSelectedNavigationItem(0);
		feed(main, 4);

		// Pulling down loads again: a brand followed meanwhile shows.
		UserDataProvider.updateUserBrands(app, "7", "7", "");
		pullDown((SwipeRefreshLayout) main.findViewById(R.id.main_swipe_container));
		// Five rows: the four from before plus one for brand 7.
		feed(main, 5);
	}

	@Test
	public void feedWithoutOffersOrServerShowsWhy() {
		// Uid 8 has no brands set on the stub server, and the screen answers with the
		// follow-more-brands toast.
		prefs().putInt(PreferencesProvider.UID, 8);
		open(MainActivity.class);
		waitForToast(app.getString(R.string.main_follow_morebrands));

		// With the server stopped, the same open shows the check-internet toast instead.
		serverDown();
		open(MainActivity.class);
		waitForToast(app.getString(R.string.message_check_internet));
	}

	@Test
	public void offerActionsReachTheServer() throws Exception {
		MainActivity main = open(MainActivity.class);
		ListView list = feed(main, 4);
		View dresses = page(list, 2, "20% off dresses");
		TextView likes = (TextView) dresses.findViewById(R.id.offer_component_like);

		// The test waits until the like count is enabled again before reading it, then expects 1.
		dresses.findViewById(R.id.offer_component_like_layout).performClick();
		waitFor(likes::isEnabled);
		assertEquals("1", likes.getText().toString());
		// Reading the offers back from the server shows the like reached it, not just the view.
		assertTrue(OffersDataProvider.getOffers(app, "7", LAT, LON, "1.0").data.offerBrands.get(1).offers.get(0).is_liked);

		dresses.findViewById(R.id.offer_component_share).performClick();
		Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Red Thread deal on Mellatra", share.getStringExtra(Intent.EXTRA_SUBJECT));
		// Waits until the stub server has counted one share for id 1.
		waitFor(() -> server.stat(1, OffersDataProvider.ACTION_SHARE) == 1);

		dresses.findViewById(R.id.offer_component_comment_layout).performClick();
		Intent details = nextStarted(main);
		assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
		// The details screen gets the offer as a Parcelable "offer" extra with offer_id 101.
		assertEquals(101, ((OfferWithBrand) details.getParcelableExtra("offer")).offer_id);
		waitFor(() -> server.stat(1, OffersDataProvider.ACTION_DETAIL) == 1);

		// A sponsored page opens its link and records a detail stat under id 11.
		ViewGroup sponsored = (ViewGroup) row(list, 1).findViewById(R.id.sponsoredoffer_pager_component_pager);
		sponsored.getChildAt(0).performClick();
		assertEquals("http://www.mellatra.com/sponsored/volt-week", nextStarted(main).getDataString());
		waitFor(() -> server.stat(11, OffersDataProvider.ACTION_DETAIL) == 1);

		// Unliking with the server down is rolled back.
		serverDown();
		// Unlike with no server: once the request fails the count goes back to 1.
		dresses.findViewById(R.id.offer_component_like_layout).performClick();
		waitFor(likes::isEnabled);
		assertEquals("1", likes.getText().toString());
	}

	@Test
	public void notLoggedInOfferActionsAskToLogIn() {
		// With the profile skipped, liking changes nothing and a LoginAskDialog shows instead.
		prefs().putBoolean(PreferencesProvider.SKIPPED_PROFILE, true);
		MainActivity main = open(MainActivity.class);
		View dresses = page(feed(main, 4), 2, "20% off dresses");
		TextView likes = (TextView) dresses.findViewById(R.id.offer_component_like);

		dresses.findViewById(R.id.offer_component_like_layout).performClick();
		assertEquals("0", likes.getText().toString());
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoginAskDialog);

		// "No, thanks" still opens the details.
		dresses.findViewById(R.id.offer_component_image).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.login_ask_skip).performClick();
		assertEquals(DetailsActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		dresses.findViewById(R.id.offer_component_comment_layout).performClick();
		// Choosing to log in finishes the main screen and starts the login screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.login_ask_ok).performClick();
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void zonesFromTheDrawerOrFromWalkingFilterTheFeed() {
		MainActivity main = open(MainActivity.class);
		ListView list = feed(main, 4);
		ListView zones = (ListView) main.findViewById(R.id.main_right_drawer_list);
		// Dubai with two zones, Abu Dhabi with one.
		waitFor(() -> zones.getAdapter() != null && zones.getAdapter().getCount() == 5);
		assertEquals("Dubai", zones.getAdapter().getItem(0));

		// Position 2 is the second zone under the first heading; the feed narrows to two rows.
		zones.performItemClick(null, 2, 0);
		feed(main, 2);
		// With a header added, the list's adapter puts the zone header at position 0.
		assertEquals("Mall of the Emirates", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals("Red Thread", brandAt(list, 0).name);

		// Reset removes the header and brings back all four rows.
		click(main, R.id.main_right_drawer_reset);
		feed(main, 4);
		assertEquals(0, list.getHeaderViewsCount());

		// Walking into the Dubai Mall zone selects it, walking out clears it.
		shadowOf(locationManager()).simulateLocation(location(25.1972, 55.2796));
		waitFor(() -> list.getHeaderViewsCount() == 1);
		assertEquals("Dubai Mall", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		feed(main, 4);
		// Back at the starting point, outside every zone.
		shadowOf(locationManager()).simulateLocation(location(LAT, LON));
		waitFor(() -> list.getHeaderViewsCount() == 0);
	}

	@Test
	public void leftDrawerShowsTheUserAndOpensEachPart() throws Exception {
		// The drawer shows FNAME and PICKED_BRANDS_COUNT as stored; no offers are saved yet.
		prefs().putString(PreferencesProvider.FNAME, "Jane");
		prefs().putInt(PreferencesProvider.PICKED_BRANDS_COUNT, 6);
		MainActivity main = open(MainActivity.class);
		feed(main, 4);
		assertEquals("Jane", text(main, R.id.main_leftdrawer_name));
		assertEquals("6", text(main, R.id.main_leftdrawer_nobrands));
		assertEquals("0", text(main, R.id.main_leftdrawer_nosavedoffers));

		click(main, R.id.main_leftdrawer_savedoffers);
		// With zero saved offers the item only toasts instead of opening a screen.
		assertEquals(app.getString(R.string.main_noffers_saved), toast());

		click(main, R.id.main_leftdrawer_addoffer);
		// The add-offer item writes a mail to email_info.
		Intent mail = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.email_info), mail.getData().getSchemeSpecificPart());

		click(main, R.id.main_leftdrawer_share);
		Intent share = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.share_mellatra_body), share.getStringExtra(Intent.EXTRA_TEXT));

		click(main, R.id.main_leftdrawer_settings);
		assertEquals(SettingsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		click(main, R.id.main_leftdrawer_about);
		assertEquals(AboutActivity.class.getName(), nextStarted(main).getComponent().getClassName());

		// Favourite brands come back with OK: the feed loads again, with the brand followed there.
		click(main, R.id.main_leftdrawer_favoritebrands);
		Intent brands = nextStarted(main);
		// Favourite brands is opened with back_enabled set.
		assertTrue(brands.getBooleanExtra("back_enabled", false));
		// Brand 7 is followed on the server before the OK result, so the reload shows five rows.
		UserDataProvider.updateUserBrands(app, "7", "7", "");
		shadowOf(main).receiveResult(brands, Activity.RESULT_OK, null);
		feed(main, 5);

		// With a saved offer the saved offers open.
		prefs().putInt(PreferencesProvider.SAVED_OFFERS_COUNT, 1);
		// A fresh screen is opened after the count is set.
		main = open(MainActivity.class);
		click(main, R.id.main_leftdrawer_savedoffers);
		assertEquals(SavedOffersActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void withoutANameTheDrawerAsksToLogIn() {
		MainActivity main = open(MainActivity.class);
		// Setup stores no FNAME, so the name line asks to log in and clicking it finishes the
		// screen and opens login.
		assertEquals(app.getString(R.string.main_clicktologin), text(main, R.id.main_leftdrawer_name));
		click(main, R.id.main_leftdrawer_name);
		assertTrue(main.isFinishing());
		assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	/** Every fourth open asks to rate the app, until it is rated. */
	@Test
	public void rateUsOnEveryFourthOpenUntilRated() {
		// From a stored rate_count of 3, the next open shows no dialog and the one after it does.
		prefs().putInt(PreferencesProvider.rate_count, 3);
		open(MainActivity.class);
		assertFalse(ShadowDialog.getLatestDialog() instanceof RateUsDialog);

		MainActivity main = open(MainActivity.class);
		Dialog rate = ShadowDialog.getLatestDialog();
		assertTrue(rate instanceof RateUsDialog);
		rate.findViewById(R.id.rate_us_dialog_yes).performClick();
		// Yes opens the store page for the package and stores rate_rated.
		assertEquals("market://details?id=com.mellatra.android", nextStarted(main).getDataString());
		assertTrue(prefs().getBoolean(PreferencesProvider.rate_rated, false));

		prefs().putInt(PreferencesProvider.rate_count, 8);
		open(MainActivity.class);
		// Once rated, a later open shows no new dialog: the latest is still the old one.
		assertEquals(rate, ShadowDialog.getLatestDialog());

		// On a device with no store app, yes closes the dialog and stores rated all the same.
		prefs().putBoolean(PreferencesProvider.rate_rated, false);
		// Robolectric now throws ActivityNotFoundException for intents no activity answers.
		shadowOf(app).checkActivities(true);
		open(MainActivity.class);
		rate = ShadowDialog.getLatestDialog();
		rate.findViewById(R.id.rate_us_dialog_yes).performClick();
		assertFalse(rate.isShowing());
		assertTrue(prefs().getBoolean(PreferencesProvider.rate_rated, false));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the feed to show count rows and lays them out. */
	static ListView feed(MainActivity main, int count) {
		ListView list = (ListView) main.findViewById(R.id.main_listoffers);
		// The count excludes header views, and the adapter must be set first.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == count);
		// Half a second of looper time lets the rows lay out before a test reads them.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return list;
	}

	static Offers.OffersData.OfferBrand brandAt(ListView list, int row) {
		// The adapter holds the header views first, so the row is offset by their count.
		return (Offers.OffersData.OfferBrand) list.getAdapter().getItem(row + list.getHeaderViewsCount());
	}

	/** Scrolls the feed to a row and gives its view. */
	static View row(ListView list, int row) {
		// Scrolls the row into view, then maps its adapter position to a child index: row 2 with
		// no headers and first visible position 1 is child 1.
		list.setSelection(row + list.getHeaderViewsCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		return list.getChildAt(row + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** The first page of a feed row's pager that shows title. */
	static View page(ListView list, int row, String title) {
		ViewGroup pager = (ViewGroup) row(list, row).findViewById(R.id.offerbrand_component_pager);
		View first = null;
		// More than one child may show the title; the one with the smallest left edge is taken.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (title.equals(((TextView) page.findViewById(R.id.offer_component_title)).getText().toString())
					&& (first == null || page.getLeft() < first.getLeft()))
				first = page;
		}
		// Fails with the title as message when no page shows it.
		assertNotNull(title, first);
		return first;
	}

	/**
	 * A pull on the feed. Robolectric does not end the spinner's animation, which is what hands the
	 * pull on to the listener, so the test hands it on.
	 */
	static void pullDown(SwipeRefreshLayout swipe) throws Exception {
		// Reads the support library's private listener field by reflection and calls it as the end
		// of the animation would.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}
}
