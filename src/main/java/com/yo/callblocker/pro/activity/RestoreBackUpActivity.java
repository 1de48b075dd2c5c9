/*
 * Shows a backup entry in a two-page tabbed pager so the user can choose what to restore from it.
 * The BlockData from the launch intent goes to RestorePagerAdapter. Clicks, back presses and the
 * back view are passed to the settings fragment the adapter exposes, which is told to persistLists
 * before the screen closes.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.RestorePagerAdapter;
import com.yo.callblocker.pro.activity.fragment.RestoreSettingsFragment;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.model.BlockData;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.lib.SlidingTabLayout;

public class RestoreBackUpActivity extends ActionBarActivity {

	private Context context;
	private ViewPager viewPager;
	private RestorePagerAdapter pagerAdapter;
	private SlidingTabLayout tabLayout;
	private Dialog dialog;
	private RelativeLayout backButtonLayout;
	private TextView titleTextView;
	private ActionBrodcastListener broadcastListener;
	private BlockData backupItem;
	private int lastTabIndex;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restore_backup_layout);
		context = this;
		// Set before anything else and never changed here, so the caller gets RESULT_OK however
		// the screen closes.
		setResult(Activity.RESULT_OK);
		initReceiver();
		if(getIntent() != null){
			// The item stored under "extra_item_for_restore_backup" goes to the pager adapter; if
			// the key is absent the adapter gets null.
			backupItem =(BlockData)getIntent().getExtras().getSerializable("extra_item_for_restore_backup");
		}
		initTabs();
		hideActionBar();
	}

	private void hideActionBar() {
		try{
			// Any exception here, such as a missing support action bar, is ignored so the screen
			// still opens.
			getSupportActionBar().hide();
		}catch (Exception ignored){

		}
	}

	/**
	 * Besides the receiver, this finds the back view and the title; it must run before initTabs,
	 * which sets the title text.
	 */
	private void initReceiver(){
		broadcastListener = new ActionBrodcastListener();
		IntentFilter filter = new IntentFilter();
		filter.addAction("yoblocker.intent.action.UPDATE_BACKGROUND_THEME");
		registerReceiver(broadcastListener, filter);
		backButtonLayout = (RelativeLayout)findViewById(R.id.back_back);
		titleTextView = (TextView)findViewById(R.id.title);
		backButtonLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The settings fragment may not exist yet, hence the null check; when present its
				// lists are saved before closing.
				RestoreSettingsFragment mRestoreSettingsFragment = pagerAdapter.getSettingsFragment();
				if (mRestoreSettingsFragment != null) {
					mRestoreSettingsFragment.persistLists();
				}
				finish();
			}
		});

	}
	private void initTabs(){
		tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		tabLayout.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context , -1));
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		titleTextView.setText(getString(R.string.restore_backup));
		// Tab titles come from the restore_tabs array, while the page count is fixed at 2.
		String titles[] = context.getResources().getStringArray(R.array.restore_tabs);
		pagerAdapter = new RestorePagerAdapter(this.getSupportFragmentManager(), titles , backupItem);
		pagerAdapter.setPageCount(2);
		tabLayout.setDistributeEvenly(true);
		// ViewPager treats any limit below 1 as its default of 1, so one neighbour page is still
		// kept.
		viewPager.setOffscreenPageLimit(0);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.setViewPager(viewPager);

		tabLayout.setCustomTabColorizer(new CustomColor());

	}

	@Override
	protected void onDestroy() {
		// All teardown, super.onDestroy included, runs only while context is non-null.
		if(context != null){
			if(broadcastListener != null){
				context.unregisterReceiver(broadcastListener);
				broadcastListener = null;
			}
			if(dialog != null){
				dialog.dismiss();
				dialog = null;
			}
			pagerAdapter = null;
			viewPager = null;
			tabLayout = null;
			context = null;
			super.onDestroy();
		}
	}

	public void viewClickHandler(View view) {
		// Clicks are passed to the settings fragment and dropped while it is null.
		RestoreSettingsFragment mRestoreSettingsFragment = pagerAdapter.getSettingsFragment();
		if (mRestoreSettingsFragment != null) {
			mRestoreSettingsFragment.viewClickHandler(view);
		}
	}
	public class ActionBrodcastListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("yoblocker.intent.action.UPDATE_BACKGROUND_THEME")) {

			}
		}
	}
	private class CustomColor implements SlidingTabLayout.TabColorizer{

		@Override
		public int getIndicatorColor(int position) {
			// Records the last position the tab layout asked about in lastTabIndex; the indicator
			// colour is the same for every tab.
			lastTabIndex = position;
			return Color.YELLOW;

		}
	}

	@Override
	public void onBackPressed() {
		LogHelper.debug("onBackPressed" );
		// Saving before super.onBackPressed matches the back view, so both ways out save the
		// lists.
		RestoreSettingsFragment mRestoreSettingsFragment = pagerAdapter.getSettingsFragment();
		if (mRestoreSettingsFragment != null) {
			LogHelper.debug("mRestoreSettingsFragment setOldSetting" );
			mRestoreSettingsFragment.persistLists();
		}
		super.onBackPressed();
	}
}
