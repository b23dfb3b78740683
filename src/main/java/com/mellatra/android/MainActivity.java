/*
 * Main screen: lists offers near the user's location, with a left drawer of account and menu
 * shortcuts and a right drawer of zones grouped by city. onCreate starts a ZoneStateMonitor and
 * connects a LocationClient. onConnected then takes the last location, builds the zone drawer from
 * the cache and loads offers. loadOffers fetches in the background by coordinates or by the
 * selected zone and stores the result in the shared offers field; on success it rebuilds the
 * action bar category spinner, whose selection callback displays them. Drawer picks, the reset
 * button and zone entry or exit change zoneSelectedId and reload, while offer actions check login
 * and post stats in the background.
 */
package com.mellatra.android;

import android.content.Intent;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.OnNavigationListener;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.JsonSyntaxException;
import com.mellatra.android.adapters.CategorizedItemsAdapter;
import com.mellatra.android.adapters.CategorizedItemsAdapter.Section;
import com.mellatra.android.adapters.MainOffersAdapter;
import com.mellatra.android.adapters.ZonesAdapter;
import com.mellatra.android.data.GsonHelper;
import com.mellatra.android.data.OffersDataProvider;
import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.ZonesDataProvider;
import com.mellatra.android.data.models.DefaultResponse;
import com.mellatra.android.data.models.Offer;
import com.mellatra.android.data.models.OfferWithBrand;
import com.mellatra.android.data.models.Offers;
import com.mellatra.android.data.models.SponsoredOffer;
import com.mellatra.android.data.models.Zone;
import com.mellatra.android.data.models.Zones;
import com.mellatra.android.data.models.Zones.ZonesData.City;
import com.mellatra.android.exceptions.ConnectivityException;
import com.mellatra.android.exceptions.DataException;
import com.mellatra.android.listeners.AsyncResultListener;
import com.mellatra.android.listeners.OfferActionListener;
import com.mellatra.android.listeners.SponsoredOfferActionListener;
import com.mellatra.android.listeners.ZoneStateListener;
import com.mellatra.android.location.ZoneStateMonitor;
import com.mellatra.android.ui.dialogs.LoginAskDialog;
import com.mellatra.android.ui.dialogs.LoginAskDialog.LoginDialogListener;
import com.mellatra.android.ui.dialogs.RateUsDialog;
import com.mellatra.android.utils.UiUtils;
import com.mellatra.android.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Acts as connection callback for the LocationClient, as the offer and sponsored offer listener
 * handed to MainOffersAdapter in displayOffers, and as the ZoneStateListener passed to the monitor
 * in onCreate.
 */
public class MainActivity extends ActionBarActivity implements
		ConnectionCallbacks, OnConnectionFailedListener,
		OfferActionListener, SponsoredOfferActionListener, ZoneStateListener {

	/**
	 * Request code for UserBrandsActivity; onActivityResult reloads offers only when this code
	 * returns with RESULT_OK.
	 */
	private static final int USER_BRAND_CODE = 99;

	/**
	 * User id from preferences, 0 when none is stored; sent as a decimal string with every data
	 * and stats request.
	 */
	private int uid;

	private DrawerLayout drawerLayout;
	private ListView mainListOffers;
	private View header;
	private SwipeRefreshLayout swipeLayout;

	private ListView rightList;
	private ActionBarDrawerToggle drawerToggle;

	private LocationClient locationClient;
	private ActionBar actionbar;

	/**
	 * Last loaded offers, from the cache in initView or the network in loadOffers; it is written
	 * on the background thread, and the category callback reads it when a category is picked.
	 */
	private Offers offers;

	private ZoneStateMonitor zoneStateMonitor;
	/**
	 * 0 means no zone is chosen: loadOffers queries by coordinates and displayOffers hides the
	 * header; any other value loads offers for that zone.
	 */
	private int zoneSelectedId = 0;
	/**
	 * Zone the monitor reports the user inside, 0 when outside; ZonesAdapter gets it separately
	 * from the selection.
	 */
	private int zoneEnteredId = 0;
	private String zoneSelectedName;
	/**
	 * Last fix, taken in onConnected; while it is null, the loadOffers task returns null and the
	 * user sees the check-internet toast.
	 */
	private Location currentLocation;

	/**
	 * Set only after zones are fetched and cached, so later successful offer loads skip
	 * refreshZones; a failed fetch leaves it false and the next load retries.
	 */
	private boolean didRefreshZones = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		actionbar = getSupportActionBar();
		uid = PreferencesProvider.getInstance(this).getInt(
				PreferencesProvider.UID, 0);

		zoneStateMonitor = new ZoneStateMonitor();
		// Connecting only starts here; zone drawer setup and the first offer load continue in
		// onConnected.
		zoneStateMonitor.startMonitoring(this);
		locationClient = new LocationClient(this, this, this);
		locationClient.connect();

		initView();

		// Runs on every creation, which is what advances the launch counter in tryShowRateDialog.
		tryShowRateDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();

		((Mellatra) getApplication()).getTracker();
		// Reports the screen start to Google Analytics; onStop reports the matching stop.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();

		((Mellatra) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	private void initView() {
		drawerLayout = (DrawerLayout) findViewById(R.id.main_drawer_layout);
		// The toggle both drives the drawer icon and, through these overrides, reruns
		// onPrepareOptionsMenu whenever a drawer settles, so the action bar switches between
		// drawer titles and category navigation.
		drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
				R.drawable.ic_drawer, 0, 0) {

			/** Called when a drawer has settled in a completely closed state. */
			@Override
			public void onDrawerClosed(View view) {
				// Below Honeycomb the support library's invalidation is used, since the framework
				// call is not available there.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					supportInvalidateOptionsMenu();
				else
					invalidateOptionsMenu();
			}

			/** Called when a drawer has settled in a completely open state. */
			@Override
			public void onDrawerOpened(View drawerView) {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
					supportInvalidateOptionsMenu();
				else
					invalidateOptionsMenu();
			}

		};
		drawerLayout.setDrawerListener(drawerToggle);

		mainListOffers = (ListView) findViewById(R.id.main_listoffers);
		// Inflated once with the list as parent for layout params but not attached; displayOffers
		// adds or removes it depending on the zone selection.
		header = getLayoutInflater().inflate(R.layout.main_listheader,
				mainListOffers, false);

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.main_swipe_container);
		swipeLayout.setColorScheme(R.color.orange, R.color.white, R.color.orange, R.color.white);
		// Pull to refresh reloads with whatever zone is currently selected.
		swipeLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadOffers();
			}

		});

		try {

			// Shows the cached offers from the last coordinate load before any network call; a
			// missing cache skips the spinner, and a parse or read error is only logged, leaving
			// the list empty until loadOffers succeeds.
			offers = (Offers) GsonHelper.getCachedObject(this, Offers.class);
			if (offers != null && offers.data != null)
				initActionBarListNavigation();

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fills the action bar spinner from offers.getOfferCategories(). Position 0 displays the whole
	 * offers field and logs "All Deals"; any other position, say 2, displays
	 * offers.filterOffersByCategory(categories.get(2)) and logs that category text. The callback
	 * reads the field at selection time, so it follows later reloads.
	 */
	private void initActionBarListNavigation() {
		final Tracker t = ((Mellatra) getApplication()).getTracker();
		final ArrayList<String> categories = offers.getOfferCategories();

		SpinnerAdapter adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, categories);
		OnNavigationListener callback = new OnNavigationListener() {
			@Override
			public boolean onNavigationItemSelected(int position, long id) {
				switch (position) {
				case 0:
					t.send(new HitBuilders.EventBuilder().setCategory(
							"Deal Category").setAction("All Deals").build());

					displayOffers(offers);
					break;

				default:
					t.send(new HitBuilders.EventBuilder().setCategory(
							"Deal Category").setAction(
							categories.get(position)).build());

					displayOffers(offers.filterOffersByCategory(categories
							.get(position)));
					break;
				}
				return true;
			}
		};
		actionbar.setListNavigationCallbacks(adapter, callback);
	}

	private void loadOffers() {
		// When location services are off, isLocationAvailable has already opened settings, so this
		// only stops any refresh spinner started by a pull.
		if (isLocationAvailable()) {

			if (!swipeLayout.isRefreshing())
				swipeLayout.setRefreshing(true);

			AsyncTask<Void, Void, Offers> task = new AsyncTask<Void, Void, Offers>() {
				@Override
				protected Offers doInBackground(Void... params) {
					// Without a fix nothing is requested and the task returns null, which
					// onPostExecute reports as a connectivity toast.
					Location location = currentLocation;
					Offers offers = null;
					try {
						if (location != null) {
							// With no zone selected, offers are fetched by coordinates and app
							// version and cached for initView on the next launch; an IOException
							// from the fetch or the store is only logged.
							if (zoneSelectedId == 0) {
								try {
									MainActivity.this.offers = OffersDataProvider
											.getOffers(
													MainActivity.this,
													uid + "",
													currentLocation
															.getLatitude(),
													currentLocation
															.getLongitude(),
													Utils.getAppVersion(MainActivity.this));

									GsonHelper.storeObject(MainActivity.this,
											MainActivity.this.offers);
								} catch (IOException e) {
									e.printStackTrace();
								}
							} else {

								// Mode comes from the launching intent's "zone_id" extra: 0 or
								// missing gives MODE_ACTIVE, any other value MODE_PASSIVE. The
								// extra is reset after the zone load returns, so with zone_id 5
								// the first zone load is passive and later ones are active.
								String mode = getIntent().getIntExtra(
										"zone_id", 0) == 0 ? OffersDataProvider.MODE_ACTIVE
										: OffersDataProvider.MODE_PASSIVE;

								MainActivity.this.offers = OffersDataProvider
										.getOffersByZone(MainActivity.this,
												uid + "",
												currentLocation.getLatitude(),
												currentLocation.getLongitude(),
												zoneSelectedId + "", mode);

								getIntent().putExtra("zone_id", 0);
							}
							// The returned copy is what onPostExecute checks; zone results are
							// kept in the field but not written to the cache.
							offers = MainActivity.this.offers;
						}
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (ConnectivityException e) {
						e.printStackTrace();
					} catch (DataException e) {
						e.printStackTrace();
					}
					// Each listed exception is only logged, so any failure ends with null and the
					// connectivity toast.
					return offers;
				}

				@Override
				protected void onPostExecute(Offers result) {
					// Runs on the UI thread; it stops the spinner and, on success, rebuilds the
					// spinner so its callback shows the new data, then fetches zones only after
					// the first success.
					if (swipeLayout.isRefreshing())
						swipeLayout.setRefreshing(false);

					if (result != null && result.data != null) {
						initActionBarListNavigation();

						if (!didRefreshZones)
							refreshZones();

					}
					else
						UiUtils.displayToast(MainActivity.this, getString(R.string.message_check_internet), Toast.LENGTH_SHORT);
				}

			};
			task.execute();
		}
		else
		{
			if(swipeLayout.isRefreshing())
				swipeLayout.setRefreshing(false);
		}
	}

	/**
	 * Sectioned adapter for the right drawer, one section per city with a header row holding the
	 * city name. As a field it exists before initRightList or the zone callbacks iterate its
	 * sections.
	 */
	CategorizedItemsAdapter adapter = new CategorizedItemsAdapter() {

		@Override
		protected View getHeaderView(String caption, int index,
				View convertView, ViewGroup parent) {
			// Reuses a recycled header row when one is given.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.zones_list_header, parent, false);
			}
			TextView city = (TextView) convertView
					.findViewById(R.id.zones_list_hearder_city);
			city.setText(caption);
			return convertView;
		}

	};

	/**
	 * Rebuilds the zone drawer from the cached zones, hands them to the monitor, and gives each
	 * city's ZonesAdapter the current selected and entered ids. It is called from onConnected and
	 * again after refreshZones stores fresh zones.
	 */
	private void initRightList() {
		try {

			// Clearing first keeps repeated calls from duplicating city sections.
			adapter.getSections().clear();

			Zones zones = (Zones) GsonHelper.getCachedObject(this, Zones.class);

			zoneStateMonitor.updateZones(zones);

			rightList = (ListView) findViewById(R.id.main_right_drawer_list);
			for (City city : zones.data.cities) {
				ZonesAdapter zonesAdapter = new ZonesAdapter(this, city.zones);
				zonesAdapter.setZoneSelectedId(zoneSelectedId);
				zonesAdapter.setZoneEnteredId(zoneEnteredId);
				adapter.addSection(city.city, zonesAdapter);
				rightList.setAdapter(adapter);
				rightList
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> adapterView,
									View view, int position, long id) {
								// Clicks on rows whose item is not a Zone are ignored.
								if (adapterView.getItemAtPosition(position) instanceof Zone) {
									Zone zone = (Zone) adapterView
											.getItemAtPosition(position);

									Tracker t = ((Mellatra) getApplication()).getTracker();
									t.send(new HitBuilders.EventBuilder()
											.setCategory("Zone Selected")
											.setAction(zone.point).build());

									// Tapping the zone already selected only closes the drawer; a
									// new zone updates every section's selection, redraws and
									// reloads offers for it.
									if (zoneSelectedId != zone.id) {

										zoneSelectedId = zone.id;
										zoneSelectedName = zone.point;
										for (Section section : adapter
												.getSections())
											((ZonesAdapter) section.adapter)
													.setZoneSelectedId(zoneSelectedId);
										adapter.notifyDataSetChanged();

										loadOffers();
									}
									
									drawerLayout.closeDrawer(Gravity.RIGHT);
								}
							}
						});
			}

		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * True when Utils reports location services on; otherwise it opens the system location
	 * settings screen and shows a toast on every call, returning false.
	 */
	private boolean isLocationAvailable() {
		boolean available = false;
		if (!Utils.isLocationServiceEnabled(this)) {
			startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			UiUtils.displayToast(this, getString(R.string.message_enable_location), Toast.LENGTH_SHORT);
		} else {
			available = true;
		}
		return available;
	}

	/**
	 * Refreshes the left drawer from preferences on each resume, so name, picture and counts
	 * reflect changes made in other screens.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ImageLoader imageLoader = ImageLoader.getInstance();
		String fname = PreferencesProvider.getInstance(this).getString(
				PreferencesProvider.FNAME, "");
		String imageUrl = PreferencesProvider.getInstance(this).getString(
				PreferencesProvider.PROFILE_PIC_URL, "");
		if (!imageUrl.equals("")) {
			ImageView profile = (ImageView) findViewById(R.id.main_leftdrawer_image);
			imageLoader.displayImage(imageUrl, profile);
		}
		TextView name = (TextView) findViewById(R.id.main_leftdrawer_name);
		if (!fname.equals(""))
			name.setText(fname);
		else {
			name.setText(getString(R.string.main_clicktologin));
			name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
					startActivity(new Intent(MainActivity.this,
							LoginActivity.class));
				}
			});
		}
		final TextView savedOffers = (TextView) findViewById(R.id.main_leftdrawer_nosavedoffers);
		final TextView followedBrands = (TextView) findViewById(R.id.main_leftdrawer_nobrands);
		// Both counts are read once per resume; the saved-offers handler below checks the value
		// from the last resume, not a fresh one.
		final int followedBrandsCount = PreferencesProvider.getInstance(this)
				.getInt(PreferencesProvider.PICKED_BRANDS_COUNT, 0);
		followedBrands.setText(followedBrandsCount + "");
		final int savedOffersCount = PreferencesProvider.getInstance(this)
				.getInt(PreferencesProvider.SAVED_OFFERS_COUNT, 0);
		savedOffers.setText(savedOffersCount + "");
		LinearLayout addOfferLayout = (LinearLayout) findViewById(R.id.main_leftdrawer_addoffer);
		LinearLayout savedOffersLayout = (LinearLayout) findViewById(R.id.main_leftdrawer_savedoffers);
		LinearLayout followedBrandsLayout = (LinearLayout) findViewById(R.id.main_leftdrawer_favoritebrands);
		LinearLayout settingsLayout = (LinearLayout) findViewById(R.id.main_leftdrawer_settings);
		LinearLayout shareMellatraLayout = (LinearLayout) findViewById(R.id.main_leftdrawer_share);
		LinearLayout aboutLayout = (LinearLayout) findViewById(R.id.main_leftdrawer_about);
		Button reset = (Button) findViewById(R.id.main_right_drawer_reset);
		// Reset sets the selection back to 0, so the reload queries by coordinates; zoneEnteredId
		// is left as it is.
		reset.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Tracker t = ((Mellatra) getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder()
						.setCategory("Zone Selected").setAction("Clear")
						.build());

				drawerLayout.closeDrawer(Gravity.RIGHT);
				zoneSelectedId = 0;
				for (Section section : adapter.getSections())
					((ZonesAdapter) section.adapter)
							.setZoneSelectedId(zoneSelectedId);
				adapter.notifyDataSetChanged();

				loadOffers();
			}
		});
		addOfferLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Tracker t = ((Mellatra) getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder().setCategory("Menu")
						.setAction("Add Offer").build());

				drawerLayout.closeDrawer(Gravity.LEFT);
				Utils.emailIntent(MainActivity.this,
						getString(R.string.main_addofferemail_body), null,
						getString(R.string.email_info));
			}
		});
		savedOffersLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Tracker t = ((Mellatra) getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder().setCategory("Menu")
						.setAction("Saved Offers").build());

				drawerLayout.closeDrawer(Gravity.LEFT);
				// isLoggedIn shows the login dialog when the profile was skipped; choosing login
				// replaces this activity with LoginActivity, and the other choice does nothing.
				if (isLoggedIn(new LoginDialogListener() {
					@Override
					public void onThanks() {
					}

					@Override
					public void onLogin() {
						finish();
						startActivity(new Intent(MainActivity.this,
								LoginActivity.class));
					}
				})) {
					if (savedOffersCount > 0) {
						startActivity(new Intent(MainActivity.this,
								SavedOffersActivity.class));
					} else {
						UiUtils.displayToast(MainActivity.this, getString(R.string.main_noffers_saved), Toast.LENGTH_SHORT);
					}
				}
			}
		});
		followedBrandsLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Tracker t = ((Mellatra) getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder().setCategory("Menu")
						.setAction("Favorite Brands").build());

				drawerLayout.closeDrawer(Gravity.LEFT);
				Intent i = new Intent(MainActivity.this,
						UserBrandsActivity.class);
				i.putExtra("back_enabled", true);
				// Started for a result so a change to followed brands reloads offers through
				// onActivityResult.
				startActivityForResult(i, USER_BRAND_CODE);
			}
		});
		settingsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Tracker t = ((Mellatra) getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder().setCategory("Menu")
						.setAction("Settings").build());

				drawerLayout.closeDrawer(Gravity.LEFT);
				startActivity(new Intent(MainActivity.this,
						SettingsActivity.class));
			}
		});
		shareMellatraLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Tracker t = ((Mellatra) getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder().setCategory("Menu")
						.setAction("Share Mellatra").build());

				drawerLayout.closeDrawer(Gravity.LEFT);
				String subject = getString(R.string.share_mellatra_subject);
				String body = getString(R.string.share_mellatra_body);
				Utils.shareIntent(MainActivity.this, subject, body);
			}
		});
		aboutLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Tracker t = ((Mellatra) getApplication()).getTracker();
				t.send(new HitBuilders.EventBuilder().setCategory("Menu")
						.setAction("About").build());

				drawerLayout.closeDrawer(Gravity.LEFT);
				startActivity(new Intent(MainActivity.this, AboutActivity.class));
			}
		});
	}

	private void displayOffers(Offers result) {

		// The adapter is dropped first because header views are added or removed next.
		mainListOffers.setAdapter(null);

		switch (zoneSelectedId) {
		case 0:
			// The header count check keeps the header attached at most once.
			if (mainListOffers.getHeaderViewsCount() > 0)
				mainListOffers.removeHeaderView(header);
			break;

		default:
			if (mainListOffers.getHeaderViewsCount() == 0)
				mainListOffers.addHeaderView(header);
			((TextView) header).setText(zoneSelectedName);
			break;
		}

		if (result.data != null && result.data.offerBrands != null) {
			MainOffersAdapter offersAdapter = new MainOffersAdapter(this, this,
					this);
			// Sponsored offers go in once, right after the first brand entry, and only when there
			// is at least one brand; with three brands the order is brand 0, the sponsored list,
			// brand 1, brand 2.
			for (int i = 0; i < result.data.offerBrands.size(); i++) {
				offersAdapter.addOffer(result.data.offerBrands.get(i));
				if (i == 0 && result.data.sponsoredOffers != null
						&& result.data.sponsoredOffers.size() > 0)
					offersAdapter.addSponsoredOffer(result.data.sponsoredOffers);
			}

			mainListOffers.setAdapter(offersAdapter);
		} else
			UiUtils.displayToast(MainActivity.this, getString(R.string.main_follow_morebrands), Toast.LENGTH_LONG);
	}

	/**
	 * Fetches zones for the uid and stored country id; on success it caches them, registers zone
	 * monitoring when the LocationClient is connected, rebuilds the drawer and sets
	 * didRefreshZones.
	 */
	private void refreshZones() {
		AsyncTask<Void, Integer, Zones> task = new AsyncTask<Void, Integer, Zones>() {

			@Override
			protected Zones doInBackground(Void... params) {
				Zones zones = null;
				try {

					int countryId = PreferencesProvider.getInstance(
							MainActivity.this).getInt(
							PreferencesProvider.COUNTRY_ID, 0);
					// countryId is sent as "0" when no country is stored.
					zones = ZonesDataProvider.getZones(MainActivity.this, uid
							+ "", countryId + "");

				} catch (ConnectivityException e) {
					e.printStackTrace();
				} catch (DataException e) {
					e.printStackTrace();
				}
				return zones;
			}

			@Override
			protected void onPostExecute(Zones result) {

				if (result != null) {
					try {
						// Stored before initRightList because that method reads zones from the
						// cache, not from this result.
						GsonHelper.storeObject(MainActivity.this, result);

						if (locationClient != null
								&& locationClient.isConnected())
							Utils.startMonitoringZones(MainActivity.this,
									locationClient, result);

						initRightList();

						didRefreshZones = true;

					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

		};

		task.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Reloads offers after the brands screen reports a change.
		if (requestCode == USER_BRAND_CODE && resultCode == RESULT_OK)
			loadOffers();
	}

	@Override
	public void onClick(final SponsoredOffer sponsoredOffer) {
		// Opens the sponsored link with no login check and records a detail stat in the
		// background; the response is not used.
		Utils.webIntent(MainActivity.this, sponsoredOffer.url);
		AsyncTask<Void, Void, DefaultResponse> statsTask = new AsyncTask<Void, Void, DefaultResponse>() {
			@Override
			protected DefaultResponse doInBackground(Void... params) {
				DefaultResponse defaultResponse = null;
				try {
					defaultResponse = OffersDataProvider.offerStats(
							MainActivity.this, uid + "", sponsoredOffer.id+"",
							OffersDataProvider.ACTION_DETAIL);
				} catch (ConnectivityException e) {
					e.printStackTrace();
				} catch (DataException e) {
					e.printStackTrace();
				}
				return defaultResponse;
			}
		};
		statsTask.execute();
	}

	@Override
	public void onClick(final OfferWithBrand offerWithBrand) {
		// When logged in, opens the offer details and records a detail stat. Otherwise the dialog
		// appears: its thanks choice opens the details and records the stat, and login replaces
		// this activity.
		if (isLoggedIn(new LoginDialogListener() {
			@Override
			public void onThanks() {
				Intent details = new Intent(MainActivity.this, DetailsActivity.class);
				details.putExtra("offer", offerWithBrand);
				startActivity(details);
				
				AsyncTask<Void, Void, DefaultResponse> statsTask = new AsyncTask<Void, Void, DefaultResponse>() {
					@Override
					protected DefaultResponse doInBackground(Void... params) {
						DefaultResponse defaultResponse = null;
						try {
							defaultResponse = OffersDataProvider.offerStats(
									MainActivity.this, uid + "", offerWithBrand.id+"",
									OffersDataProvider.ACTION_DETAIL);
						} catch (ConnectivityException e) {
						} catch (DataException e) {
						}
						return defaultResponse;
					}
				};
				statsTask.execute();
			}
			
			@Override
			public void onLogin() {
				finish();
				startActivity(new Intent(MainActivity.this,
						LoginActivity.class));
			}
		})) {
			Intent details = new Intent(MainActivity.this,
					DetailsActivity.class);
			details.putExtra("offer", offerWithBrand);
			startActivity(details);

			AsyncTask<Void, Void, DefaultResponse> statsTask = new AsyncTask<Void, Void, DefaultResponse>() {
				@Override
				protected DefaultResponse doInBackground(Void... params) {
					DefaultResponse defaultResponse = null;
					try {
						defaultResponse = OffersDataProvider.offerStats(
								MainActivity.this, uid + "", offerWithBrand.id+"",
								OffersDataProvider.ACTION_DETAIL);
					} catch (ConnectivityException e) {
					} catch (DataException e) {
					}
					return defaultResponse;
				}
			};
			statsTask.execute();
		}
	}

	@Override
	public void onShare(final OfferWithBrand offer) {
		// Subject and body come from string resources formatted with the offer name, title and
		// image URL; a share stat is then recorded.
		String subject = getString(R.string.share_offer_subject, offer.name);
		String body = getString(R.string.share_offer_body, offer.title,
				offer.image_url);
		Utils.shareIntent(this, subject, body);
		AsyncTask<Void, Void, DefaultResponse> statsTask = new AsyncTask<Void, Void, DefaultResponse>() {
			@Override
			protected DefaultResponse doInBackground(Void... params) {
				DefaultResponse defaultResponse = null;
				try {
					defaultResponse = OffersDataProvider.offerStats(
							MainActivity.this, uid + "", offer.id+"",
							OffersDataProvider.ACTION_SHARE);
				} catch (ConnectivityException e) {
				} catch (DataException e) {
				}
				return defaultResponse;
			}
		};
		statsTask.execute();
	}

	@Override
	public void onLike(final Offer offer, final boolean isLiked,
			final AsyncResultListener listener) {
		// When logged in, sends a like or unlike per isLiked. The listener receives true only for
		// a response with status 1; a null response or other status gives false. When not logged
		// in, the listener gets false at once while the dialog shows.
		if (isLoggedIn(new LoginDialogListener() {
			public void onThanks() {
			};

			public void onLogin() {
				finish();
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			};
		})) {
			final String action = isLiked ? OffersDataProvider.ACTION_LIKE
					: OffersDataProvider.ACTION_UNLIKE;

			AsyncTask<Void, Void, DefaultResponse> likeOfferTask = new AsyncTask<Void, Void, DefaultResponse>() {
				@Override
				protected DefaultResponse doInBackground(Void... params) {
					DefaultResponse defaultResponse = null;
					try {
						defaultResponse = OffersDataProvider.likeOffer(MainActivity.this,
								uid+"", offer.offer_id+"", action);
					} catch (ConnectivityException e) {
						e.printStackTrace();
					} catch (DataException e) {
						e.printStackTrace();
					}
					return defaultResponse;
				}

				@Override
				protected void onPostExecute(DefaultResponse result) {
					if (listener != null)
						if (result != null)
							if (result.status == 1)
								listener.onResult(true);
							else
								listener.onResult(false);
						else
							listener.onResult(false);
				}
			};
			likeOfferTask.execute();	
		} else {
			listener.onResult(false);
		}
	}

	@Override
	public void onComment(final OfferWithBrand offerWithBrand) {
		// Same as opening details for a logged-in user; for others the dialog's thanks choice does
		// nothing here.
		if (isLoggedIn(new LoginDialogListener() {
			@Override
			public void onThanks() {
			}

			@Override
			public void onLogin() {
				finish();
				startActivity(new Intent(MainActivity.this, LoginActivity.class));
			}
		})) {
			Intent details = new Intent(MainActivity.this, DetailsActivity.class);
			details.putExtra("offer", offerWithBrand);
			startActivity(details);

			AsyncTask<Void, Void, DefaultResponse> statsTask = new AsyncTask<Void, Void, DefaultResponse>() {
				@Override
				protected DefaultResponse doInBackground(Void... params) {
					DefaultResponse defaultResponse = null;
					try {
						defaultResponse = OffersDataProvider.offerStats(MainActivity.this,
								uid+"", offerWithBrand.id+"", OffersDataProvider.ACTION_DETAIL);
					} catch (ConnectivityException e) {
					} catch (DataException e) {
					}
					return defaultResponse;
				}
			};
			statsTask.execute();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		// Only failures that carry a resolution start one; otherwise currentLocation stays null
		// and offer loads return nothing.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {

		// Order matters: the drawer is built first so the monitor has zones, the last location is
		// fed to it before updates are requested, and then it is asked whether the user is already
		// in a zone.
		if (locationClient != null && locationClient.isConnected()) {

			initRightList();

			currentLocation = locationClient.getLastLocation();

			zoneStateMonitor.onLocationChanged(locationClient
					.getLastLocation());
			LocationRequest locationRequest = LocationRequest.create();
			locationClient.requestLocationUpdates(locationRequest,
					zoneStateMonitor);

			// When the monitor reports being inside a zone, the first load is skipped here;
			// onUserInZone loads offers whenever it is called.
			if (!zoneStateMonitor.isInZone())
				loadOffers();
		}
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	protected void onDestroy() {

		// Updates are removed and monitoring stopped only when the client is still connected.
		if (locationClient != null && locationClient.isConnected()) {
			locationClient.removeLocationUpdates(zoneStateMonitor);
			locationClient.disconnect();
			zoneStateMonitor.stopMonitoring(this);
		}

		super.onDestroy();
	}

	/* Creates a menu item for action bar. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/* Adjusts the action bar and menu to the open drawer. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Left drawer open: titled bar, standard mode, zones item hidden. Right drawer open:
		// titled bar, standard mode, home button off. Neither: category list navigation with the
		// zones item shown.
		boolean isLeftDrawerOpen = drawerLayout
				.isDrawerOpen(Gravity.LEFT);
		boolean isRightDrawerOpen = drawerLayout
				.isDrawerOpen(Gravity.RIGHT);
		if (isLeftDrawerOpen) {
			actionbar.setDisplayShowTitleEnabled(true);
			actionbar.setTitle(getString(R.string.main_actionbar_left_title));
			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			menu.findItem(R.id.main_menu_zones).setVisible(false);
		} else if (isRightDrawerOpen) {
			actionbar.setDisplayShowTitleEnabled(true);
			actionbar.setTitle(getString(R.string.main_actionbar_right_title));
			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
			actionbar.setHomeButtonEnabled(false);
		} else {
			actionbar.setDisplayHomeAsUpEnabled(true);
			actionbar.setHomeButtonEnabled(true);
			actionbar.setDisplayShowTitleEnabled(false);
			actionbar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
			menu.findItem(R.id.main_menu_zones).setVisible(true);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * SKIPPED_PROFILE defaults to true, so with no stored value the user counts as not logged in;
	 * a false result also shows the login dialog.
	 */
	private boolean isLoggedIn(LoginDialogListener listener) {
		boolean loggedIn = true;
		boolean skipped = PreferencesProvider.getInstance(this).getBoolean(
				PreferencesProvider.SKIPPED_PROFILE, true);
		if (skipped) {
			LoginAskDialog dialog = new LoginAskDialog(this, listener);
			dialog.show();
			loggedIn = false;
		}
		return loggedIn;
	}

	/* Responds to user selected item. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle consumes taps on the home icon before other items are handled.
		if (drawerToggle.onOptionsItemSelected(item))
			return true;
		switch (item.getItemId()) {
		case R.id.main_menu_zones:

			// A drawer that is open or still sliding counts as open and gets closed; only a fully
			// hidden drawer is opened.
			if (!drawerLayout.isDrawerOpen(Gravity.RIGHT)
					&& !drawerLayout.isDrawerVisible(Gravity.RIGHT)) {
				drawerLayout.openDrawer(Gravity.RIGHT);
			} else {
				drawerLayout.closeDrawer(Gravity.RIGHT);
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Synced after state restore so the drawer indicator matches whether a drawer is open.
		drawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		drawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onUserInZone(Zone zone) {
		// Entering a zone also selects it, so offers load for that zone and the header shows its
		// name.
		zoneEnteredId = zone.id;
		zoneSelectedId = zone.id;
		zoneSelectedName = zone.point;

		for (Section section : adapter.getSections()) {
			((ZonesAdapter) section.adapter).setZoneEnteredId(zoneEnteredId);
			((ZonesAdapter) section.adapter).setZoneSelectedId(zoneSelectedId);
		}

		adapter.notifyDataSetChanged();

		loadOffers();
	}

	@Override
	public void onUserLeftZone(Zone zone) {
		// Leaving clears both ids, returning to coordinate loading; zoneSelectedName is kept but
		// not shown while the selection is 0.
		zoneEnteredId = 0;
		zoneSelectedId = 0;

		for (Section section : adapter.getSections()) {
			((ZonesAdapter) section.adapter).setZoneEnteredId(zoneEnteredId);
			((ZonesAdapter) section.adapter).setZoneSelectedId(zoneSelectedId);
		}

		adapter.notifyDataSetChanged();

		loadOffers();
	}

	private void tryShowRateDialog() {
		// Until the user has rated, the counter starts at 1 and rises once per creation; the
		// dialog shows when it is a multiple of 4. Traced: launches one to three see 1, 2, 3 and
		// no dialog, the fourth sees 4 and shows it, the next dialog comes at 8.
		if (!PreferencesProvider.getInstance(this).getBoolean(PreferencesProvider.rate_rated, false)) {
			int count = PreferencesProvider.getInstance(this).getInt(PreferencesProvider.rate_count, 1);

			if (count % 4 == 0) {
				RateUsDialog dialog = new RateUsDialog(this);
				dialog.show();
			}
			PreferencesProvider.getInstance(this).putInt(PreferencesProvider.rate_count, count + 1);
		}
	}

}
