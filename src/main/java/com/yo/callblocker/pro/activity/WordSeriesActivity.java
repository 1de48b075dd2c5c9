/*
 * Hosts the add screen: call logs, contacts, messages, unknown numbers and series pages share one
 * ViewPager driven by a SlidingTabLayout, with five pages normally and four when BlockerConfig is
 * set for the whitelist. As ContactSelectionListener it receives per-page tick counts, shows them
 * as tab badges and pushes the total back to every page the adapter has created; it can also ask
 * those pages to save their selections or reload. A broadcast about the message database refreshes
 * the series and word pages. onDestroy clears the log lists held by the shared BlockerConfig
 * instance and unregisters that receiver.
 */
package com.yo.callblocker.pro.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yo.callblocker.pro.ContactSelectionListener;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.activity.fragment.SeriesFragment;
import com.yo.callblocker.pro.activity.fragment.WordFragment;
import com.yo.callblocker.pro.adapter.TabsPagerAdapter;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.config.AppConstants.TabType;
import com.yo.callblocker.pro.lib.SlidingTabLayout;
import com.yo.callblocker.pro.util.AppUtils;

public class WordSeriesActivity extends ActionBarActivity implements
		ContactSelectionListener {
	
	private Context context = null;
	private ViewPager viewPager = null;
	private TabsPagerAdapter tabAdapter = null;
	private SlidingTabLayout slidingTabs = null;
	/**
	 * True in whitelist mode, which limits the pager to four pages.
	 */
	private boolean tabsReduced = false;
	/**
	 * Registered in bindViews and unregistered in onDestroy.
	 */
	private ActionBrodcastListener messageReceiver = null;
	private RelativeLayout backButton = null;
	private RelativeLayout sortMenu = null;
	private TextView titleView = null;
	private Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.series_word_layout);
		context = this;
		
		tabsReduced = BlockerConfig.getInstance().isForWhitelist();
		// RESULT_OK is set up front, so the caller receives it however the screen is closed.
		setResult(RESULT_OK);
		// bindViews must run before setupTabs, which writes to titleView, and setupTabs must run
		// before the extras below, which move viewPager.
		bindViews();
		setupTabs();
		setupActionBar();

		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			// The first matching key picks the starting page, and only the key's presence matters,
			// not its value; with no match the pager stays on page 0.
			if (extras.containsKey("add_number_unknown_tab")) {
				viewPager.setCurrentItem(TabType.TAB_UNKNOWN.getIndex());
			} else if (extras.containsKey("add_number_call_tab")) {
				viewPager.setCurrentItem(TabType.TAB_CALL_LOGS.getIndex());
			} else if (extras.containsKey("add_number_contacts_tab")) {
				viewPager.setCurrentItem(TabType.TAB_CONTACTS.getIndex());
			} else if (extras.containsKey("add_number_sms_tab")) {
				viewPager.setCurrentItem(TabType.TAB_SMS_LOGS.getIndex());
			} else if (extras.containsKey("add_number_series_word_tab")) {
				viewPager.setCurrentItem(TabType.TAB_SERIES.getIndex());
			}
		}

	}

	private void bindViews() {
		messageReceiver = new ActionBrodcastListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("yoblocker.intent.action.MESSAGE_DB_UPDATED");
		this.registerReceiver(messageReceiver, intentFilter);
		backButton = (RelativeLayout) findViewById(R.id.back_back);
		titleView = (TextView) findViewById(R.id.title);
		sortMenu = (RelativeLayout) findViewById(R.id.sort_menu);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		sortMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				openOptionsMenu();
			}
		});
		
		// The loading indicator starts here, before any page exists.
		AppUtils.showProgress(context, getString(R.string.loading));
	}

	private void setupActionBar() {

		// Any exception, such as a null action bar when the theme provides none, is swallowed so
		// the screen still opens.
		try {
			getSupportActionBar()
					.setBackgroundDrawable(
							new ColorDrawable(ThemeProvider.getInstance()
									.getActionBarColor(context,
											-1)));
			getSupportActionBar()
					.setTitle(
							Html.fromHtml("<font color='#ffffff'>" + "  "
									+ getString(R.string.add) + " </font>"));
			getSupportActionBar().setDisplayShowTitleEnabled(
					true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {

		}
	}

	private void setupTabs() {
		slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		slidingTabs.setBackgroundColor(ThemeProvider.getInstance()
				.getActionBarColor(context, -1));
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		titleView.setText(getString(R.string.add));
		
		// slidingTabs must already be set; otherwise createTabAdapter leaves tabAdapter null and
		// the next call fails.
		createTabAdapter();
		if (tabsReduced) {
			tabAdapter.setPageCount(4);
		} else {
			tabAdapter.setPageCount(5);
		}
		// Every page is kept alive, so "Add" reaches the ticks of all tabs.
		viewPager.setOffscreenPageLimit(TabType.TAB_SERIES.getIndex());
		slidingTabs.setCustomTabView(R.layout.tab_layout, R.id.tab_view_title,
				R.id.count_notifications);
		slidingTabs.setDistributeEvenly(false);
		viewPager.setAdapter(tabAdapter);
		slidingTabs.setViewPager(viewPager);
		// The indicator is yellow on every page.
		slidingTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return Color.YELLOW;
			}
		});
		slidingTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// The newly shown page gets the current total, so its add count is up to date.
				updateTabCounts();
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}
	
	

	public void createTabAdapter() {
		if (slidingTabs != null) {
			// Slots 0 to 4 hold the tab titles in page order; the sixth slot stays null.
			String[] tabTitles = new String[6];
			tabTitles[0] = getString(R.string.calls_log);
			tabTitles[1] = getString(R.string.contacts);
			tabTitles[2] = getString(R.string.messages_log);
			tabTitles[3] = getString(R.string.unknown);
			tabTitles[4] = getString(R.string.series);

			// Each badge starts at "0" and is passed to slidingTabs, so the tabs show counts
			// before anything is ticked.
			String[] badgeCounts = new String[6];
			badgeCounts[0] = "0";
			badgeCounts[1] = "0";
			badgeCounts[2] = "0";
			badgeCounts[3] = "0";
			badgeCounts[4] = "0";
			tabAdapter = new TabsPagerAdapter(getSupportFragmentManager(), tabTitles, badgeCounts);
			slidingTabs.setSelectedCount(badgeCounts);
		}
	}


	@Override
	public void onCountChanged(int position, int count) {
		if (tabAdapter != null && slidingTabs != null) {
			// The page's badge is updated first, so the total read in updateTabCounts already
			// includes this change.
			slidingTabs.updateCount(position, count);
			updateTabCounts();
		}
	}
	
	private void updateTabCounts() {
		int count = slidingTabs.getTotalCount();
		// Pages the adapter has not created yet come back null and are skipped; they get the total
		// on a later count change or page selection.
		SeriesFragment seriesFragment = tabAdapter.getSeriesFragment();
		WordFragment wordFragment = tabAdapter.getWordFragment();
		UnknownNumberActivity unknownNumberActivity = tabAdapter.getUnknownNumberActivity();
		CallLogsActivity callLogsActivity = tabAdapter.getCallLogsActivity();
		MessageLogsActivity messageLogsActivity = tabAdapter.getMessageLogsActivity();
		ContactLogsActivity contactLogsActivity = tabAdapter.getContactLogsActivity();
		if(seriesFragment != null ){
			seriesFragment.setAddCount(count);
		}
		if(wordFragment != null){
			wordFragment.updateAddCount(count);
		}
		
		if (unknownNumberActivity != null) {
			unknownNumberActivity.setAddCount(count);
		}

		if (callLogsActivity != null) {
			callLogsActivity.setAddCount(count);
		}

		if (messageLogsActivity != null) {
			messageLogsActivity.setAddCount(count);
		}

		if (contactLogsActivity != null) {
			contactLogsActivity.setAddCount(count);
		}
	}

	@Override
	public void refreshTabs() {
		// Each created log page saves its ticked numbers; the series and word pages are not asked.
		if (tabAdapter != null && slidingTabs != null) {
			UnknownNumberActivity unknownNumberActivity = tabAdapter
					.getUnknownNumberActivity();
			CallLogsActivity callLogsActivity = tabAdapter.getCallLogsActivity();
			MessageLogsActivity messageLogsActivity = tabAdapter.getMessageLogsActivity();
			ContactLogsActivity contactLogsActivity = tabAdapter.getContactLogsActivity();
			if (callLogsActivity != null) {
				callLogsActivity.saveSelectedNumbers();
			}
			
			if (contactLogsActivity != null) {
				contactLogsActivity.saveSelectedNumbers();
			}
			
			if (messageLogsActivity != null) {
				messageLogsActivity.saveSelectedNumbers();
			}

			if (unknownNumberActivity != null) {
				unknownNumberActivity.saveSelectedNumbers();
			}
		}

	}

	@Override
	public void reloadData() {
		AppUtils.showProgress(context,
				getString(R.string.loading));
		// The four lists held by BlockerConfig are cleared before the created pages reload, and
		// each page uses its own reload method.
		BlockerConfig.getInstance().setCallLogItems(null);
		BlockerConfig.getInstance().setSmsLogItems(null);

		BlockerConfig.getInstance().setContactItems(null);

		BlockerConfig.getInstance().setUnknownCallItems(null);
		if (tabAdapter != null && slidingTabs != null) {
			UnknownNumberActivity unknownNumberActivity = tabAdapter
					.getUnknownNumberActivity();
			CallLogsActivity callLogsActivity = tabAdapter.getCallLogsActivity();
			MessageLogsActivity messageLogsActivity = tabAdapter.getMessageLogsActivity();
			ContactLogsActivity contactLogsActivity = tabAdapter.getContactLogsActivity();
			if (callLogsActivity != null) {
				callLogsActivity.reloadLogs();
			}

			if (contactLogsActivity != null) {
				contactLogsActivity.resetContacts();
			}
			
			if (messageLogsActivity != null) {
				messageLogsActivity.reset();
			}

			if (unknownNumberActivity != null) {
				unknownNumberActivity.reloadCallLogs();
			}
		}

	}

	@Override
	protected void onDestroy() {
		if (context != null) {
			// The same four lists as in reloadData are cleared, so the shared instance does not
			// keep them once the screen is gone.
			BlockerConfig.getInstance().setCallLogItems(null);
			BlockerConfig.getInstance().setSmsLogItems(null);
			BlockerConfig.getInstance().setContactItems(null);
			BlockerConfig.getInstance().setUnknownCallItems(null);
			if (messageReceiver != null) {
				// Removes the receiver registered in bindViews.
				this.context.unregisterReceiver(messageReceiver);
				messageReceiver = null;
			}
			if(dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			tabAdapter = null;
			viewPager = null;
			slidingTabs = null;
			context = null;

			super.onDestroy();
		}
	}

	public class ActionBrodcastListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the message database action is handled; it refreshes the series page and
			// reloads the word page, each only if it exists.
			if (intent.getAction().equals("yoblocker.intent.action.MESSAGE_DB_UPDATED")) {
				if (tabAdapter != null) {
					if(tabAdapter.getSeriesFragment() != null){
						tabAdapter.getSeriesFragment().refresh();
					}
					if(tabAdapter.getWordFragment() != null){
						tabAdapter.getWordFragment().reload();
					}
				}
			}
		}
	}

	
}
