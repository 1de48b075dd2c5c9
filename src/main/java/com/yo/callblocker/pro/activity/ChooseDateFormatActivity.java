/*
 * Shows the fixed list of date formats and saves the one picked. Labels and patterns come from two
 * parallel arrays in LookupTables, and the entry whose pattern equals the stored format is marked.
 * Item clicks only move the adapter's selected index. Done, from either the layout handler or the
 * button listener, stores the selected pattern and its index, broadcasts a settings-update intent
 * and finishes with RESULT_OK; back finishes with RESULT_CANCELED.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.github.clans.fab.FloatingActionButton;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.DateFormatAdapter;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.model.Recipient;
import com.yo.callblocker.pro.util.LookupTables;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;

public class ChooseDateFormatActivity extends Activity {
	private ArrayList<Recipient> formats;
	private DateFormatAdapter adapter;
	private ListView listView;
	private RelativeLayout rootView;
	private RelativeLayout titleBarView;
	private FloatingActionButton doneButton;
	private Context context;
	private boolean fabHidden;
	private int lastFirstVisible;
	private Animation hideAnimation, showAnimation;
	private Recipient selectedFormat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_format_layout);
		context = this;
		setResult(RESULT_CANCELED);
		bindViews();
		applyTheme();
		loadFormats();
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
			// Same steps as the done button's listener in bindViews; a change to one must be made
			// to both.
			selectedFormat = adapter.getSelectedItem();
			if (selectedFormat != null) {
				PrefStore.setDateFormat(context, selectedFormat.getPattern());
				PrefStore.setDateFormatPosition(context, adapter.getSelectedIndex());
				sendBroadcast(new Intent("yoblocker.intent.action.settings.update"));
			}
			// RESULT_OK is set even when the adapter has no selected item and nothing was stored.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	/**
	 * Set all fixed date formats
	 */
	private void loadFormats() {
		formats = new ArrayList<>();
		// DATE_FORMAT_PATTERNS is read at the same index, so it must be at least as long as
		// DATE_FORMAT_LABELS.
		int length = LookupTables.DATE_FORMAT_LABELS.length;
		for (int i = 0; i < length; i++) {
			Recipient recipient = new Recipient();
			// On save, the pattern is what gets stored as the format.
			recipient.setLabel(LookupTables.DATE_FORMAT_LABELS[i]);
			recipient.setPattern(LookupTables.DATE_FORMAT_PATTERNS[i]);
			// When the stored pattern matches entry i, i is written back as the stored position,
			// keeping the index in step with the pattern. With no match, the previously stored
			// position is kept.
			if (LookupTables.DATE_FORMAT_PATTERNS[i].equals(PrefStore.getDateFormat(context))) {
				recipient.setSelected(true);
				selectedFormat = recipient;
				PrefStore.setDateFormatPosition(context, i);
			} else {
				recipient.setSelected(false);
			}
			formats.add(recipient);
		}

		if (formats != null && formats.size() > 0) {
			if (adapter == null) {
				adapter = new DateFormatAdapter(context);
			}
			// The stored position is then used as the adapter's selection, for example 2 when the
			// stored pattern equals DATE_FORMAT_PATTERNS[2].
			listView.setVisibility(View.VISIBLE);
			adapter.setItems(formats);
			// Selection is driven by the stored index rather than by the selected flag set above.
			adapter.setSelectedIndex(PrefStore.getDateFormatPosition(context));
			listView.setAdapter(adapter);

		} else {
			listView.setVisibility(View.GONE);
		}
	}

	private void bindViews() {
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(itemClickListener);
		doneButton = (FloatingActionButton) findViewById(R.id.done_imageview);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedFormat = adapter.getSelectedItem();
				if (selectedFormat != null) {
					PrefStore.setDateFormat(context, selectedFormat.getPattern());
					PrefStore.setDateFormatPosition(context, adapter.getSelectedIndex());
					sendBroadcast(new Intent("yoblocker.intent.action.settings.update"));
				}
				setResult(RESULT_OK);
				finish();
			}
		});
		hideAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_to_down);
		showAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_from_down);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Shows the done button when the first visible row has moved down since the last
				// scroll-state change, and hides it when that row has moved up.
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
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Apply theme
	 */
	private void applyTheme() {
		if (rootView == null)
			rootView = (RelativeLayout) findViewById(R.id.rootview);
		if (titleBarView == null)
			titleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
		// The title bar and all three button colors use the action bar color; only the root view
		// gets the screen background color.
		titleBarView.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
		rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(context, -1));
		doneButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
		doneButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
		doneButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
	}

	/**
	 * Selects the clicked date format.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent != null) {
				// Only the highlighted row changes here; nothing is stored until done is pressed.
				adapter.setSelectedIndex(position);
				adapter.notifyDataSetChanged();
			}
		}
	};
}
