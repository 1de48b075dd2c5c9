/*
 * Lets the user pick countries by dial code from a list loaded in the background, with the picked
 * ones shown first. LoadCountriesTask fills countries, and the list view shows it through one
 * CountryAdapter. Item clicks flip each country's favorite flag, which is the selection state.
 * Typing in the search box schedules a FilterCountriesTask after 500 ms of quiet; the filtered
 * list holds copies, so clicks on it are written back into countries by display name. Saving walks
 * countries, stores the chosen codes and names as comma-joined preferences, starts the
 * international mapping task and finishes with RESULT_OK.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.CountryAdapter;
import com.yo.callblocker.pro.backup.AnalyticsTracker;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.model.Phone;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChooseCountryCodeActivity extends Activity {
	private ArrayList<String> selectedNames = new ArrayList<String>();
	private ArrayList<String> selectedCodes = new ArrayList<String>();
	private ArrayList<Phone> countries, filteredCountries;
	private CountryAdapter adapter;
	private Phone currentCountry;
	private ListView listView;
	private RelativeLayout rootView;
	private RelativeLayout titleBarView;
	private RelativeLayout searchViewParent;
	private RelativeLayout selectAllView;
	/**
	 * Select-all state: set from the saved names at load time, flipped by the select-all view, and
	 * used to pick the select-all icon.
	 */
	private boolean allSelected;
	private ImageView selectButton;
	private TextView noResultsView;
	private FloatingActionButton doneButton;
	private Context context;
	private String searchText;
	private EditText searchBox;
	private ImageView searchButton;
	/**
	 * Only one task of each kind is kept. Starting a new one cancels the previous one, and
	 * onDestroy cancels all three.
	 */
	private LoadCountriesTask loadTask;
	private FilterCountriesTask filterTask;
	private SaveCountriesTask saveTask;
	private Animation hideAnimation, showAnimation;
	private boolean fabHidden;
	/**
	 * First visible list position seen at the last scroll-state change. It is compared with the
	 * current position to decide whether to show or hide the done button.
	 */
	private int lastFirstVisible;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.country_layout);
		context = this;
		AnalyticsTracker.getInstance().trackEvent(context, "Country screen launched");
		// Leaving by back before a save completes returns RESULT_CANCELED; only SaveCountriesTask
		// switches the result to RESULT_OK.
		setResult(RESULT_CANCELED);
		// Views must be bound before applyTheme, which colors doneButton.
		bindViews();
		applyTheme();
		startLoadCountries();
	}

	/**
	 * Called from the layout when the back or done view is clicked.
	 */
	public void viewClickHandler(View v) {
		switch (v.getId()) {

		case R.id.back_view:
			finish();
			break;

		case R.id.done_imageview:
			saveSelection();
			break;

		default:
			break;
		}
	}

	/**
	 * Update icon on basis of selection.
	 */
	private void updateSelectAllIcon() {
		if (allSelected)
			selectButton.setImageResource(R.drawable.ic_action_cancel);
		else
			selectButton.setImageResource(R.drawable.ic_restore_blacklist_settings);
	}

	/**
	 * The first argument goes into selectedNames and the second into selectedCodes. Both lists
	 * grow together, so index i in each refers to the same country.
	 */
	private void addSelected(String name, String number) {
		selectedNames.add(name);
		selectedCodes.add(number);
	}

	/**
	 * Shows the full country list, selected countries first.
	 */
	private void updateList() {
		if (countries != null && countries.size() > 0) {
			if (adapter == null)
				adapter = new CountryAdapter(context);
			// Sorting reorders countries itself, so the order carries into later filtering and
			// saving. Collections.sort is stable, so countries keep their loaded order within the
			// selected and unselected groups.
			sortCountries();
			noResultsView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.setItems(countries);
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
		}
	}

	private void sortCountries() {
		Collections.sort(countries, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareCountries((Phone) lhs, (Phone) rhs);
			}
		});
	}

	/**
	 * Orders selected countries before unselected ones.
	 */
	public int compareCountries(Phone lhs, Phone rhs) {
		// The result is positive only when rhs is selected and lhs is not, so selected countries
		// sort ahead of unselected ones.
		boolean rhsSelected = rhs.isFavorite();
		boolean lhsSelected = lhs.isFavorite();
		if (rhsSelected && !lhsSelected)
			return 1;
		else if (!rhsSelected && lhsSelected)
			return -1;
		else
			return 0;
	}

	private void bindViews() {
		selectAllView = (RelativeLayout) findViewById(R.id.selectall_view);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(itemClickListener);
		selectButton = (ImageView) findViewById(R.id.select_button_imageview);
		noResultsView = (TextView) findViewById(R.id.no_list_found_textview);
		searchBox = (EditText) findViewById(R.id.search_box);
		searchButton = (ImageView) findViewById(R.id.search_button_imageview);
		searchBox.addTextChangedListener(searchWatcher);
		doneButton = (FloatingActionButton) findViewById(R.id.done_imageview);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveSelection();
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Runs the search at once, skipping the 500 ms delay. The pending delayed message
				// is dropped so the filter does not run twice. A blank box does nothing here.
				if (!TextUtils.isEmpty(searchBox.getText().toString().trim())) {
					handler.removeMessages(1);
					startFilter();
				}
			}
		});

		selectAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The flag flips even before the list has loaded, but the adapter and icon only
				// follow once an adapter exists.
				allSelected = !allSelected;

				if (adapter != null) {
					adapter.setAllChecked(allSelected);
					updateSelectAllIcon();
				}

			}
		});
		hideAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_to_down);
		showAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_from_down);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs only when the scroll state changes, not on every scroll frame. A larger
				// first position than last time shows the done button with showAnimation, a
				// smaller one hides it with hideAnimation, and an equal one leaves it as it is.
				final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
				if (currentFirstVisibleItem > lastFirstVisible) {
					fabHidden = false;
					doneButton.setShowAnimation(showAnimation);
					doneButton.show(true);
				} else if (currentFirstVisibleItem < lastFirstVisible) {
					fabHidden = true;
					if (fabHidden) {
						fabHidden = false;
						doneButton.setHideAnimation(hideAnimation);
						doneButton.hide(true);
					}
				}

				lastFirstVisible = currentFirstVisibleItem;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {

			}
		});
	}

	/**
	 * Saves the selected countries in the background.
	 */
	private void saveSelection() {
		// A save task already held is cancelled and replaced, so only the newest task is kept.
		if (saveTask != null) {
			saveTask.cancel(true);
			saveTask = null;
		}
		saveTask = new SaveCountriesTask();
		saveTask.execute();
	}

	private void startLoadCountries() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadCountriesTask();
		loadTask.execute();
	}

	private void startFilter() {
		if (filterTask != null) {
			filterTask.cancel(true);
			filterTask = null;
		}
		filterTask = new FilterCountriesTask();
		filterTask.execute();
	}

	/**
	 * Unlike updateList, a null or empty result shows the no-results text, and the list is not
	 * re-sorted.
	 */
	private void showFilteredList() {
		if (filteredCountries != null && filteredCountries.size() > 0) {
			if (adapter == null) {
				adapter = new CountryAdapter(context);
			}
			noResultsView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.setItems(filteredCountries);
			listView.setAdapter(adapter);
		} else {
			noResultsView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Filters the country list by the current search text.
	 */
	private ArrayList<Phone> filterList(ArrayList<Phone> countryList, String query) {
		if (countryList != null && countryList.size() > 0) {
			ArrayList<Phone> filteredList = new ArrayList<Phone>();
			for (int i = 0, count = countryList.size(); i < count; i++) {
				// The dial code and name are joined with no separator and matched
				// case-insensitively as a substring. For example, dial code +1 and name Canada
				// give +1canada, which matches the query 1c or ana.
				String stringToFilter = countryList.get(i).getDialCode() + countryList.get(i).getDisplayName();
				stringToFilter = stringToFilter.toLowerCase();
				if (!TextUtils.isEmpty(stringToFilter) && stringToFilter.contains(searchText.toLowerCase())) {
					// Matches are new Phone objects, not the ones in countries. A selection made
					// while the filtered list is shown must therefore be copied back into
					// countries, which itemClickListener does.
					Phone item = new Phone();
					item.setDialCode(countryList.get(i).getDialCode());
					item.setDisplayName(countryList.get(i).getDisplayName());
					item.setFavorite(countryList.get(i).isFavorite());
					filteredList.add(item);
				} else {
					continue;
				}
			}
			// An empty list is returned when nothing matches; null is returned only when the
			// source list is null or empty.
			return filteredList;
		} else {
			return null;
		}

	}

	TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Trimming means a query of only spaces counts as empty.
			searchText = s.toString().trim();
			// Clearing the search restores the full list at once, without waiting for the delay, and
			// drops a search still waiting for it.
			if (TextUtils.isEmpty(searchText) || searchText.length() <= 0) {
				handler.removeMessages(1);
				updateList();
			} else {
				handler.removeMessages(1);
				// Each keystroke drops the pending message and queues a new one, so filtering
				// starts only once typing has paused for 500 ms.
				handler.sendEmptyMessageDelayed(1, 500);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Drops any further message queued in the meantime, then filters; the task itself is
			// started on the main thread.
			handler.removeMessages(1);
			startFilter();
		}
	};

	public class FilterCountriesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Runs off the main thread. filterList reads the searchText field as the watcher
				// last set it.
				filteredCountries = filterList(countries, searchText);
			} catch (Exception ex) {
				ex.printStackTrace();
				// After an exception, onPostExecute still runs and shows whatever
				// filteredCountries held before, because the assignment never happened.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (context == null) {
				return;
			}
			super.onPostExecute(result);
			AppUtils.hideProgress();
			showFilteredList();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppUtils.showProgress(context, getString(R.string.loading));
		}
	}

	/**
	 * This task saves the selected countries.
	 */
	private class SaveCountriesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// Both preferences are cleared first. If countries is null or empty they stay null and
			// no mapping task starts, yet the activity still finishes with RESULT_OK.
			PrefStore.setCountryCode(context, null);
			PrefStore.setCountryName(context, null);
			selectedNames.clear();
			selectedCodes.clear();
			if (countries != null && countries.size() > 0) {
				// Codes and names are gathered in the current sorted order of countries, so entry
				// i of the saved code list matches entry i of the saved name list.
				int length = countries.size();
				for (int i = 0; i < length; i++) {
					Phone item = countries.get(i);
					if (item.isFavorite()) {
						addSelected(item.getDisplayName(), item.getDialCode());
					}
				}
				PrefStore.setCountryCode(context, AppUtils.joinWithComma(selectedCodes));
				PrefStore.setCountryName(context, AppUtils.joinWithComma(selectedNames));
				// Started only after both preferences have been written.
				CallBlockManager.getInstance().startMappingTaskOfType(context,
						CallBlockManager.TaskType.TASK_INTERNATIONAL.getValue());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (context == null) {
				return;
			} else {
				super.onPostExecute(result);
				AppUtils.hideProgress();
				setResult(RESULT_OK);
				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			if (context == null) {
				return;
			} else {
				super.onPreExecute();
				AppUtils.showProgress(context, getString(R.string.saving_loading));
			}
		}
	}

	private class LoadCountriesTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// countries and filteredCountries end up as the same list object, so toggles made on
			// the unfiltered list are seen through both.
			countries = BlockerConfig.getInstance().loadCountries(context);
			ArrayList<String> selectedList = AppUtils.splitCommaList(PrefStore.getCountryName(context));
			if (selectedList != null) {
				// Select-all starts on only when the saved name count equals the loaded country
				// count. For example, 3 saved names against 240 countries leaves it off, and a
				// null split result also leaves it off.
				if (countries == null || selectedList.size() != countries.size())
					allSelected = false;
				else
					allSelected = true;
			} else {
				allSelected = false;
			}
			filteredCountries = countries;
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (context == null) {
				return;
			} else {
				super.onPostExecute(result);
				AppUtils.hideProgress();
				// Runs on the main thread once loading ends, showing the list with selected
				// countries sorted first.
				updateList();
				updateSelectAllIcon();
			}
		}

		@Override
		protected void onPreExecute() {
			if (context == null) {
				return;
			} else {
				super.onPreExecute();
				AppUtils.showProgress(context, getString(R.string.loading));
			}
		}
	}

	/**
	 * Apply theme
	 */
	private void applyTheme() {
		if (rootView == null)
			rootView = (RelativeLayout) findViewById(R.id.rootview);
		if (titleBarView == null)
			titleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
		if (searchViewParent == null)
			searchViewParent = (RelativeLayout) findViewById(R.id.search_view_parent);
		// The title bar, search bar and done button all use the action bar color; only the root
		// view gets the screen background color.
		titleBarView.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
		rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(context, -1));
		searchViewParent.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
		doneButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
		doneButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
		doneButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
	}

	@Override
	protected void onDestroy() {
		if (context != null) {
			// A search still waiting for its delay would start after the views are gone.
			handler.removeMessages(1);
			// Tasks are cancelled before the fields are nulled, because their onPostExecute
			// methods use the views and countries; a cancelled AsyncTask gets onCancelled instead
			// of onPostExecute.
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
			if (filterTask != null) {
				filterTask.cancel(true);
				filterTask = null;
			}
			if (saveTask != null) {
				saveTask.cancel(true);
				saveTask = null;
			}
			listView = null;
			rootView = null;
			searchViewParent = null;
			titleBarView = null;
			adapter = null;
			countries = null;
			filteredCountries = null;
			currentCountry = null;
			searchBox = null;
			searchButton = null;
			noResultsView = null;
			super.onDestroy();
		}
	}

	/**
	 * Toggles the selection of the clicked country.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent != null) {
				// The adapter's item at position is the one toggled; while a filter is shown it is
				// a copy, not the object in countries.
				adapter.setMode(position);
				Phone selectedItem = adapter.getItemAt(position);
				if (selectedItem.isFavorite()) {
					selectedItem.setFavorite(false);
				} else {
					selectedItem.setFavorite(true);
				}

				// Copies the new flag to the first Phone in countries with the same display name.
				// When the full list is shown, this finds the same object.
				if (countries != null && countries.size() > 0) {
					int total = countries.size();
					for (int i = 0; i < total; i++) {
						String selectedName = selectedItem.getDisplayName();
						String countryName = countries.get(i).getDisplayName();
						if (selectedName.equals(countryName)) {
							countries.get(i).setFavorite(selectedItem.isFavorite());
							break;
						}
					}
				}
				// Redraws the rows only; the list is not re-sorted until updateList runs again.
				adapter.notifyDataSetChanged();
			}
		}
	};
}
