/*
 * Loads the user's brands grouped by category in a background task and shows them as a sectioned
 * list. The user can toggle single brands, toggle all shown rows, or narrow the list through the
 * search view or the action-bar spinner. Each toggle keeps followCount, follow_ids and
 * unfollow_ids in step. Done sends both id lists only when at least five brands are selected.
 * After a successful save it stores the pick in preferences, sets RESULT_OK and finishes, opening
 * MainActivity unless "back_enabled" was passed.
 */
package com.mellatra.android;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mellatra.android.adapters.CategorizedItemsAdapter;
import com.mellatra.android.adapters.UserBrandsAdapter;
import com.mellatra.android.data.PreferencesProvider;
import com.mellatra.android.data.UserDataProvider;
import com.mellatra.android.data.models.DefaultResponse;
import com.mellatra.android.data.models.UserBrands;
import com.mellatra.android.exceptions.ConnectivityException;
import com.mellatra.android.exceptions.DataException;
import com.mellatra.android.ui.dialogs.LoadingDialog;
import com.mellatra.android.utils.UiUtils;
import com.mellatra.android.utils.Utils;

import java.util.ArrayList;

/**
 * An Activity class to create a user profile based on chosen brands.
 * <p/>
 * When it is not started with "back_enabled", the main activity is opened
 * after the brands have been saved.
 */
public class UserBrandsActivity extends ActionBarActivity
{
	/**
	 * Read from preferences with default 0 and sent as a string with both the load and the save
	 * request.
	 */
	private int						uid;
	/**
	 * Number of selected brands over all loaded brands, not just the shown rows. loadBrands seeds
	 * it from the server flags and every toggle adjusts it.
	 */
	private int						followCount						= 0;
	/**
	 * State of the follow-all toggle; deselecting any single brand resets it to false.
	 */
	private boolean					isFollowAll;
	private ListView				list;
	private TextView				followAll;
	private Button					done;
	private Button					suggestBrand;
	/**
	 * Rebuilt on every displayUserBrands call, so follow-all only touches the rows of the current
	 * filter.
	 */
	private CategorizedItemsAdapter	adapter;
	/**
	 * Holds changes made on this screen only: brands selected before opening are in neither list,
	 * and each toggle moves an id into one list and out of the other. Example: select brand 7,
	 * then deselect it, giving follow_ids [] and unfollow_ids [7].
	 */
	private ArrayList<Integer>		follow_ids;
	private ArrayList<Integer>		unfollow_ids;
	/**
	 * Null until the load succeeds; every filter and menu listener checks for null, so using them
	 * earlier does nothing.
	 */
	private ArrayList<UserBrands.CategorizedBrand>	categorizedBrands;
	/**
	 * The dialog of the last request. onDestroy dismisses it, so a request that outlives the
	 * screen leaks no window and its own dismiss does nothing.
	 */
	private LoadingDialog			loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, so this order is required.
		supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.userbrands_main);

		// Read before loadBrands because the background task builds its request from uid.
		uid = PreferencesProvider.getInstance(UserBrandsActivity.this).getInt(PreferencesProvider.UID, 0);
		// initView must run first: onPostExecute of the load enables followAll and uses the id
		// lists.
		initView();
		loadBrands();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Google analytics
		((Mellatra) getApplication()).getTracker();
		// Paired with reportActivityStop in onStop so analytics sees when the screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Google analytics
		((Mellatra) getApplication()).getTracker();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onDestroy()
	{
		// Null only if no request has started yet.
		if (loadingDialog != null)
		{
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// One instance shared by the query listener, used only for searchUserBrands.
		final UserBrands userBrands = new UserBrands();
		getMenuInflater().inflate(R.menu.userbrands_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.userbrand_menu_search);
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{

			@Override
			public boolean onQueryTextSubmit(String search)
			{

				// False leaves submit to the SearchView's default handling; filtering already
				// happens on each text change.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String search)
			{

				if (categorizedBrands != null)
				{
					// Each keystroke builds a new adapter from the search result.
					displayUserBrands(userBrands.searchUserBrands(categorizedBrands, search));
				}
				return false;
			}
		});

		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener()
		{

			@Override
			public boolean onMenuItemActionExpand(MenuItem item)
			{

				// Returning true lets the search view expand; collapsing restores the full list.
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item)
			{
				if (categorizedBrands != null)
				{
					displayUserBrands(categorizedBrands);
				}
				return true;
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener()
		{

			@Override
			public boolean onClose()
			{
				if (categorizedBrands != null)
				{
					displayUserBrands(categorizedBrands);
				}
				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{

		switch (item.getItemId())
		{
			case android.R.id.home :
				// Leaves without saving, so the pending id lists are dropped. Home is shown only
				// when "back_enabled" was set.
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initActionBar()
	{
		ActionBar actionBar = getSupportActionBar();
		// Spinner entries come from a resource array. Position 0 shows all brands, position 1 the
		// suggested brands, and other positions change nothing.
		SpinnerAdapter adapter = ArrayAdapter.createFromResource(this, R.array.userbrands_menu_array, android.R.layout.simple_spinner_dropdown_item);
		ActionBar.OnNavigationListener callback = new ActionBar.OnNavigationListener()
		{

			@Override
			public boolean onNavigationItemSelected(int position, long id)
			{

				switch (position)
				{

					case 0 :

						if (categorizedBrands != null)
						{
							displayUserBrands(categorizedBrands);
						}
						break;

					case 1 :

						if (categorizedBrands != null)
						{
							UserBrands userBrands = new UserBrands();
							displayUserBrands(userBrands.getSuggestedBrands(categorizedBrands));
						}
						break;
				}
				return true;
			}
		};
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// In list navigation mode the spinner takes the title's place.
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setListNavigationCallbacks(adapter, callback);
	}

	private void initView()
	{
		follow_ids = new ArrayList<Integer>();
		unfollow_ids = new ArrayList<Integer>();
		list = (ListView) findViewById(R.id.userbrands_list);
		done = (Button) findViewById(R.id.userbrands_done);
		done.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The minimum is checked against followCount, which includes brands selected
				// before this screen opened.
				int minBrands = 5;
				if (followCount >= minBrands)
				{
					updateUserBrands();
				}
				else
				{
					UiUtils.displayToast(UserBrandsActivity.this, getString(R.string.userbrands_select_atleast, minBrands), Toast.LENGTH_SHORT);
				}
			}
		});
		// The same extra decides later whether MainActivity is started after the save.
		if (getIntent().getBooleanExtra("back_enabled", false))
		{
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		isFollowAll = false;
		followAll = (TextView) findViewById(R.id.userbrands_selectall);
		// Stays disabled until brands load, and for good if the load fails.
		followAll.setEnabled(false);
		followAll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				isFollowAll = !isFollowAll;
				if (isFollowAll)
				{
					followAll.setTextColor(getResources().getColor(R.color.orange));
				}
				else
				{
					followAll.setTextColor(getResources().getColor(R.color.gray_txt));
				}

				// Sets every row of the current adapter. The count changes only for a brand whose
				// state changes, so selected brands outside a filtered list still count.
				UserBrands.Brand b;
				for (CategorizedItemsAdapter.Section s : adapter.getSections())
				{
					for (int i = 0; i < s.adapter.getCount(); i++)
					{
						b = (UserBrands.Brand) s.adapter.getItem(i);
						// Example: ten rows shown with three selected; follow-all adds 7 to
						// followCount.
						if (b.is_selected != isFollowAll)
						{
							followCount += isFollowAll ? 1 : -1;
						}
						b.is_selected = isFollowAll;

						if (b.is_selected)
						{
							if (!follow_ids.contains(b.id))
							{
								follow_ids.add(b.id);
							}

							if (unfollow_ids.contains(b.id))
							{
								// Integer.valueOf forces remove by value; remove(int) would treat
								// the id as an index.
								unfollow_ids.remove(Integer.valueOf(b.id));
							}
						}
						else
						{
							if (!unfollow_ids.contains(b.id))
							{
								unfollow_ids.add(b.id);
							}

							if (follow_ids.contains(b.id))
							{
								follow_ids.remove(Integer.valueOf(b.id));
							}
						}
					}
				}

				adapter.notifyDataSetChanged();
			}
		});
	}

	private void loadBrands()
	{
		// The field points to the newest dialog for onDestroy, while the final local lets this
		// task dismiss its own dialog.
		final LoadingDialog dialog = loadingDialog = new LoadingDialog(this, getString(R.string.userbrands_dialog_title_gettingbrands), getString(R.string.message_wait));
		dialog.show();

		new AsyncTask<Void, Void, ArrayList<UserBrands.CategorizedBrand>>()
		{
			@Override
			protected ArrayList<UserBrands.CategorizedBrand> doInBackground(Void... params)
			{
				ArrayList<UserBrands.CategorizedBrand> list = null;
				try
				{
					// Both exception types are only logged, so any failure returns null and ends
					// in the toast.
					list = UserDataProvider.getUserBrands(UserBrandsActivity.this, uid + "").getCategorizedBrands();
				}
				catch (ConnectivityException e)
				{
					e.printStackTrace();
				}
				catch (DataException e)
				{
					e.printStackTrace();
				}
				return list;
			}

			@Override
			protected void onPostExecute(ArrayList<UserBrands.CategorizedBrand> result)
			{
				dialog.dismiss();

				// On null, categorizedBrands stays null, the spinner is never set up and the list
				// stays empty.
				if (result != null)
				{
					followAll.setEnabled(true);
					// Seeds the count from server flags; e.g. two categories with 3 and 1 selected
					// brands give 4.
					for (UserBrands.CategorizedBrand categorizedBrand : result)
					{
						for (UserBrands.Brand b : categorizedBrand.brands)
						{
							if (b.is_selected)
							{
								followCount++;
							}
						}
					}
					categorizedBrands = result;
					// Spinner callbacks are attached only after categorizedBrands is set.
					initActionBar();
				}
				else
				{
					UiUtils.displayToast(UserBrandsActivity.this, getString(R.string.message_check_internet), Toast.LENGTH_SHORT);
				}
			}
		}.execute();
	}

	private void displayUserBrands(ArrayList<UserBrands.CategorizedBrand> categorizedBrands)
	{
		// Header rows reuse convertView when given and inflate a new TextView otherwise.
		adapter = new CategorizedItemsAdapter()
		{

			@Override
			protected View getHeaderView(String caption, int index, View convertView, ViewGroup parent)
			{
				TextView result = (TextView) convertView;

				if (convertView == null)
				{
					result = (TextView) getLayoutInflater().inflate(R.layout.userbrands_list_header, parent, false);
				}
				result.setText(caption);
				return result;
			}
		};

		for (UserBrands.CategorizedBrand categorizedBrand : categorizedBrands)
		{
			// One section per category, captioned with its categoryName.
			UserBrandsAdapter userBrandsAdapter = new UserBrandsAdapter(this, categorizedBrand.brands);
			adapter.addSection(categorizedBrand.categoryName, userBrandsAdapter);
		}


		View footer = getLayoutInflater().inflate(R.layout.userbrands_list_footer, list, false);
		suggestBrand = (Button) footer.findViewById(R.id.userbrands_list_footer_tellus);
		suggestBrand.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Tracker t = ((Mellatra) getApplication()).getTracker();
				// Logs a Brands/Suggest analytics event before opening the email intent.
				t.send(new HitBuilders.EventBuilder("Brands", "Suggest").build());
				Utils.emailIntent(UserBrandsActivity.this,
				        getString(R.string.userbrands_email_subject),
				        getString(R.string.userbrands_email_body), getString(R.string.email_info));
			}
		});

		// Repeated calls keep a single footer because it is added only when the list has none.
		if (list.getFooterViewsCount() == 0)
		{
			list.addFooterView(footer);
		}
		// The footer is added before setAdapter, which older ListView versions require.
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// The instanceof check skips section headers and the footer, which are not Brand
				// rows.
				if (adapterView.getItemAtPosition(position) instanceof UserBrands.Brand)
				{
					UserBrands.Brand b = (UserBrands.Brand) adapterView.getItemAtPosition(position);

					if (b.is_selected)
					{
						// Deselecting one brand also clears the follow-all state and resets its
						// color.
						followAll.setTextColor(getResources().getColor(R.color.gray_txt));
						isFollowAll = false;

						followCount--;
						b.is_selected = false;
						adapter.notifyDataSetChanged();

						if (!unfollow_ids.contains(b.id))
						{
							unfollow_ids.add(b.id);
						}

						if (follow_ids.contains(b.id))
						{
							follow_ids.remove(Integer.valueOf(b.id));
						}
					}
					else
					{
						// Selecting a single brand leaves isFollowAll unchanged, even if every row
						// is now selected.
						followCount++;
						b.is_selected = true;
						adapter.notifyDataSetChanged();

						if (!follow_ids.contains(b.id))
						{
							follow_ids.add(b.id);
						}

						if (unfollow_ids.contains(b.id))
						{
							unfollow_ids.remove(Integer.valueOf(b.id));
						}
					}
				}
			}
		});
	}

	private void updateUserBrands()
	{
		final LoadingDialog dialog = loadingDialog = new LoadingDialog(this, getString(R.string.userbrands_dialog_title_buildingprofile), getString(R.string.message_wait));
		dialog.show();

		new AsyncTask<Void, Void, DefaultResponse>()
		{
			@Override
			protected DefaultResponse doInBackground(Void... params)
			{
				DefaultResponse response = null;
				// ArrayList.toString gives "[3, 7]"; stripping the brackets leaves "3, 7", and an
				// empty list becomes "".
				String followIds = follow_ids.toString().replace("[", "").replace("]", "");
				String unfollowIds = unfollow_ids.toString().replace("[", "").replace("]", "");

				try
				{
					response = UserDataProvider.updateUserBrands(UserBrandsActivity.this, uid + "", followIds, unfollowIds);
				}
				catch (ConnectivityException e)
				{
					e.printStackTrace();
				}
				catch (DataException e)
				{
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(DefaultResponse result)
			{
				dialog.dismiss();

				// Any non-null response counts as success; its content is not examined.
				if (result != null)
				{
					PreferencesProvider.getInstance(UserBrandsActivity.this).putBoolean(PreferencesProvider.PICKED_BRANDS, true);
					// Stores the total selection count, not just the brands added here.
					PreferencesProvider.getInstance(UserBrandsActivity.this).putInt(PreferencesProvider.PICKED_BRANDS_COUNT, followCount);
					setResult(RESULT_OK);

					// finish only schedules the close, so the following startActivity still runs
					// from this activity.
					finish();

					if (!getIntent().getBooleanExtra("back_enabled", false))
					{
						startActivity(new Intent(UserBrandsActivity.this, MainActivity.class));
					}
				}
				else
				{
					// The selection and id lists are kept, so Done can be tried again.
					UiUtils.displayToast(UserBrandsActivity.this, getString(R.string.message_check_internet), Toast.LENGTH_SHORT);
				}
			}
		}.execute();
	}
}
