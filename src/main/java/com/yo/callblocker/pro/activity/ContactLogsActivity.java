/*
 * Lists the device's phone contacts so the user can check numbers and save them to the block list,
 * or to the white list when BlockerConfig says the screen is for the white list. Contacts are read
 * once on a background task, held in contacts and cached in BlockerConfig, so a later open reuses
 * them without querying again. Typing in the search box posts a 500 ms delayed message, and
 * FilterContactsTask then builds copies of the matches into filteredContacts. Each tap or
 * select-all copies the check back onto contacts by number, so saveSelectedNumbers writes from the
 * full list. Counts and reloads go to the host through ContactSelectionListener, which the host
 * activity must implement.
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
import android.provider.ContactsContract;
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
import com.yo.callblocker.pro.adapter.ContactAdapter;
import com.yo.callblocker.pro.adapter.ContactAdapter.OnContactActionListener;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.backup.CallBlockManager.TaskType;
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

/**
 * Shows the contacts of the phone in a list view.
 * Checked contacts are added to the block list, or to the white list
 * when the screen was opened for the white list.
 */
public class ContactLogsActivity extends Fragment {

	/**
	 * Message code for the delayed search; pending messages with this code are removed before each
	 * new post, so at most one search is waiting.
	 */
	private static final int MSG_SEARCH = 1;

	/**
	 * Master list of contacts, each number held once; sorting reorders it in place, and
	 * resetContacts and a finished removal clear it.
	 */
	private ArrayList<Query> contacts;

	/**
	 * Copies made by the latest search, written on the filter task's background thread and shown
	 * by updateContactList.
	 */
	private ArrayList<Query> filteredContacts;

	private ListView contactList;

	private EditText searchBox;

	private TextView emptyText;

	/**
	 * Trimmed search text set by the text watcher and read by filterContacts.
	 */
	private String searchQuery;

	private RemoveBlockedTask removeTask;

	private AddBlockedTask addTask;

	private LoadContactsTask loadTask;

	private FilterContactsTask filterTask;

	/**
	 * Used as a set of numbers already added during a load, with key and value equal; it must be
	 * cleared before a reload, or every number would count as seen and the new list would be
	 * empty.
	 */
	private HashMap<String, String> handledNumbers;

	private ContactAdapter contactAdapter;

	private ContactSelectionListener listener;

	private ActionBrodcastListener actionReceiver;

	private RelativeLayout backView;

	private FloatingActionButton addButton;

	private FloatingActionButton setButton;

	private Context context;

	/**
	 * At most one confirm dialog is kept; showing a new one dismisses the previous one.
	 */
	private Dialog confirmDialog;

	/**
	 * Set by a list tap or by the adapter's action callback; RemoveBlockedTask deletes by its
	 * keyword.
	 */
	private Query selectedContact;
	
	private Animation hideAnimation;
	
	private Animation showAnimation;
	
	private boolean menuVisible;
	
	/**
	 * First visible list position at the last scroll-state change, compared with the current one
	 * to choose whether to show or hide the menu button.
	 */
	private int lastFirstVisible;

	private CallBlockManager blockManager;

	private ImageView searchButton;

	private ImageView selectButtonImage;

	private RelativeLayout selectAllView;

	private boolean selectAllChecked;

	/**
	 * Read from BlockerConfig in onActivityCreated; it picks which table AddBlockedTask writes and
	 * the adapter's remove mode.
	 */
	private boolean forWhitelist;

	private RelativeLayout rootView;

	private RelativeLayout titleBarView;
	
	private View searchViewParent;
	
	private FloatingActionMenu floatingMenu;
	
	/**
	 * Number of checks made by taps, lowered on uncheck but never below zero, and reset by
	 * select-all.
	 */
	private int selectedCount;
	
	/**
	 * Inflated layout kept so applyTheme can find the root and title bar views.
	 */
	private View contentView;
	/** Handler for searching contact. */
	private Handler searchHandler = new Handler() {

		// Drops any remaining search message, then filters at once with the current searchQuery.
		public void handleMessage(Message msg) {
			searchHandler.removeMessages(MSG_SEARCH);
			startFiltering();
		}

	};

	

	/**
	 * handledNumbers is created here because queryPhoneContacts relies on it; onDestroy sets it to
	 * null.
	 */
	public ContactLogsActivity() {
		
		handledNumbers = new HashMap<String, String>();
	}
	
	/**
	 * The position goes into the arguments bundle under "position", which the framework keeps when
	 * it recreates the fragment.
	 */
	public static ContactLogsActivity newInstance(int position) {
		
		ContactLogsActivity activity = new ContactLogsActivity();
		Bundle extras = new Bundle();
		extras.putInt("position", position);
		activity.setArguments(extras);
		return activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		if (container == null) {
			return null;
		}
		// Needed so the framework calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		contentView = inflater.inflate(R.layout.contacts_layout, container, false);
		return contentView;
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Canceled is the default result; AddBlockedTask changes it to OK only when saving
        // succeeds.
        getActivity().setResult(Activity.RESULT_CANCELED);
        loadBottomAds();
        setupViews();
        // Must be set before updateAdapter first creates the adapter, since the remove mode is
        // given only at creation.
        forWhitelist = BlockerConfig.getInstance().isForWhitelist();
        applyTheme();
        
        // Items cached by an earlier load are reused, so the device contacts are only queried when
        // nothing is cached.
        if(BlockerConfig.getInstance().getContactItems() != null) {
        	
        	contacts = BlockerConfig.getInstance().getContactItems();
    		updateAdapter();
    		updateSelectButtonIcon();
    		
    	}
        else {
        	
        	BlockerConfig.getInstance().setAutoBlock(true);
        	loadContacts();
        }
        
    }
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.sort_menu, menu);
        // The date sort is hidden here, so the menu offers only the name and default key orders.
        menu.findItem(R.id.sort_date).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
        
    }
	
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        // Handle item selection
	        switch (item.getItemId()) {
	            case R.id.sort_date:
	            	sortContacts(item, AppUtils.queryDateDesc);
	                break;
	            case R.id.sort_a_z:
	            	sortContacts(item, AppUtils.queryNameAsc);
	                break;
	            case R.id.sort_z_a:
	            	sortContacts(item, AppUtils.queryNameDesc);
	                break;
	            // Collections.sort is stable, so sorting A–Z first and then by default key order
	            // keeps name order among items the second comparator treats as equal.
	            case R.id.sort_unknown:
	            	sortContacts(item, AppUtils.queryNameAsc);
	            	sortContacts(item, AppUtils.queryDefaultKeyOrder);
	            	break;
	            // The action bar home button closes the host activity.
	            case android.R.id.home:
	            	getActivity().finish();
	            	break;
	            default:
	                return super.onOptionsItemSelected(item);
	        }
	        return true;
	    }
	 	
	 	/**
	 	 * Sorts the master list in place; while a search is shown the adapter holds
	 	 * filteredContacts, so the visible order follows contacts again once the search is
	 	 * cleared.
	 	 */
	 	private void sortContacts(MenuItem item, Comparator<Query> comparator) {
	 		
	 		if(contacts != null && contacts.size() > 0) {
	 			Collections.sort(contacts, comparator);
	 			contactAdapter.notifyDataSetChanged();
	 			scrollListToTop();
	 		}
	 	}

	 	private void scrollListToTop() {
	 		
	 		// onDestroy sets contactList to null, hence the check.
	 		if(contactList != null)
	 			contactList.setSelection(0);
	 	}
	 	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Kept for later use; onDestroy sets it to null, and every task's onPostExecute checks it
		// so no UI work runs after destruction.
		this.context = activity;

		// The host activity must implement ContactSelectionListener; any other host fails here at attach
		// time rather than later on a click.
		try {
			
			// The host activity must implement ContactSelectionListener; the cast runs here, so
			// any other host fails at attach time and not later on a click.
			listener = (ContactSelectionListener) context;
			
		} catch (ClassCastException e) {
			
			throw new ClassCastException(activity.toString()
					+ " must implement ISelectedContact");
		}
	}

	/**
	 * Update select button icon based on the select-all state.
	 */
	private void updateSelectButtonIcon() {
		
		if (selectAllChecked) {

			selectButtonImage.setImageResource(R.drawable.ic_action_cancel);

		} else {

			selectButtonImage.setImageResource(R.drawable.ic_restore_blacklist_settings);
		}
	}

	/**
	 * Setup banner ads which appears at bottom of window.
	 */
	private void loadBottomAds() {

		// The ad container is in the activity's layout, not in this fragment's view.
		RelativeLayout adsLayout = (RelativeLayout) getActivity().findViewById(
				R.id.contact_bottom_ads_view);
		AppUtils.loadBannerAd(getActivity(), adsLayout,
				AdsProvider.getBanner1(context));
	}

	/**
	 * Apply selected theme to graphics.
	 */
	private void applyTheme() {

		// Looked up once and reused, since a theme broadcast calls this method again.
		if(rootView == null)
			rootView = (RelativeLayout) contentView.findViewById(R.id.rootview);

		if(titleBarView == null)
			titleBarView = (RelativeLayout) contentView.findViewById(R.id.title_bar_view);
		
		// Every color comes from ThemeProvider with -1 as its second argument.
		titleBarView.setBackgroundColor(ThemeProvider.getInstance()
				.getActionBarColor(context, -1));
		rootView.setBackgroundColor(ThemeProvider.getInstance()
				.getScreenBgColor(context, -1));
		// searchViewParent, floatingMenu and both buttons are assigned in setupViews, so this
		// method must run after it.
		searchViewParent.setBackgroundColor(ThemeProvider.getInstance()
				.getActionBarColor(context, -1));

		floatingMenu.setMenuButtonColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
		floatingMenu.setMenuButtonColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
		floatingMenu.setMenuButtonColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
		
		addButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(
				context, -1));
		addButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(
				context, -1));
		addButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(
				context, -1));

		setButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(
				context, -1));
		setButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(
				context, -1));
		setButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(
				context, -1));
	}

	/**
	 * Setup all listeners and views.
	 */
	private void setupViews() {

		// The views are found through the activity, so the fragment's layout must already be
		// attached; onActivityCreated runs after that.
		blockManager = CallBlockManager.getInstance();

		actionReceiver = new ActionBrodcastListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("yoblocker.intent.action.UPDATE_BACKGROUND_THEME");
		intentFilter.addAction("yoblocker.intent.action.REMOVE_ADS_PURCHASED");
		// Registered on the activity; onDestroy unregisters it through context, which is that same
		// activity.
		getActivity().registerReceiver(actionReceiver, intentFilter);
		
		hideAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_to_down);
		showAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_from_down);
		
		floatingMenu = (FloatingActionMenu) getActivity().findViewById(R.id.contact_logs_floatingmenu);
		selectAllView = (RelativeLayout) getActivity().findViewById(R.id.contact_selectall_view);

		searchViewParent = getActivity().findViewById(R.id.contact_search_view_parent);
		contactList = (ListView) getActivity().findViewById(R.id.contact_list_view);
		contactList.setFooterDividersEnabled(false);

		searchBox = (EditText) getActivity().findViewById(R.id.contact_search_box);

		searchButton = (ImageView) getActivity().findViewById(R.id.contact_search_button_imageview);

		contactList.setOnItemClickListener(itemClickListener);

		emptyText = (TextView) getActivity().findViewById(R.id.contact_no_vendorfound_textview);

		addButton = (FloatingActionButton) getActivity().findViewById(R.id.contact_add_button);
		setButton = (FloatingActionButton) getActivity().findViewById(R.id.contact_set_button);

		backView = (RelativeLayout) getActivity().findViewById(R.id.back_view);

		selectButtonImage = (ImageView) getActivity().findViewById(R.id.contact_select_button_imageview);

		backView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				getActivity().finish();
			}
		});

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The add button asks the host to refresh its tabs and saves nothing here.
				listener.refreshTabs();
			}
		});

		setButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				getActivity().finish();
			}
		});

		searchBox.addTextChangedListener(searchWatcher);

		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Filters at once, skipping the 500 ms delay, but only when the trimmed text is
				// not empty; searchQuery was already set by the watcher.
				if (!TextUtils.isEmpty(searchBox.getText().toString().trim()))
					startFiltering();
			}
		});

		selectAllView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				selectAllChecked = !selectAllChecked;
				if (contactAdapter != null) {

					// Checks or unchecks every item in the list the adapter now holds.
					contactAdapter.setAllChecked(selectAllChecked);
					// Search results are copies, so their checks are also set on the same numbers
					// in contacts.
					if (contactAdapter.getContacts() != contacts) {
						// Pairs each shown item with every contact, so the cost grows with shown
						// count times contact count.
						for (Query shown : contactAdapter.getContacts())
							for (Query contact : contacts)
								if (TextUtils.equals(contact.getKeyword(), shown.getKeyword()))
									contact.setDescending(shown.isDescending());
					}
					updateSelectButtonIcon();

					// Selecting all starts the count at the full list size; updateSelectionCount
					// then subtracts contacts already active, e.g. 10 contacts with 3 active
					// reports 7.
					if (selectAllChecked) {

						if (contacts != null && contacts.size() > 0) {

							selectedCount = contacts.size();
							updateSelectionCount(selectedCount);
						}
						else {

							selectedCount = 0;
							updateSelectionCount(selectedCount);
						}

					}
					else {

						selectedCount = 0;
						updateSelectionCount(selectedCount);
					}
				}
			}
		});

		contactList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A larger first visible position than last time shows the menu button with the
				// show animation; a smaller one hides it with the hide animation.
				int currentFirstVisible = contactList.getFirstVisiblePosition();
				if (currentFirstVisible > lastFirstVisible) {
					menuVisible = false;
					floatingMenu.setMenuButtonShowAnimation(showAnimation);
					floatingMenu.showMenuButton(true);
				}
				
				else if (currentFirstVisible < lastFirstVisible) {
					menuVisible = true;
					if(menuVisible) {
						menuVisible = false;
						floatingMenu.setMenuButtonHideAnimation(hideAnimation);
						floatingMenu.hideMenuButton(true);
					}
				}
				// Stored so the next scroll-state change compares against this position.
				lastFirstVisible = currentFirstVisible;
			}
			
		});
	}

	/**
	 * Saves the checked contacts of the adapter to the
	 * blocklist/whitelist table.
	 */
	public void saveSelectedNumbers() {

		// Public so the host can trigger saving; nothing happens until the adapter exists and
		// contacts has items.
		if (contactAdapter != null) {

			// Saves contacts, which hold the checks made in every search as well, not only the
			// filtered list a search shows.
			ArrayList<Query> queryList = contacts;
			if (queryList != null && queryList.size() > 0) {

				startAddingContacts(queryList);
			}
		}
	}

	/**
	 * Filter list of contacts based on the current search keyword (letter/word).
	 */
	private ArrayList<Query> filterContacts(ArrayList<Query> queryList, String query) {

		// Returns null for a null or empty input, and updateContactList then shows the empty text.
		ArrayList<Query> finalList = null;
		int size = 0;
		if (queryList == null || queryList.size() <= 0)
			return finalList;

		finalList = new ArrayList<Query>();
		size = queryList.size();

		for (int i = 0; i < size; i++) {

			// Number and name are joined and lowercased before matching, e.g. keyword "5551234"
			// with name "Ann" gives "5551234ann", so "an" matches, and so does "34an" across the
			// join.
			String combined = queryList.get(i).getKeyword()
					+ queryList.get(i).getSortField();
			combined = combined.toLowerCase();
			if (!TextUtils.isEmpty(combined)
					&& combined.contains(searchQuery.toLowerCase())) {
				// Matches are new objects carrying keyword, sort field, active state and checked
				// flag, not the rows held in contacts.
				Query contact = new Query();
				contact.setKeyword(queryList.get(i).getKeyword());
				contact.setSortField(queryList.get(i).getSortField());
				contact.setActive(queryList.get(i).isActive());
				contact.setDescending(queryList.get(i).isDescending());
				finalList.add(contact);
			}

		}
		return finalList;
	}

	/** Text watcher instance for search. */
	TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Trimmed, so text made only of spaces counts as empty.
			searchQuery = s.toString().trim();

			if (!TextUtils.isEmpty(searchQuery)
					&& searchQuery.length() > 0) {

				// Each change removes the waiting message and posts a new one 500 ms out, so
				// typing "ann" quickly runs one filter, 500 ms after the last key.
				searchHandler.removeMessages(MSG_SEARCH);
				searchHandler.sendEmptyMessageDelayed(MSG_SEARCH, 500);

			} else {

				// Empty text puts the full list back straight away, with no task.
				updateAdapter();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Start task for contact list filtering.
	 */
	private void startFiltering() {

		// cancel(true) makes AsyncTask skip onPostExecute of the older task, so a slow earlier
		// filter cannot overwrite the newer result on screen.
		if (filterTask != null) {

			filterTask.cancel(true);
			filterTask = null;
		}
		filterTask = new FilterContactsTask();
		filterTask.execute();
	}

	/** Update list of contacts adapter. */
	private void updateContactList() {

		// Shows the search copies; a null or empty result hides the list and shows the empty text.
		if (filteredContacts != null && filteredContacts.size() > 0) {

			if (contactAdapter == null) {

				contactAdapter = new ContactAdapter(context);
			}
			emptyText.setVisibility(View.GONE);
			contactList.setVisibility(View.VISIBLE);
			contactAdapter.setContacts(filteredContacts);
			contactList.setAdapter(contactAdapter);
		} else {
			// show the empty text if list is empty
			emptyText.setVisibility(View.VISIBLE);
			contactList.setVisibility(View.GONE);
		}

	}

	/**
	 * Process selected list of phone numbers to respective
	 * blocklist/whitelist table.
	 */
	private void startAddingContacts(ArrayList<Query> contacts) {
		
		// Any save still running is cancelled before a new one starts, as with the other tasks.
		if (addTask != null) {
			
			addTask.cancel(true);
			addTask = null;
		}
		addTask = new AddBlockedTask(contacts);
		addTask.execute();
	}

	/**
	 * Initiate the task for loading all contact list from phone device.
	 */
	private void loadContacts() {

		// A load still running is cancelled so only the newest load's onPostExecute fills the
		// list.
		if (loadTask != null) {

			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadContactsTask();
		loadTask.execute();
	}

	/**
	 * Query for all phone contacts available in device, each number once,
	 * marked active when it is already in the block list.
	 */
	private ArrayList<Query> queryPhoneContacts() {

		// Runs on the load task's background thread and returns null when the query gives no
		// cursor or no rows.
		ArrayList<Query> contacts = null;
		Cursor mCursor = null;
		try {

			// Reads every phone number row sorted by display name; a contact with several numbers
			// gives several rows.
			mCursor = getActivity().getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");
			if (null == mCursor || mCursor.getCount() <= 0) {
				return contacts;
			}

			final int mCount = mCursor.getCount();
			String name = "";
			String number = "";
			
			final int mIndexDisplayName = mCursor
					.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
			final int mIndexPhoneNumber = mCursor
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			mCursor.moveToFirst();
			contacts = new ArrayList<Query>();

			for (int i = 0; i < mCount; i++) {

				Query query = null;
				try {

					name = mCursor.getString(mIndexDisplayName);
					// A row with no name gets the application's unknown text.
					if (TextUtils.isEmpty(name))
						name = CallBlockerProApplication.getUnknownText();

					number = mCursor.getString(mIndexPhoneNumber);
					// Only spaces are removed, so "555 1234" and "5551234" give the same key while
					// dashes stay in.
					if (!TextUtils.isEmpty(number))
						number = number.replaceAll(" ", "").trim();

					query = new Query();
					query.setKeyword(number);
					query.setSortField(name);
					query.setNullText("is null");
					
					BlockRule item = null;
					try {
						
						// If the manager lookup throws, the number's active state comes from
						// CallRecordStore.blockEntryExists instead.
						item = blockManager.getBlockItem(context, number);
					}
					catch(Exception ex) {
						
						query.setActive(CallRecordStore.blockEntryExists(context, number, name));
						item = null;
					}
					// A rule found by the manager marks the contact active; otherwise the fallback
					// value, or the default, stays.
					query.setActive(item == null ? query.isActive() : true);

					// Only the first row for a number is kept, and since rows come sorted by name
					// it carries the name that sorts first.
					if (!handledNumbers.containsKey(number)) {

						handledNumbers.put(number, number);
						contacts.add(query);
					}

				} catch (Exception ex) {

					// An error on one row drops that row only; moveToNext still runs and the loop
					// goes on.
					ex.printStackTrace();
					LogHelper.debug("Contact ERR->>" + ex.getMessage());
				}

				mCursor.moveToNext();
			}

		} catch (Exception e) {

			e.printStackTrace();
			LogHelper.debug("Contact ERR->>" + e.getMessage());
		} finally {

			// The cursor is closed on every path, including the early return and errors.
			if (mCursor != null) {

				mCursor.close();
			}
		}
		return contacts;
	}

	public void setAddCount(int count) {

		// Useless for this activity.
	}

	/** Update contact list adapter. */
	private void updateAdapter() {

		// Shows the full list; the adapter is created only once, with its action callback and the
		// remove mode taken from forWhitelist.
		if (contacts != null && contacts.size() > 0) {

			if (contactAdapter == null) {

				contactAdapter = new ContactAdapter(context);
				contactAdapter
						.setOnContactActionListener(new OnContactActionListener() {

							@Override
							public void onContactAction(int type,
									Query selectedNumber) {

								selectedContact = selectedNumber;
								// With the confirm preference on, the removal waits for the
								// dialog's OK button; otherwise it starts at once.
								if (PrefStore.isConfirmDialog(context)) {

									showConfirmDialog(
											getString(R.string.confirmation),
											getString(R.string.delete_inblocklist_number),
											getString(R.string.ok),
											getString(R.string.cancel), false);
								} else {
									BlockerConfig.getInstance().setAutoBlock(true);
									startRemoving();
								}

							}
						});
				contactAdapter.setRemoveMode(forWhitelist);
			}
			emptyText.setVisibility(View.GONE);
			contactList.setVisibility(View.VISIBLE);
			contactAdapter.setContacts(contacts);
			contactList.setAdapter(contactAdapter);
		} else {
			// show the empty text if list is empty
			emptyText.setVisibility(View.VISIBLE);
			contactList.setVisibility(View.GONE);
		}
	}

	/**
	 * This is called when click happens from any views.
	 */
	public void viewClickHandler(View view) {

		// Only the back view is handled; it closes the host activity.
		switch (view.getId()) {

			case R.id.back_view:

				getActivity().finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Show confirmation dialog with provided text.
	 * 
	 * @param isInfoDialog <code>true</code> if this is an info dialog without cancel button.
	 */
	private void showConfirmDialog(String title, String message,
			String positiveMessage, String negativeMessage, boolean isInfoDialog) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Every dialog here is a delete confirmation whose number row is hidden; isInfoDialog
		// hides the cancel button.
		View view = inflater.inflate(R.layout.delete_custom_dialog_view, null);
		RelativeLayout title_bar = (RelativeLayout) view.findViewById(R.id.title_bar_view);
		View body = view.findViewById(R.id.contents_view);

		body.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(context, -1));

		Button btnOk = (Button) view.findViewById(R.id.ok_button);
		Button btnCancel = (Button) view.findViewById(R.id.cancel_button);

		btnOk.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(context, -1));
		btnOk.setTextAppearance(context, ThemeProvider.getInstance().getButtonTextStyle(context, -1));

		btnCancel.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(context, -1));
		btnCancel.setTextAppearance(context, ThemeProvider.getInstance().getButtonTextStyle(context, -1));

		TextView tvTitle = (TextView) view.findViewById(R.id.title_textview);
		TextView tvMessage = (TextView) view.findViewById(R.id.message_textview);
		RelativeLayout numberLayout = (RelativeLayout) view.findViewById(R.id.number_layout);
		numberLayout.setVisibility(View.GONE);

		// An open dialog is dismissed before the new one replaces it in the field.
		if (confirmDialog != null) {

			confirmDialog.dismiss();
			confirmDialog = null;
		}
		confirmDialog = new Dialog(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		confirmDialog.setContentView(view);
		// Touching outside does not close it, so only OK or Cancel ends it.
		confirmDialog.setCanceledOnTouchOutside(false);

		tvTitle.setText(title);
		tvMessage.setText(message);
		if (isInfoDialog) {

			btnOk.setText(positiveMessage);
			btnCancel.setVisibility(View.GONE);
		} else {

			btnOk.setText(positiveMessage);
			btnCancel.setText(negativeMessage);
		}

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// OK starts the removal of selectedContact, the same as when no confirmation is
				// asked.
				confirmDialog.dismiss();
				BlockerConfig.getInstance().setAutoBlock(true);
				startRemoving();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				confirmDialog.dismiss();
			}
		});
		confirmDialog.show();
	}

	/**
	 * Start removing the selected contact's number from the call record store.
	 */
	private void startRemoving() {

		// A removal still running is cancelled before a new one starts.
		if (removeTask != null) {

			removeTask.cancel(true);
			removeTask = null;
		}
		removeTask = new RemoveBlockedTask();
		removeTask.execute();
	}

	/**
	 * Public so the host can force a fresh read; clearing handledNumbers first is what lets the
	 * new load add every number again.
	 */
	public void resetContacts() {

		if (contacts != null)
			contacts.clear();

		if (handledNumbers != null)
			handledNumbers.clear();
		
		loadContacts();
	}

	@Override
	public void onDestroy() {

		// All cleanup, super.onDestroy included, runs only while context is set.
		if (context != null) {

			if (handledNumbers != null) {

				handledNumbers.clear();
				handledNumbers = null;
			}

			// Pending search messages are removed before the handler is dropped.
			if (searchHandler != null) {

				searchHandler.removeMessages(MSG_SEARCH);
				searchHandler = null;
			}

			if (loadTask != null) {

				loadTask.cancel(true);
				loadTask = null;
			}

			if (actionReceiver != null) {

				context.unregisterReceiver(actionReceiver);
				actionReceiver = null;
			}

			if (addTask != null) {

				addTask.cancel(true);
				addTask = null;
			}

			if (confirmDialog != null) {

				confirmDialog.dismiss();
				confirmDialog = null;
			}

			emptyText = null;
			addButton = null;
			setButton = null;
			contactList = null;
			// With context null, any task finishing later skips its onPostExecute work.
			context = null;
			super.onDestroy();
		}
	}

	/**
	 * Removes the selected contact's number from the call record store, then refreshes the block
	 * list mapping and tells the host to reload.
	 */
	public class RemoveBlockedTask extends
			AsyncTask<Void, Boolean, Boolean> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			AppUtils.showProgress(context,
					getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				boolean deleted = false;
				deleted = CallRecordStore.removeBlockNumber(context,
						selectedContact.getKeyword());

				// When the exact delete removes nothing, entries containing the number are removed
				// instead.
				if (!deleted) {

					CallRecordStore.removeBlockNumbersContaining(context,
							selectedContact.getKeyword());
				}

			} catch (Exception ex) {

				// Any failure reports false, and onPostExecute then skips the refresh.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (context != null) {

				super.onPostExecute(result);
				AppUtils.hideProgress();
				if (!result)
					return;
				// After a removal the service rebuilds its block list mapping and a broadcast
				// tells others the list changed.
				CallBlockageServicePro
				.getCallBlockManager()
				.startMappingTaskOfType(
						context,
						TaskType.TASK_BLOCKLIST
								.getValue());
				BlockerConfig.getInstance().setAutoBlock(true);
				context.sendBroadcast(new Intent("yoblocker.intent.action.BLAOCK_LIST_UPDATED"));
				if(contacts != null)
					contacts.clear();
				
				// Cleared so the next load does not skip numbers seen before.
				if(handledNumbers != null)
					handledNumbers.clear();
				
				// The host decides how to reload; this fragment does not reload by itself.
				listener.reloadData();
			}
		}
	}

	/**
	 * Task to filter the list of contact for search letter/word.
	 */
	public class FilterContactsTask extends
			AsyncTask<Void, Boolean, Boolean> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				// Reads contacts and searchQuery from the background thread and stores the copies
				// for onPostExecute.
				filteredContacts = filterContacts(contacts, searchQuery);
			} catch (Exception ex) {

				ex.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (context != null) {

				super.onPostExecute(result);
				updateContactList();
			}
		}
	}

	/**
	 * Task to run in background in order to insert selected phone contacts to
	 * respective call record store.
	 */
	public class AddBlockedTask extends
			AsyncTask<Void, Boolean, Boolean> {

		/**
		 * The list given to the constructor; inside this task it hides the fragment's contacts
		 * field.
		 */
		private ArrayList<Query> contacts;

		public AddBlockedTask(ArrayList<Query> contacts) {

			this.contacts = contacts;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				// For the white list, white list records are written; otherwise block rules are written.
				if (forWhitelist) {

					ArrayList<SmsRecord> records = new ArrayList<SmsRecord>();
					int size = contacts.size();
					for (int i = 0; i < size; i++) {
						Query query = contacts.get(i);
						// Only checked contacts not already active are written, so numbers already
						// in the list are not added again.
						if (query.isDescending() && !query.isActive()) {

							SmsRecord record = new SmsRecord();
							record.setDate(AppUtils
									.formatDateToday());
							record.setTime(AppUtils
									.formatTimeNow());
							record.setName(contacts.get(i)
									.getSortField());
							record.setSender(contacts.get(i)
									.getKeyword());
							record.setType("call");
							record.setWhitelistFlag("true");
							record.setSimSlot(ThemeProvider
									.getInstance()
									.randomColor(context));
							// The message id is the first letter of the name in upper case, e.g.
							// "ann" gives "A"; without a name the unknown text's first letter is
							// used.
							if (!TextUtils.isEmpty(record
									.getName()))
								record.setMessageId(record
										.getName()
										.substring(0, 1)
										.toUpperCase());
							else
								record.setMessageId(CallBlockerProApplication
										.getUnknownText()
										.substring(0, 1)
										.toUpperCase());

							records.add(record);
						}
					}
					CallRecordStore.addWhiteEntriesList(context,
							records, false);
				} else {

					ArrayList<BlockRule> items = new ArrayList<BlockRule>();
					int size = contacts.size();
					for (int i = 0; i < size; i++) {
						Query query = contacts.get(i);
						if (query.isDescending() && !query.isActive()) {

							BlockRule item = new BlockRule();
							item.setLabel(AppUtils
									.formatDateToday());
							item.setNote(AppUtils
									.formatTimeNow());
							item.setPattern(contacts.get(i)
									.getSortField());
							item.setCaller(contacts.get(i)
									.getKeyword());
							item.setType("call");
							item.setPriority(ThemeProvider.getInstance()
									.randomColor(context));

							// Blocking flags are set by AppUtils before the rule is stored, for
							// the block list case only.
							AppUtils.applyBlockingFlags(context, item);
							items.add(item);
						}
					}
					CallRecordStore.addBlockEntriesList(context,
							items);
				}

			} catch (Exception ex) {

				ex.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (context != null) {

				super.onPostExecute(result);
				// The host sees RESULT_OK only if saving succeeded and the fragment is still
				// attached when it ends.
				if (result)
					getActivity().setResult(Activity.RESULT_OK);
			}
		}
	}

	/**
	 * Task to load list of contact from phone contact store.
	 */
	public class LoadContactsTask extends
			AsyncTask<Void, Boolean, Boolean> {

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			// A progress dialog shows while contacts load; onPostExecute hides it.
			AppUtils.showProgress(context,
					getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			try {

				// Assigns the master list from the background thread and caches it in
				// BlockerConfig; a null result is cached too, so the next open loads again.
				contacts = queryPhoneContacts();
				BlockerConfig.getInstance().setContactItems(contacts);
			} catch (Exception ex) {

				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (context != null) {

				super.onPostExecute(result);
				AppUtils.hideProgress();
				// Fills the list with the full contacts and sets the select-all icon once loading
				// ends.
				updateAdapter();
				updateSelectButtonIcon();
			}
		}
	}

	/**
	 * Broadcast receiver that reapplies the theme or reloads the ads.
	 */
	public class ActionBrodcastListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent intent) {

			// Reapplies the theme or reloads the bottom ad, matching the two actions registered in
			// setupViews.
			String action = intent.getAction();
			if (action.equals("yoblocker.intent.action.UPDATE_BACKGROUND_THEME")) {

				applyTheme();
			} else if (action.equals("yoblocker.intent.action.REMOVE_ADS_PURCHASED")) {

				loadBottomAds();
			}
		}
	}

	/**
	 * Select listener for contact list item click.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {

			if (null == parent)
				return;

			// The adapter's item may be a search copy rather than the row in contacts.
			selectedContact = contactAdapter.getContact(position);
			// Active contacts cannot be checked or unchecked by a tap.
			if (!selectedContact.isActive()) {

				if (selectedContact.isDescending()) {

					// Unchecking never takes the count below zero.
					if(selectedCount != 0)
						selectedCount--;
					selectedContact.setDescending(false);
				} else {

					selectedCount++;
					selectedContact.setDescending(true);
				}
				// A search result is a copy, so the check is also set on the same number in
				// contacts, where each number is held once.
				for (Query contact : contacts) {
					if (TextUtils.equals(contact.getKeyword(), selectedContact.getKeyword()))
						contact.setDescending(selectedContact.isDescending());
				}
				contactAdapter.notifyDataSetChanged();
				// Reports the tap count to the host as the contacts tab count.
				updateTabCount(selectedCount);
			}
		}
	};

	/**
	 * Sends the count to the host under the contacts tab value.
	 */
	private void updateTabCount(int count) {

		listener.onCountChanged(TabType.TAB_CONTACTS.getValue(), count);
	}

	/**
	 * Sends 0 first, then the count less one for each active contact, and stores that result in
	 * selectedCount; e.g. 10 with 3 active sends 0 then 7. A count of 0 skips the loop and sends 0
	 * again.
	 */
	private void updateSelectionCount(int count) {

		/** Reset the count and update once again. */
		updateTabCount(0);
		if(count != 0) {
			
			if(contacts != null && contacts.size() > 0) {

				int size = contacts.size();
				for(int i = 0;i < size; i++) {

					if(contacts.get(i).isActive())
						selectedCount = --count;
				}
			}

		}
		
		listener.onCountChanged(TabType.TAB_CONTACTS.getValue(), count);
	}
}
