/*
 * Shows the device call log as a tickable list of numbers from callers with no cached name, and
 * saves the ticked ones to the block list or, in white-list mode, to the white list. The first
 * time the screen is created, LoadCallLogTask reads the log off the main thread and caches the
 * list in BlockerConfig, and later creations reuse that cache. Typing in the search box waits 500
 * ms before SearchTask builds filtered copies, and copyTicksBack moves ticks from those copies
 * back to callLogs. Each Query keeps its tick in the descending flag and its already-blocked state
 * in the active flag. Blocked rows ignore taps and are not counted or saved. Counts go to the host
 * through ContactSelectionListener, and a confirmed removal deletes the number from the store and
 * asks the host to reload.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.yo.callblocker.pro.AdsProvider;
import com.yo.callblocker.pro.CallBlockageServicePro;
import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.ContactSelectionListener;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.NumberAdapter;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.config.AppConstants.TabType;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.model.Query;
import com.yo.callblocker.pro.model.SmsRecord;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class UnknownNumberActivity extends Fragment {
	/**
	 * Set in onAttach and cleared at the end of onDestroy. Every task's onPostExecute checks it,
	 * so results that arrive after teardown are dropped without touching views.
	 */
	private Context context;
	private View contentView;
	private DeleteBlocklistTask deleteTask;
	private AddBlocklistTask addTask;
	private LoadCallLogTask loadTask;
	private SearchTask searchTask;
	private ActionBrodcastListener actionReceiver;
	private NumberAdapter adapter;
	
	private FloatingActionButton addFab, setFab;
	private FloatingActionMenu optionsMenu;
	private ListView callLogList;
	private TextView noResultText;
	private Dialog dialog;
	private RelativeLayout backView, rootView, titleBarView,
			selectAllView;
	private ContactSelectionListener selectedContactListener;
	/**
	 * Set true in onActivityCreated before any load, so queryCallLog keeps only callers without a
	 * cached name.
	 */
	private boolean unknownOnly;
	/**
	 * forWhitelist comes from BlockerConfig and decides which store the add task writes to and
	 * whether rows get a remove action. menuShown is scroll state used only inside the scroll
	 * listener.
	 */
	private boolean forWhitelist, allSelected, menuShown;
	/**
	 * Trimmed text of the search box, rewritten on every change. filterLogs matches against this
	 * field.
	 */
	private String searchText;
	private CallBlockManager blockChecker;
	private Animation showAnimation, hideAnimation;
	private ImageView searchButton, selectButtonImage;
	/**
	 * pendingEntry is the row whose remove action was used last, and the delete task reads its
	 * keyword. selectedEntry is the row tapped last.
	 */
	private Query pendingEntry, selectedEntry;
	private EditText searchBox;
	/**
	 * selectedCount is the ticked-row count reported to the host. lastFirstVisible is the first
	 * visible position at the previous scroll-state change.
	 */
	private int selectedCount, lastFirstVisible;
	/**
	 * callLogs is the full list. filteredLogs is either that same list object or a list of copies
	 * from the last search, and copyTicksBack tells the two apart by reference.
	 */
	private ArrayList<Query> callLogs, filteredLogs;
	private View searchViewParent;

	/**
	 * Stores the tab index in the fragment arguments under "position". Arguments survive the
	 * system re-creating the fragment.
	 */
	public static UnknownNumberActivity newInstance(int index) {
		UnknownNumberActivity fragment = new UnknownNumberActivity();
		Bundle bundle = new Bundle();
		bundle.putInt("position", index);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflator, ViewGroup container,
			Bundle savedState) {
		// Without a parent container there is nowhere to attach the layout, so the fragment stays
		// without a view.
		if (container == null) {
			return null;
		}

		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
		contentView = inflator.inflate(R.layout.unknown_calls_log_layout,
				container, false);
		return contentView;

	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		// The host result defaults to cancelled; only a successful add task changes it to
		// RESULT_OK.
		getActivity().setResult(Activity.RESULT_CANCELED);
		// initViews must run before applyThemeColors, which paints the search bar, menu button and
		// action buttons that initViews looks up.
		initViews();
		unknownOnly = true;
		forWhitelist = BlockerConfig.getInstance().isForWhitelist();
		updateBottomAds();
		applyThemeColors();
		// A list cached in BlockerConfig by an earlier load is reused, so coming back to this
		// screen does not query the call log again. Ticks and blocked flags are whatever those
		// cached objects still hold.
		if (BlockerConfig.getInstance().getUnknownCallItems() != null) {
			callLogs = BlockerConfig.getInstance().getUnknownCallItems();
			filteredLogs = callLogs;
			displayCallLogs();
			updateSelectButtonIcon();
		} else {
			// Only the fresh-load branch turns auto block on.
			BlockerConfig.getInstance().setAutoBlock(true);
			loadCallLogs();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.sort_menu, menu);
		// The sort_unknown item stays hidden on this screen; the other sort items keep the
		// visibility the menu resource gives them.
		MenuItem item = menu.findItem(R.id.sort_unknown);
		item.setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean response = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			response = true;
			getActivity().finish();
			break;

		case R.id.sort_date:
			response = true;
			// Each sort reorders callLogs in place, refreshes the adapter and jumps back to the
			// first row.
			sortBy(item, AppUtils.queryDateDesc);
			break;
		case R.id.sort_a_z:
			response = true;
			sortBy(item, AppUtils.queryNameAsc);
			break;
		case R.id.sort_z_a:
			response = true;
			sortBy(item, AppUtils.queryNameDesc);
			break;
		case R.id.sort_unknown:
			response = true;
			// Collections.sort is stable, so sorting by name and then by the default key order
			// leaves entries that tie on the key in name order.
			sortBy(item, AppUtils.queryNameAsc);
			sortBy(item, AppUtils.queryDefaultKeyOrder);
			break;
		default:
			response = super.onOptionsItemSelected(item);
			break;
		}
		return response;
	}
	
	/**
	 * Passes every entry of callLogs, with the ticks made in search results, to the add task.
	 * Only selected, not-yet-blocked entries are written, and the screen finishes once they are.
	 */
	public void saveSelectedNumbers() {
		if (adapter != null) {
			copyTicksBack();
			ArrayList<Query> entries = callLogs;
			// An empty or missing list starts no task, so the screen stays open and the result
			// stays cancelled.
			if (entries != null && entries.size() > 0) {
				addToBlocklist(entries);
			}
		}
	}

	private void sortBy(MenuItem item, Comparator<Query> comparator) {
		// A null or empty list is left as it is and the position is not reset.
		if (callLogs != null && callLogs.size() > 0) {
			Collections.sort(callLogs, comparator);
			adapter.notifyDataSetChanged();
			scrollToTop();
		}
	}

	private void scrollToTop() {
		if (callLogList != null) {
			callLogList.setSelection(0);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;

		// The host activity must implement ContactSelectionListener. The cast fails here, with a
		// message naming the host, rather than on the first count update.
		try {
			selectedContactListener = (ContactSelectionListener) context;

		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement ISelectedContact");
		}
	}

	private void updateSelectButtonIcon() {
		// The cancel icon shows while everything is ticked; otherwise the select-all icon shows.
		if (allSelected) {
			selectButtonImage
					.setImageResource(R.drawable.ic_action_cancel);
		} else {
			selectButtonImage
					.setImageResource(R.drawable.ic_restore_blacklist_settings);
		}
	}

	public void viewClickHandler(View view) {
		switch (view.getId()) {
		case R.id.back_view:
			getActivity().finish();
			break;
		}
	}

	private void updateBottomAds() {
		// Loads the banner into the host's bottom ad view. This also runs again when the
		// remove-ads broadcast arrives.
		RelativeLayout adsView = (RelativeLayout) getActivity()
				.findViewById(R.id.unknown_call_log_bottom_ads_view);
		AppUtils.loadBannerAd(getActivity(), adsView,
				AdsProvider.getBanner1(context));
	}

	private void applyThemeColors() {
		// Root and title bar are looked up once in the fragment's own view, so repeated calls from
		// the theme broadcast reuse them.
		if (rootView == null) {
			rootView = (RelativeLayout) contentView.findViewById(R.id.rootview);
		}
		if (titleBarView == null) {
			titleBarView = (RelativeLayout) contentView
					.findViewById(R.id.title_bar_view);
		}
		// Every accent surface takes the action bar color; only the root takes the screen
		// background color.
		titleBarView.setBackgroundColor(ThemeProvider.getInstance()
				.getActionBarColor(context, -1));
		rootView.setBackgroundColor(ThemeProvider.getInstance()
				.getScreenBgColor(context, -1));
		searchViewParent.setBackgroundColor(ThemeProvider.getInstance()
				.getActionBarColor(context, -1));
		// circle menu
		optionsMenu.setMenuButtonColorNormal(ThemeProvider.getInstance()
				.getActionBarColor(context, -1));
		optionsMenu.setMenuButtonColorPressed(ThemeProvider.getInstance()
				.getActionBarColor(context, -1));
		optionsMenu.setMenuButtonColorRipple(ThemeProvider.getInstance()
				.getActionBarColor(context, -1));
		addFab.setColorNormal(ThemeProvider.getInstance().getActionBarColor(
				context, -1));
		addFab.setColorPressed(ThemeProvider.getInstance().getActionBarColor(
				context, -1));
		addFab.setColorRipple(ThemeProvider.getInstance().getActionBarColor(
				context, -1));

		setFab.setColorNormal(ThemeProvider.getInstance().getActionBarColor(
				context, -1));
		setFab.setColorPressed(ThemeProvider.getInstance().getActionBarColor(
				context, -1));
		setFab.setColorRipple(ThemeProvider.getInstance().getActionBarColor(
				context, -1));

	}

	private void initViews() {
		blockChecker = CallBlockManager.getInstance();
		// The receiver is registered on the host activity, and onDestroy unregisters it through
		// context, which is that same activity.
		actionReceiver = new ActionBrodcastListener();
		IntentFilter filter = new IntentFilter();

		filter.addAction("yoblocker.intent.action.UPDATE_BACKGROUND_THEME");
		filter.addAction("yoblocker.intent.action.REMOVE_ADS_PURCHASED");
		getActivity().registerReceiver(actionReceiver, filter);

		hideAnimation = AnimationUtils.loadAnimation(context,
				R.anim.jump_to_down);
		showAnimation = AnimationUtils.loadAnimation(context,
				R.anim.jump_from_down);
		// These lookups go through the host activity's view tree, which holds this fragment's
		// inflated layout by the time onActivityCreated runs.
		optionsMenu = (FloatingActionMenu) getActivity()
				.findViewById(R.id.unknown_call_logs_floatingmenu);

		selectAllView = (RelativeLayout) getActivity().findViewById(
				R.id.unknown_call_log_selectall_view);
		callLogList = (ListView) getActivity().findViewById(
				R.id.unknown_call_log_list_view);
		callLogList.setFooterDividersEnabled(false);
		searchViewParent = getActivity().findViewById(R.id.unknown_call_log_search_view_parent);
		selectButtonImage = (ImageView) getActivity().findViewById(
				R.id.unknown_call_log_select_button_imageview);
		// Taps toggle ticks through itemClickListener.
		callLogList.setOnItemClickListener(itemClickListener);

		noResultText = (TextView) getActivity().findViewById(
				R.id.unknown_call_log_no_vendorfound_textview);
		searchBox = (EditText) getActivity().findViewById(
				R.id.unknown_call_log_search_box);
		searchButton = (ImageView) getActivity().findViewById(
				R.id.unknown_call_log_search_button_imageview);
		addFab = (FloatingActionButton) getActivity().findViewById(
				R.id.unknown_call_log_add_button);
		setFab = (FloatingActionButton) getActivity().findViewById(
				R.id.unknown_call_log_set_button);
		backView = (RelativeLayout) getActivity().findViewById(R.id.back_view);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		
		// The add button asks the host to refresh its tabs. The set button below only closes the
		// host without saving.
		addFab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedContactListener.refreshTabs();
			}
		});
		setFab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		searchBox.addTextChangedListener(searchTextWatcher);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// A blank box is ignored, so the button never starts an empty search.
				String text = searchBox.getText().toString().trim();
				if (!TextUtils.isEmpty(text)) {
					startSearch();
				}
			}
		});
		selectAllView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// allSelected flips even when adapter is null, but then the icon and the count
				// stay as they were.
				allSelected = !allSelected;
				if (adapter != null) {
					adapter.setAllSelected(allSelected);
					updateSelectButtonIcon();
					if (allSelected) {
						if (callLogs != null && callLogs.size() > 0) {
							// Example: with 10 rows of which 3 are already blocked, the count
							// starts at 10 and updateSelectionCount brings it down to 7.
							selectedCount = callLogs.size();
							updateSelectionCount(selectedCount);
						} else {
							selectedCount = 0;
							updateSelectionCount(selectedCount);
						}
					} else {
						selectedCount = 0;
						updateSelectionCount(selectedCount);
					}
				}
			}
		});
		AppUtils.hideKeyboard(context, searchBox);
		callLogList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				int currentFirstVisible = callLogList
						.getFirstVisiblePosition();
				// Example: scrolling down from first row 0 to 5 shows the menu button. Scrolling
				// back from 5 to 2 sets menuShown and hides the button in the same call. An
				// unchanged position does nothing, because menuShown is always false when this
				// method starts.
				if (currentFirstVisible > lastFirstVisible) {

					menuShown = false;
					optionsMenu
							.setMenuButtonShowAnimation(showAnimation);
					optionsMenu.showMenuButton(true);

				} else if (currentFirstVisible < lastFirstVisible) {
					menuShown = true;
				}

				if (menuShown) {
					menuShown = false;
					optionsMenu
							.setMenuButtonHideAnimation(hideAnimation);
					optionsMenu.hideMenuButton(true);
				}
				// Kept for comparison at the next scroll-state change.
				lastFirstVisible = currentFirstVisible;
			}
		});

	}

	TextWatcher searchTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable editable) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// The search that runs later reads this field, not the event text.
			searchText = s.toString().trim();
			if (!TextUtils.isEmpty(searchText) && searchText.length() > 0) {
				// Debounce: each change drops the waiting message and posts a new one. Typing "a"
				// then "b" within 500 ms runs one search, 500 ms after the "b".
				searchHandler.removeMessages(1);
				searchHandler.sendEmptyMessageDelayed(1, 500);
			} else {
				// Empty or whitespace-only text shows the full callLogs list again instead of
				// running a search, and drops a search still waiting for its delay.
				searchHandler.removeMessages(1);
				copyTicksBack();
				displayCallLogs();
			}
		}
	};

	private Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dropping any other message 1 still queued means one search runs per batch of typing.
			searchHandler.removeMessages(1);
			startSearch();
		}
	};

	private void addToBlocklist(ArrayList<Query> entries) {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest add
		// can finish the host.
		if (addTask != null) {
			addTask.cancel(true);
			addTask = null;
		}
		addTask = new AddBlocklistTask(entries);
		addTask.execute();
	}

	/**
	 * Matches against the keyword and the sort field joined and lowercased. Keyword "0123" with
	 * sort field "Ann" gives "0123ann", so "3an" matches across the join. Hits are copied into new
	 * Query objects, selection flag included; copyTicksBack carries ticks made on them back to
	 * callLogs. Returns null for a null or empty list, which the result view shows as no
	 * results.
	 */
	private ArrayList<Query> filterLogs(ArrayList<Query> logs,
			String text) {
		ArrayList<Query> items = null;
		if (logs != null && logs.size() > 0) {
			items = new ArrayList<Query>();
			int len = logs.size();
			for (int i = 0; i < len; i++) {
				String combined = (logs.get(i).getKeyword() + logs.get(i)
						.getSortField()).toLowerCase();
				if (!TextUtils.isEmpty(combined)) {
					// The search text is the searchText field, lowercased again for each row.
					if (combined.contains(searchText.toLowerCase())) {
						Query entry = new Query();
						entry.setKeyword(logs.get(i).getKeyword());
						entry.setSortField(logs.get(i).getSortField());
						entry.setFilterValue(logs.get(i).getFilterValue());
						entry.setActive(logs.get(i).isActive());
						entry.setDescending(logs.get(i).isDescending());
						items.add(entry);
					}
				}
			}
		}
		return items;
	}

	/**
	 * Copies the selection flag of each filtered copy back to the callLogs entry of its number,
	 * then makes callLogs the list again. It runs before a new search, when the search is cleared
	 * and before a save.
	 */
	private void copyTicksBack() {
		// The reference check skips the merge when no search is active, because the ticks were
		// then made on callLogs itself. Example: callLogs holds 0123 and 0456, and a search for
		// "12" yields a copy of 0123. Ticking that copy and then clearing the box sets the flag on
		// 0123 in callLogs. Matching is by keyword, so every callLogs entry with that number takes
		// the flag.
		if (filteredLogs != null && filteredLogs != callLogs && callLogs != null) {
			for (Query copy : filteredLogs) {
				for (Query log : callLogs) {
					if (log.getKeyword().equals(copy.getKeyword())) {
						log.setDescending(copy.isDescending());
					}
				}
			}
		}
		// From here until the next search finishes, filteredLogs and callLogs are the same list.
		filteredLogs = callLogs;
	}

	private void loadCallLogs() {
		if (loadTask != null) {
			// Only the newest load can reach displayCallLogs, because a cancelled task skips
			// onPostExecute.
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadCallLogTask();
		loadTask.execute();
	}

	private void startSearch() {
		// Ticks from the previous results are saved to callLogs first, because the new search
		// builds fresh copies from callLogs.
		copyTicksBack();
		if (searchTask != null) {
			searchTask.cancel(true);
			searchTask = null;
		}
		searchTask = new SearchTask();
		searchTask.execute();
	}

	private void updateSearchResults() {
		// When nothing matches, or callLogs was empty and filterLogs returned null, the list is
		// hidden and the no-result text shown.
		if (filteredLogs != null && filteredLogs.size() > 0) {
			if (adapter == null) {
				adapter = new NumberAdapter(context);
			}
			noResultText.setVisibility(View.GONE);
			callLogList.setVisibility(View.VISIBLE);
			// The adapter now holds copies, and ticks made on them stay there until copyTicksBack
			// runs.
			adapter.setItems(filteredLogs);
			callLogList.setAdapter(adapter);
		} else {
			noResultText.setVisibility(View.VISIBLE);
			callLogList.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the numbers already added by the current load, with each normalized number as both key
	 * and value. It is used only for duplicate checks.
	 */
	private HashMap<String, String> seenNumbers = new HashMap<String, String>();

	/**
	 * Reads the system call log newest first and builds one Query per kept number. seenNumbers is
	 * reset first: loads run one after another, so a load cancelled by a reload has finished
	 * filling it by then. A row that throws is skipped. If the query or its setup throws before
	 * the list is created, this returns null; a later failure returns what was collected so far.
	 */
	private ArrayList<Query> queryCallLog() {
		Cursor cursor = null;
		ArrayList<Query> items = null;
		try {
			seenNumbers.clear();
			// Sorting newest call first decides which call of a repeated number is kept.
			cursor = getActivity().getContentResolver()
					.query(CallLog.Calls.CONTENT_URI, null, null, null,
							android.provider.CallLog.Calls.DATE + " DESC");
			int numberIndex = cursor
					.getColumnIndex(CallLog.Calls.NUMBER);
			int nameIndex = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
			int dateIndex = cursor.getColumnIndex(CallLog.Calls.DATE);
			items = new ArrayList<Query>();
			int len = cursor.getCount();
			// The cursor moves once per row, up to getCount. moveToNext sits outside the inner
			// try, so a row that throws still advances the cursor.
			cursor.moveToFirst();
			for (int i = 0; i < len; i++) {
				try {
					String number = cursor.getString(numberIndex);
					if (!TextUtils.isEmpty(number)) {
						// Numbers are normalized before the duplicate check, so seenNumbers holds
						// the normalized forms.
						number = AppUtils.normalizePhoneNumber(number);
						String caller = cursor.getString(nameIndex);
						String timeStamp = cursor.getString(dateIndex);
						if (TextUtils.isEmpty(caller)) {
							// A missing cached name becomes the unknown text, which is what the
							// unknown-only check below compares against.
							caller = CallBlockerProApplication.getUnknownText();
						}

						Query entry = new Query();
						entry.setKeyword(number);
						entry.setSortField(caller);
						entry.setFilterValue(timeStamp);
						entry.setNullText("is null");
						BlockRule blockedItem;
						try {
							// If the block lookup throws, the store check decides whether the entry
							// is blocked.
							blockedItem = blockChecker.getBlockItem(context, number);
						} catch (Exception exp) {
							entry.setActive(CallRecordStore
									.blockEntryExists(context, number, caller));
							blockedItem = null;
						}
						// The entry is marked blocked if the lookup found a rule, or if the store
						// check after a failed lookup said it exists.
						entry.setActive(blockedItem != null || entry.isActive());
						// With unknownOnly set, only callers without a cached name are kept.
						// Because rows are newest first, the first row of a number wins, so each
						// entry holds that number's latest call time.
						if (unknownOnly && !TextUtils.isEmpty(caller)) {
							if (caller
									.equals(CallBlockerProApplication.getUnknownText())
									&& !seenNumbers.containsKey(number)) {
								seenNumbers.put(number, number);
								items.add(entry);
							}
						} else {
							if (!seenNumbers.containsKey(number)) {
								seenNumbers.put(number, number);
								items.add(entry);
							}
						}
					}
				} catch (Exception exp) {
					// a row that fails is skipped
				}
				cursor.moveToNext();
			}
		} catch (Exception exp) {
			// return whatever was collected so far
		} finally {
			// The cursor is closed on every path. If the query itself failed, the cursor is still
			// null and is skipped.
			if (cursor != null)
				cursor.close();
		}
		return items;
	}
	
	private void notifyCountChanged(int count) {
		LogHelper.debug("M count-->" + count);
		selectedContactListener.onCountChanged(TabType.TAB_UNKNOWN.getValue(), count);
	}

	private void updateSelectionCount(int newCount) {
		// The host first hears zero and then the final count below. With newCount 0 the loop is
		// skipped and zero is sent twice.
		notifyCountChanged(0);
		if (newCount != 0) {
			if (callLogs != null && callLogs.size() > 0) {
				int len = callLogs.size();
				for (int i = 0; i < len; i++) {
					// entries already blocked are not counted
					if (callLogs.get(i).isActive()) {
						// selectedCount changes only when at least one blocked row is found;
						// otherwise it keeps the value the caller set.
						newCount = newCount - 1;
						this.selectedCount = newCount;
					}

				}
			}

		}
		selectedContactListener.onCountChanged(TabType.TAB_UNKNOWN.getValue(), newCount);
	}

	private void displayCallLogs() {
		if (callLogs != null && callLogs.size() > 0) {
			// The adapter and its remove listener are built once here and reused by later displays
			// and searches.
			if (adapter == null) {
				adapter = new NumberAdapter(context);
				adapter.setNumberListener(new NumberAdapter.NumberListener() {
					
					@Override
					public void onRemove(int position, Query contact) {
						LogHelper.debug("U onTrashIconClicked");
						pendingEntry = contact;
						// With the confirm preference on, deletion waits for OK in the dialog;
						// otherwise it starts at once. Both routes turn auto block on first.
						if (PrefStore.isConfirmDialog(context)) {
							String title = getString(R.string.confirmation);
							String message = getString(R.string.delete_inblocklist_number);
							String okText = getString(R.string.ok);
							String cancelText = getString(R.string.cancel);
							showConfirmDialog(title, message, okText, cancelText, false);
						} else {
							BlockerConfig.getInstance().setAutoBlock(true);
							deletePendingEntry();
						}
					}
				});
				// The remove action is shown only for the white list.
				adapter.setShowRemove(forWhitelist);
			}
			noResultText.setVisibility(View.GONE);
			callLogList.setVisibility(View.VISIBLE);
			// This shows callLogs itself, so ticks land directly on the full list.
			adapter.setItems(callLogs);
			callLogList.setAdapter(adapter);
		} else {
			noResultText.setVisibility(View.VISIBLE);
			callLogList.setVisibility(View.GONE);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			if (adapterView != null) {
				// The position maps to whichever list was last given to the adapter, the full list
				// or the search copies.
				selectedEntry = adapter.itemAt(position);
				// Blocked entries cannot be ticked, so tapping one changes nothing.
				if (!selectedEntry.isActive()) {
					if (selectedEntry.isDescending()) {
						// Keeps the count from going below zero.
						if (selectedCount != 0) {
							selectedCount -= 1;
						}
						selectedEntry.setDescending(false);
					} else {
						selectedCount += 1;
						selectedEntry.setDescending(true);
					}
					adapter.notifyDataSetChanged();
					// Each tap reports the new count straight to the host.
					notifyCountChanged(selectedCount);
				}
			}
		}
	};

	public void setAddCount(int count) {

	}
	
	private void showConfirmDialog(String dialogTitle, String message,
			String okText, String cancelText, boolean hideCancelButton) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(
				R.layout.delete_custom_dialog_view, null);
		RelativeLayout titleBarView = (RelativeLayout) dialogView
				.findViewById(R.id.title_bar_view);
		View contentsView = dialogView
				.findViewById(R.id.contents_view);
		contentsView.setBackgroundDrawable(ThemeProvider.getInstance()
				.getActionBarDrawable(context, -1));
		Button okButton = (Button) dialogView
				.findViewById(R.id.ok_button);
		Button cancelButton = (Button) dialogView
				.findViewById(R.id.cancel_button);
		okButton.setBackgroundDrawable(ThemeProvider.getInstance()
				.getButtonDrawable(context, -1));
		okButton.setTextAppearance(context, ThemeProvider.getInstance()
				.getButtonTextStyle(context, -1));
		cancelButton.setBackgroundDrawable(ThemeProvider.getInstance()
				.getButtonDrawable(context, -1));
		cancelButton.setTextAppearance(context, ThemeProvider.getInstance()
				.getButtonTextStyle(context, -1));
		TextView titleTextView = (TextView) dialogView
				.findViewById(R.id.title_textview);
		TextView messageTextView = (TextView) dialogView
				.findViewById(R.id.message_textview);
		RelativeLayout numberLayout = (RelativeLayout) dialogView
				.findViewById(R.id.number_layout);
		// The number row of the shared dialog layout is not used for this confirmation.
		numberLayout.setVisibility(View.GONE);
		// Any dialog still open is dismissed first, so only one confirmation shows and the field
		// points at it.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(dialogView);
		// Only the buttons close the dialog; touching outside does nothing.
		dialog.setCanceledOnTouchOutside(false);
		titleTextView.setText(dialogTitle);
		messageTextView.setText(message);
		if (hideCancelButton) {
			okButton.setText(okText);
			cancelButton.setVisibility(View.GONE);
		} else {
			okButton.setText(okText);
			cancelButton.setText(cancelText);
		}
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// OK turns auto block on and starts the delete task for pendingEntry. Cancel only
				// closes the dialog and leaves the entry in place.
				dialog.dismiss();
				BlockerConfig.getInstance().setAutoBlock(true);
				deletePendingEntry();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

	}

	private void deletePendingEntry() {
		// A delete still running is cancelled, so only the newest one updates the screen.
		if (deleteTask != null) {
			deleteTask.cancel(true);
			deleteTask = null;
		}
		deleteTask = new DeleteBlocklistTask();
		deleteTask.execute();

	}

	public void reloadCallLogs() {
		// seenNumbers is cleared before reloading, and queryCallLog clears it again when the load
		// starts, so no number kept by the previous load counts as a duplicate.
		if (callLogs != null) {
			callLogs.clear();
		}
		if (seenNumbers != null) {
			seenNumbers.clear();
		}
		loadCallLogs();
	}

	@Override
	public void onDestroy() {
		// Resources are released only when onAttach has set context. Clearing context last is what
		// makes any late onPostExecute return without touching views.
		if (context != null) {
			blockChecker = null;
			if (seenNumbers != null) {
				seenNumbers.clear();
				seenNumbers = null;
			}
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (searchHandler != null) {
				// Dropping message 1 keeps a waiting search from starting after teardown.
				searchHandler.removeMessages(1);
				searchHandler = null;
			}
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
			if (searchTask != null) {
				searchTask.cancel(true);
				searchTask = null;
			}
			if (actionReceiver != null) {
				// Unregisters from the same activity that registerReceiver was called on in
				// initViews.
				context.unregisterReceiver(actionReceiver);
				actionReceiver = null;
			}
			if (addTask != null) {
				addTask.cancel(true);
				addTask = null;
			}
			forWhitelist = false;
			backView = null;
			noResultText = null;
			addFab = null;
			setFab = null;
			callLogList = null;
			context = null;
			super.onDestroy();
		}
	}

	/**
	 * Writes the entries that are ticked and not yet blocked, as one batch, on a background
	 * thread. The list it receives is callLogs itself, not a copy.
	 */
	public class AddBlocklistTask extends
			AsyncTask<Void, Void, Boolean> {
		private ArrayList<Query> entries;

		public AddBlocklistTask(ArrayList<Query> entries) {
			this.entries = entries;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(Void... param) {
			try {
				// For the white list, selections are saved as SmsRecord through
				// addWhiteEntriesList. Otherwise they are saved as BlockRule through
				// addBlockEntriesList.
				if (forWhitelist) {
					ArrayList<SmsRecord> filtered = new ArrayList<SmsRecord>();
					int len = entries.size();
					for (int i = 0; i < len; i++) {
						Query entry = entries.get(i);
						// Only entries that are ticked and not already blocked are saved.
						if (entry.isDescending() && !entry.isActive()) {
							SmsRecord item = new SmsRecord();
							// The stored date and time are those of the save, not of the call.
							item.setDate(AppUtils.formatDateToday());
							item.setTime(AppUtils.formatTimeNow());
							item.setName(entries.get(i).getSortField());
							item.setSender(entries.get(i).getKeyword());
							item.setType("call");
							item.setWhitelistFlag("true");
							item.setSimSlot(ThemeProvider.getInstance()
									.randomColor(context));
							if (!TextUtils.isEmpty(item.getName())) {
								// Example: the name "Ann" gives "A". An empty name falls back to
								// the first letter of the unknown text.
								item.setMessageId(item.getName().substring(0, 1).toUpperCase());
							}else{
								item.setMessageId(CallBlockerProApplication.getUnknownText().substring(0, 1).toUpperCase());
							}
							
							filtered.add(item);
						}
					}
					CallRecordStore.addWhiteEntriesList(context,
							filtered, false);
				} else {
					ArrayList<BlockRule> filtered = new ArrayList<BlockRule>();
					int len = entries.size();
					for (int i = 0; i < len; i++) {
						Query entry = entries.get(i);
						if (entry.isDescending() && !entry.isActive()) {
							BlockRule item = new BlockRule();
							item.setLabel(AppUtils.formatDateToday());
							item.setNote(AppUtils.formatTimeNow());
							item.setPattern(entry.getSortField());
							item.setCaller(entry.getKeyword());
							item.setType("call");
							item.setPriority(ThemeProvider.getInstance()
									.randomColor(context));
							// AppUtils.applyBlockingFlags fills in the remaining fields before the
							// rule is stored.
							AppUtils.applyBlockingFlags(context, item);
							filtered.add(item);
						}
					}
					CallRecordStore.addBlockEntriesList(context,
							filtered);
				}
			} catch (Exception exp) {
				// Any failure in either branch returns false, which leaves the host open.
				exp.printStackTrace();
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			// Skipped once teardown has cleared context. Only a successful write finishes the host
			// with RESULT_OK; a failed one leaves it open and its result unchanged.
			if (context != null) {
				super.onPostExecute(result);
				if (result) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				}
			}
		}

	}

	public class LoadCallLogTask extends AsyncTask<Void, Void, Boolean> {

		protected void onPreExecute() {
			super.onPreExecute();
			// The progress indicator shows before the load starts, and onPostExecute hides it only
			// while context is still set.
			AppUtils.showProgress(context,
					getString(R.string.loading));
		}

		protected Boolean doInBackground(Void... param) {
			try {
				// queryCallLog can return null after a failed query. Both fields then become null,
				// displayCallLogs shows the no-result text, and the null cache makes the next
				// creation load again.
				callLogs = queryCallLog();
				filteredLogs = callLogs;
				BlockerConfig.getInstance().setUnknownCallItems(callLogs);
			} catch (Exception exp) {
				exp.printStackTrace();
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			if (context != null) {
				super.onPostExecute(result);
				AppUtils.hideProgress();
				displayCallLogs();
				updateSelectButtonIcon();
			}
		}
	}

	public class SearchTask extends AsyncTask<Void, Void, Boolean> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean doInBackground(Void... param) {
			try {
				// filteredLogs is replaced off the main thread and is null when callLogs is null
				// or empty.
				filteredLogs = filterLogs(callLogs, searchText);
			} catch (Exception exp) {
				exp.printStackTrace();
				return false;
			}
			return true;
		}

		protected void onPostExecute(Boolean result) {
			if (context != null) {
				super.onPostExecute(result);
				updateSearchResults();
			}
		}

	}

	public class DeleteBlocklistTask extends AsyncTask<Void, Void, Boolean> {
		protected void onPreExecute() {
			super.onPreExecute();
			AppUtils.showProgress(context,
					getString(R.string.loading));

		}

		protected Boolean doInBackground(Void... param) {
			try {
				// The exact number is removed first. Only when that returns false are entries
				// containing the number removed.
				if (!CallRecordStore.removeBlockNumber(
						context, pendingEntry.getKeyword())) {
					CallRecordStore.removeBlockNumbersContaining(
							context, pendingEntry.getKeyword());
				}
			} catch (Exception exp) {
				return false;
			}

			return true;
		}

		protected void onPostExecute(Boolean result) {
			if (context != null) {
				super.onPostExecute(result);
				AppUtils.hideProgress();
				// A failed removal is not announced, and the list is neither cleared nor reloaded.
				if (!result) {
					return;
				}
				// After a successful removal, the block-list mapping task is restarted and the
				// update broadcast is sent, so listeners for that action refresh.
				CallBlockageServicePro.getCallBlockManager().startMappingTaskOfType(
						context,
						CallBlockManager.TaskType.TASK_BLOCKLIST.getValue());
				BlockerConfig.getInstance().setAutoBlock(true);
				context.sendBroadcast(new Intent(
						"yoblocker.intent.action.BLAOCK_LIST_UPDATED"));

				// The local list and the duplicate map are emptied before the host reloads.
				if (callLogs != null) {
					callLogs.clear();
				}
				if (seenNumbers != null) {
					seenNumbers.clear();
				}
				selectedContactListener.reloadData();
			}
		}
	}

	/**
	 * Handles the two actions registered in initViews: a theme change repaints the screen, and a
	 * remove-ads purchase reloads the banner.
	 */
	public class ActionBrodcastListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action
					.equals("yoblocker.intent.action.UPDATE_BACKGROUND_THEME")) {
				applyThemeColors();
			} else if (action
					.equals("yoblocker.intent.action.REMOVE_ADS_PURCHASED")) {
				updateBottomAds();
			}
		}
	}
}
