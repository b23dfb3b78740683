/*
 * Lists the saved offers grouped by brand from a cached OffersData object, after first deleting
 * those whose end date has passed. onCreate calls checkExpiredOffers before displaySavedOffers so
 * that expired offers never appear, and each of the two reads the cache again through GsonHelper.
 * A long press opens a one-item context menu whose selection reaches deleteItem, which deletes the
 * offer, lowers the SAVED_OFFERS_COUNT preference and rebuilds the list. When no brand remains,
 * the screen closes with a toast.
 */
package com.mellatra.android;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonSyntaxException;
import com.mellatra.android.adapters.CategorizedItemsAdapter;
import com.mellatra.android.adapters.SavedOffersAdapter;
import com.mellatra.android.data.GsonHelper;
import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.models.Offer;
import com.mellatra.android.data.models.OfferWithBrand;
import com.mellatra.android.data.models.Offers.OffersData;
import com.mellatra.android.data.models.Offers.OffersData.OfferBrand;
import com.mellatra.android.utils.UiUtils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SavedOffersActivity extends ActionBarActivity {

	/**
	 * Section adapter of the list currently shown. deleteItem resolves the long-pressed position
	 * through it, so it must be rebuilt whenever the list is.
	 */
	CategorizedItemsAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.savedoffers_main);

		initActionBar();
		checkExpiredOffers();
		displaySavedOffers();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Get an Analytics tracker
		((Mellatra) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();

		((Mellatra) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case android.R.id.home:
			finish();
			break;

		}

		return super.onOptionsItemSelected(item);

	}

	private void initActionBar() {

		ActionBar ab = getSupportActionBar();
		ab.setTitle(getString(R.string.saved_offers_title));
		ab.setDisplayHomeAsUpEnabled(true);
	}

	private void checkExpiredOffers() {

		try {

			// End dates are read with a numeric hour of 0 to 23 that may lack padding, and minutes
			// and seconds of two digits each.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:mm:ss",
					Locale.getDefault());
			ArrayList<OfferBrand> offerBrands = ((OffersData) GsonHelper
					.getCachedObject(this, OffersData.class)).offerBrands;

			for (OfferBrand offerBrand : offerBrands)
				for (Offer offer : offerBrand.offers) {

					// Only the brand id and offer id are copied, and these are all this object
					// carries into delete.
					OfferWithBrand offerWithBrand = new OfferWithBrand();
					offerWithBrand.brand_id = offer.brand_id;
					offerWithBrand.id = offer.id;

					Date endDate = null;

					try {
						Log.d("end date", offer.date_end);
						endDate = sdf.parse(offer.date_end);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// An end date that fails to parse leaves endDate null, so that offer is kept.
					boolean expired = endDate != null
							&& new Date().after(endDate);

					// The saved-offers counter drops only when delete reports success, which keeps
					// it in step with the offers actually removed.
					if (expired)
						if (offerWithBrand.delete(this)) {

							// Decrement saved offers count
							int count = PreferencesProvider.getInstance(this)
									.getInt(PreferencesProvider.SAVED_OFFERS_COUNT,
											0);

							PreferencesProvider.getInstance(this).putInt(
									PreferencesProvider.SAVED_OFFERS_COUNT,
									count - 1);
						}

				}

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void displaySavedOffers() {

		adapter = new CategorizedItemsAdapter() {

			@Override
			protected View getHeaderView(String caption, int index,
					View convertView, ViewGroup parent) {

				// A recycled header view is reused; a new one is inflated only when the list
				// offers none.
				TextView result = (TextView) convertView;

				if (convertView == null) {
					result = (TextView) getLayoutInflater().inflate(
							R.layout.userbrands_list_header, parent, false);
				}

				result.setText(caption);

				return result;
			}
		};

		try {
			ArrayList<OfferBrand> offerBrands = ((OffersData) GsonHelper
					.getCachedObject(this, OffersData.class)).offerBrands;

			// finish only schedules the close, so the toast that follows still appears.
			if (offerBrands.size() == 0) {

				finish();

				UiUtils.displayToast(this,
						getString(R.string.main_noffers_saved), Toast.LENGTH_SHORT);

			} else {

				ListView list = (ListView) findViewById(R.id.savedoffers_list);
				// The old adapter is detached before the list is rebuilt, as it is after each
				// deletion.
				list.setAdapter(null);

				registerForContextMenu(list);

				for (OfferBrand offerBrand : offerBrands) {

					SavedOffersAdapter savedOffersAdapter = new SavedOffersAdapter(
							this, offerBrand.offers);
					// Each brand becomes a section whose header shows the brand name and whose
					// rows are that brand's offers.
					adapter.addSection(offerBrand.name, savedOffersAdapter);
					list.setAdapter(adapter);
				}
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void deleteItem(int position) {

		// The position is the one the context menu reports for the long-pressed row, resolved
		// through the section adapter built in displaySavedOffers.
		Offer offer = (Offer) adapter.getItem(position);

		OfferWithBrand offerWithBrand = new OfferWithBrand();
		offerWithBrand.brand_id = offer.brand_id;
		offerWithBrand.id = offer.id;

		if (offerWithBrand.delete(SavedOffersActivity.this)) {

			// Decrement saved offers count
			int count = PreferencesProvider.getInstance(
					SavedOffersActivity.this).getInt(
					PreferencesProvider.SAVED_OFFERS_COUNT, 0);

			PreferencesProvider.getInstance(SavedOffersActivity.this).putInt(
					PreferencesProvider.SAVED_OFFERS_COUNT, count - 1);

			// Rebuilding reads the cache again, so the deleted offer disappears. Removing the last
			// offer closes the screen.
			displaySavedOffers();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Only one item exists, and onContextItemSelected does not check its id, so any selection
		// deletes the pressed offer.
		menu.add(0, 0, 0, getString(R.string.saved_offers_delete));

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		deleteItem(info.position);

		return super.onContextItemSelected(item);
	}

}
