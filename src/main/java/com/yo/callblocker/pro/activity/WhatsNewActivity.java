/*
 * Shows the app's release history as an expandable list with one group per release, and offers a
 * store link when a newer required version is known. onCreate checks whether it was opened as the
 * what's-new screen, loads the release header strings and their history arrays, reads the
 * installed version code, adds the update header if needed, themes the screen and starts
 * LoadHistoryTask. The task turns the string resources into Group objects in versionPages, and
 * onPostExecute hands them to the adapter and opens the first group. When the screen was opened as
 * what's new, leaving it starts HomeActivity first.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;

import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.ExpandableHeaderAdapter;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.model.Group;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;

public class WhatsNewActivity extends Activity {
	private Context context = null;
	private ExpandableListView aboutListView = null;
	/**
	 * One comma-separated entry per release (name, description, icon), in the same order as
	 * historyLists.
	 */
	private String[] versionStrings = null;
	/**
	 * Per-release change lists; index i describes the same release as versionStrings[i].
	 */
	private ArrayList<String[]> historyLists = null;
	private ArrayList<Group> versionPages = null;
	private ExpandableHeaderAdapter adapter = null;
	private LoadHistoryTask loadTask = null;
	private RelativeLayout rootView = null;
	private RelativeLayout titleBarView = null;
	private LayoutInflater inflater = null;
	private Button updateButton = null;
	/**
	 * Installed version code; it stays 0 if the package lookup fails, and setupUpdateButton reads
	 * 0 as unknown.
	 */
	private int currentVersionCode = 0;
	/**
	 * True only when the launching intent carries whats_new=true.
	 */
	private boolean fromWhatsNew = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_new_layout);
		this.context = this;
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			fromWhatsNew = extras.getBoolean("whats_new");
		}
		// initViews runs first because setupUpdateButton adds a header to aboutListView and the
		// task reads versionStrings and historyLists; loadVersionCode must come before
		// setupUpdateButton, which compares against currentVersionCode.
		initViews();
		loadVersionCode();
		setupUpdateButton();
		applyColors();
		startLoading();
	}

	private void applyColors() {
		if (rootView == null) {
			rootView = (RelativeLayout) findViewById(R.id.rootview);
		}
		if (titleBarView == null) {
			titleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
		}
		rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(context, -1));
		titleBarView.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
	}

	private void openStore() {

		try {
			// The market scheme is handled by an installed store app; without one, startActivity
			// throws ActivityNotFoundException and the catch opens the web page.
			String url = "market://details?id=" + context.getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);

		} catch (ActivityNotFoundException e) {
			// No app handles market links; open the store web page instead
			String url = "http://play.google.com/store/apps/details?id="
					+ context.getPackageName();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
		}

	}

	/**
	 * When opened as what's new, both this back view and onBackPressed start HomeActivity before
	 * finishing, so the user lands there rather than on whatever screen was below.
	 */
	public void viewClickHandler(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			if(fromWhatsNew){
				startActivity(new Intent(context, HomeActivity.class));
			}
			finish();
			break;
		}

	}

	@Override
	public void onBackPressed() {
		if(fromWhatsNew){
			startActivity(new Intent(context, HomeActivity.class));
		}
		super.onBackPressed();
	}
	
	
	
	private void setupUpdateButton() {

		// The header appears only when both codes are known and the required one is higher:
		// mandatory 12 with installed 10 shows it, while mandatory 10 with installed 10 does not.
		if (PrefStore.getMandatory(context) != 0 && currentVersionCode != 0
				&& PrefStore.getMandatory(context) > currentVersionCode) {
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.update_button_header, null);
			updateButton = (Button) view.findViewById(R.id.update_button);
			updateButton.setText(getString(R.string.update_available));
			updateButton.setBackgroundDrawable(ThemeProvider.getInstance()
					.getTintedButtonDrawable(context, -1));
			updateButton.setTextAppearance(context, ThemeProvider.getInstance()
					.getButtonTextStyle(context, -1));
			// The header is added here, before populateList sets the adapter; on older Android
			// versions a ListView rejects headers added after setAdapter.
			aboutListView.addHeaderView(view);
			updateButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openStore();
				}
			});

		}

	}

	private void initViews() {
		aboutListView = (ExpandableListView) findViewById(R.id.about_list_view);
		aboutListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
			}
		});

		versionStrings = getResources().getStringArray(R.array.version_string);
		historyLists = new ArrayList<String[]>();
		versionPages = new ArrayList<Group>();
		// The arrays are added from version4 down to version1, so version_string must list its
		// entries in the same order.
		historyLists.add(getResources().getStringArray(R.array.version4_history));
		historyLists.add(getResources().getStringArray(R.array.version3_history));
		historyLists.add(getResources().getStringArray(R.array.version2_history));
		historyLists.add(getResources().getStringArray(R.array.version1_history));
	}

	private void loadVersionCode() {
		try {
			// lets the checked catch below compile
			if (false) {
				throw (PackageManager.NameNotFoundException) null;
			}
			// If NameNotFoundException is thrown, currentVersionCode stays 0 and no update header
			// is shown.
			currentVersionCode = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_ACTIVITIES).versionCode;

		} catch (android.content.pm.PackageManager.NameNotFoundException e) {

		}

	}

	private void startLoading() {
		// Any earlier task is cancelled first, so only one task fills versionPages.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadHistoryTask();
		loadTask.execute();

	}

	private void populateList() {
		// Nothing is shown until at least one group exists; expandGroup(0) opens the group built
		// from the first version_string entry.
		if (versionPages != null && versionPages.size() > 0) {
			if (adapter == null) {
				adapter = new ExpandableHeaderAdapter(context);
				aboutListView.setAdapter(adapter);
			}
			adapter.setGroups(versionPages);
			aboutListView.expandGroup(0);
		}
	}

	@Override
	protected void onDestroy() {
		// All view and data references are dropped here; onPostExecute checks context, so a task
		// that finishes after this point leaves the list alone.
		if (context != null) {
			historyLists = null;
			rootView = null;
			titleBarView = null;
			aboutListView = null;
			versionPages = null;
			adapter = null;
			context = null;
			super.onDestroy();
		}
	}

	public class LoadHistoryTask extends
			AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				String items[];
				// Each entry needs at least three comma parts and a matching history array. With
				// fewer parts, or with more than four entries, an exception ends the loop, the
				// groups built so far stay in versionPages, and false is returned.
				for (int i = 0; i < versionStrings.length; i++) {
					ArrayList<String> members = new ArrayList<String>();
					Group group = new Group();
					items = versionStrings[i].split(",");
					if(items != null){
						group.setGroupName(items[0]);
						group.setDescription(items[1]);
						group.setIcon(items[2]);
					}
					items = historyLists.get(i);
					for (int j = 0; j < items.length; j++) {
						try {
							// Members are numbered from 1, so history {"Fix", "New"} gives "1.
							// Fix" and "2. New". The color field is rewritten on each pass with a
							// 0-based label and ends as "1. New", and the sort order ends as 1.
							members.add(String.valueOf(j + 1) + ". " + items[j]);
							group.setColor(String.valueOf(j) + ". " + items[j]);
							group.setMembers(members);
							group.setSortOrder(j);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					versionPages.add(group);
				}

			} catch (Exception e) {
				e.printStackTrace();
				LogHelper.debug("Error-->" + e.getMessage());
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// populateList runs whatever the result and uses the groups added so far; context is
			// null once onDestroy has run.
			if (context != null) {
				super.onPostExecute(result);
				populateList();
			}
		}

	}
}
