/*
 * Exercises DetailsActivity against the test server from JobTestBase. The first test logs a user
 * in through preferences and seeds a comment. It then checks the title, end date, place with
 * distance, posting and refreshing comments, saving once and refusing a second save, the share
 * subject and the redeem dialog, and waits on the server's stat counters for the save and redeem
 * hits. The second test checks that an anonymous user can't comment or save, and that a blank
 * comment or empty barcode is refused.
 */
package com.mellatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellatra.android.data.OffersDataProvider;
import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.models.OfferWithBrand;
import com.mellatra.android.ui.dialogs.RedeemDialog;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class DetailsActivityTest extends JobTestBase {

	/** Offer 1 of the catalogue, as the feed hands it on. */
	static OfferWithBrand dresses() {
		OfferWithBrand offer = new OfferWithBrand();
		offer.id = 1;
		offer.offer_id = 101;
		offer.brand_id = 1;
		offer.category_id = 1;
		offer.category = "Fashion";
		offer.name = "Red Thread";
		offer.type_id = 2;
		offer.type = "Coupon";
		offer.title = "20% off dresses";
		offer.detail = "Show the barcode at the till for 20% off any dress.";
		offer.barcode = "RT2020DRESS";
		offer.date_start = "2024-01-01 0:00:00";
		// An end date far ahead keeps the offer current, and the screen shows only its month and
		// day.
		offer.date_end = "2035-12-31 23:59:59";
		offer.available_at = "Red Thread, Dubai Mall";
		// The screen shows this in metres: 0.947 becomes "947 m" in the available-at line.
		offer.distance = 0.947;
		return offer;
	}

	static DetailsActivity openDetails(OfferWithBrand offer) {
		return open(DetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class)
				.putExtra("offer", offer));
	}

	@Test
	public void detailsShowTheOfferAndItsActionsReachTheServer() throws Exception {
		// A uid together with SKIPPED_PROFILE set to false is what the screen treats as logged in;
		// the second test leaves them unset to get the refusals.
		prefs().putInt(PreferencesProvider.UID, 7);
		prefs().putBoolean(PreferencesProvider.SKIPPED_PROFILE, false);
		// Seeded through the data provider under another uid, so the count shows 1 before the user
		// posts.
		OffersDataProvider.commentOffer(app, "9", "101", "Great deal");
		DetailsActivity details = openDetails(dresses());
		assertEquals("Red Thread", details.getSupportActionBar().getTitle());
		assertEquals("Ends: December 31", MainActivityTest.text(details, R.id.details_date_end));
		assertEquals("Available at: Red Thread, Dubai Mall (947 m)",
				MainActivityTest.text(details, R.id.details_available_at));
		// Comments load in the background, so the test polls until the count appears.
		waitFor(() -> "1".equals(MainActivityTest.text(details, R.id.details_comments_count)));

		EditText comment = (EditText) details.findViewById(R.id.details_usercomment);
		// The user taps the field to write: Robolectric's activity keeps its focus apart.
		comment.requestFocus();
		shadowOf(details).setCurrentFocus(comment);
		comment.setText("Nice");
		click(details, R.id.details_postcomment);
		waitFor(() -> "2".equals(MainActivityTest.text(details, R.id.details_comments_count)));
		assertTrue(((TextView) ((LinearLayout) details.findViewById(R.id.details_comments)).getChildAt(1)
				.findViewById(R.id.comment_component_name_comment)).getText().toString().endsWith(": Nice"));

		// A comment added behind the screen's back shows only after the refresh tap, which takes
		// the count to 3.
		OffersDataProvider.commentOffer(app, "9", "101", "Thanks");
		click(details, R.id.details_refresh_comments);
		waitFor(() -> "3".equals(MainActivityTest.text(details, R.id.details_comments_count)));

		click(details, R.id.details_save);
		assertEquals(app.getString(R.string.details_offersaved), toast());
		// Both isSaved and the SAVED_OFFERS_COUNT preference record the save; the second tap only
		// toasts, and the server still counts one save.
		assertTrue(dresses().isSaved(app));
		assertEquals(1, prefs().getInt(PreferencesProvider.SAVED_OFFERS_COUNT, 0));
		click(details, R.id.details_save);
		assertEquals(app.getString(R.string.details_offeralreadysaved), toast());
		waitFor(() -> server.stat(1, OffersDataProvider.ACTION_SAVE) == 1);

		click(details, R.id.details_share);
		// Sharing goes through a chooser whose wrapped intent carries a subject built from the
		// brand name.
		Intent share = nextStarted(details).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Red Thread deal on Mellatra", share.getStringExtra(Intent.EXTRA_SUBJECT));

		assertEquals(View.VISIBLE, details.findViewById(R.id.details_redeem).getVisibility());
		click(details, R.id.details_redeem);
		assertTrue(ShadowDialog.getLatestDialog() instanceof RedeemDialog);
		assertEquals("RT2020DRESS", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.redeem_barcode))
				.getText().toString());
		waitFor(() -> server.stat(1, OffersDataProvider.ACTION_REDEEM) == 1);
	}

	@Test
	public void detailsRefuseWhatCannotBeDone() {
		// A copy of the same offer under other ids with an empty barcode, so redeem has nothing to
		// show.
		OfferWithBrand jeans = dresses();
		jeans.id = 3;
		jeans.offer_id = 103;
		jeans.barcode = "";
		DetailsActivity details = openDetails(jeans);

		// Not logged in: nothing is posted or saved.
		((EditText) details.findViewById(R.id.details_usercomment)).setText("Hi");
		click(details, R.id.details_postcomment);
		assertEquals(app.getString(R.string.details_loginfirst), toast());
		click(details, R.id.details_save);
		assertEquals(app.getString(R.string.details_loginfirst), toast());

		// With the flag cleared, the refusals that follow come from the whitespace-only comment
		// and the empty barcode rather than from being logged out.
		prefs().putBoolean(PreferencesProvider.SKIPPED_PROFILE, false);
		((EditText) details.findViewById(R.id.details_usercomment)).setText("  ");
		click(details, R.id.details_postcomment);
		assertEquals(app.getString(R.string.details_entercommentfirst), toast());
		click(details, R.id.details_redeem);
		assertEquals(app.getString(R.string.details_nobarcode), toast());
	}
}
