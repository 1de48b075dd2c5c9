/*
 * Lets the user choose the notification tone from a list whose first row is "Default" and whose
 * other rows are the names returned by AppUtils.getMp3ResourceNames. Tapping a row marks it in the
 * adapter and plays it as a preview. The done button saves the chosen name and its list index in
 * PrefStore, stops playback and returns RESULT_OK. The saved index is read back on open to
 * preselect a row, so it points at the same tone only while the resource list keeps its order. The
 * floating done button slides in or out as the list scrolls.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.content.Context;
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
import com.yo.callblocker.pro.adapter.NotificationToneAdapter;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.model.Session;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;

public class NotificationToneActivity extends Activity {

	private ArrayList<Session> tones;
	private ListView toneListView;
	private Context context;
	private NotificationToneAdapter toneAdapter;
	private FloatingActionButton doneButton;
	private RelativeLayout titleBarView ,rootView;
	private Session selectedTone;
	private Animation  hideAnimation , showAnimation;
	/**
	 * First visible row at the previous scroll-state change, compared with the current one to
	 * choose between showing and hiding the button.
	 */
	private int lastFirstVisible;
	private boolean fabHidden;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_tone_layout);
		context = this;
		// Leaving without pressing done reports RESULT_CANCELED and saves nothing.
		setResult(Activity.RESULT_CANCELED);
		// initViews must run before applyTheme, which colours the doneButton that initViews finds.
		initViews();
		applyTheme();
		loadTones();
	}

	private void initViews(){
		hideAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_to_down);
		showAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_from_down);
		toneListView = (ListView) findViewById(R.id.list_view);
		toneListView.setOnItemClickListener(itemClickListener);
		doneButton = (FloatingActionButton) findViewById(R.id.done_imageview);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The name is stored lower-cased with spaces turned into underscores, e.g. "Soft
				// Bell" becomes "soft_bell"; with no selection nothing is saved, but the result is
				// still RESULT_OK.
				selectedTone = toneAdapter.getSelectedItem();
				if(selectedTone != null){
					PrefStore.setNotificationTone(context, selectedTone.getToneName().toLowerCase().replace(" ", "_"));
					PrefStore.setNotificationTonePosition(context, toneAdapter.getSelectedPosition());
				}
				setResult(Activity.RESULT_OK);
				AppUtils.stopSounds();
				finish();
			}
		});

		toneListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A larger first visible row since the last change shows the button and a smaller
				// one hides it; an unchanged row leaves it as it is.
				final int currentFirstVisible = toneListView.getFirstVisiblePosition();
				if (currentFirstVisible > lastFirstVisible) {
					fabHidden = false;
					doneButton.setShowAnimation(showAnimation);
					doneButton.show(true);
				} else if (currentFirstVisible < lastFirstVisible) {
					fabHidden = true;
					if (fabHidden) {
						fabHidden = false;
						doneButton.setHideAnimation(hideAnimation);
						doneButton.hide(true);
					}
				}
				lastFirstVisible = currentFirstVisible;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});


	}
	public void viewClickHandler(View view) {
		final int viewID = view.getId();
		switch (viewID) {
		case R.id.back_view:
			finish();
			break;
		case R.id.done_imageview:
			// Does the same as the done button listener in initViews: save name and index, stop
			// sounds, return RESULT_OK.
			selectedTone = toneAdapter.getSelectedItem();
			if(selectedTone != null){
				PrefStore.setNotificationTone(context, selectedTone.getToneName().toLowerCase().replace(" ", "_"));
				PrefStore.setNotificationTonePosition(context, toneAdapter.getSelectedPosition());
			}
			setResult(Activity.RESULT_OK);
			AppUtils.stopSounds();
			finish();
			break;
		default:
			break;
		}
	}
	private void applyTheme(){
		if (rootView == null) {
			rootView = (RelativeLayout) findViewById(R.id.rootview);
		}
		if (titleBarView == null) {
			titleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
		}
		titleBarView.setBackgroundColor(ThemeProvider.getInstance()
				.getActionBarColor(context, -1));
		rootView.setBackgroundColor(ThemeProvider.getInstance()
				.getScreenBgColor(context, -1));
		doneButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
		doneButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
		doneButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
		
	}

	/**
	 * Row 0 is always "Default"; a null or empty resource list leaves it as the only row, so tones
	 * is never empty when the adapter is set up.
	 */
	private void loadTones(){
		tones = new ArrayList<Session>();
		Session defaultTone = new Session();
		defaultTone.setToneName("Default");
		tones.add(0, defaultTone);
		String tonesList[] = AppUtils.getMp3ResourceNames(context);
		if(tonesList != null && tonesList.length > 0){
			for(String toneName : tonesList){
				Session tone = new Session();
				tone.setToneName(toneName);
				tones.add(tone);
			}
		}
		if(tones != null && tones.size() > 0){

			if(toneAdapter ==  null){
				toneAdapter = new NotificationToneAdapter(context);
			}
			toneListView.setVisibility(View.VISIBLE);
			toneAdapter.setItems(tones);
			// The saved index is applied before the adapter is attached, so the earlier choice is
			// highlighted on first draw.
			toneAdapter.setSelectedPosition(PrefStore.getNotificationTonePosition(context));
			toneListView.setAdapter(toneAdapter);
			toneAdapter.setItemClickListener(new NotificationToneAdapter.ToneClickListener() {

				@Override
				public void onItemClick(int position, Session item) {
					final String notificationTone = item.getToneName ();
						// "Default" plays the system notification sound; any other name goes to
						// playRawSound as a resource name.
						if (notificationTone.equals("Default")) {
							AppUtils.playNotificationSound(context);
						} else {
							AppUtils.playRawSound(context, notificationTone);
						}
					
				}

			});
		}else{
			toneListView.setVisibility(View.GONE);
		}	
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
			if(adapterView != null){
				// Marks the tapped row and redraws the list before playing the preview.
				toneAdapter.setSelectedPosition(position);
				toneAdapter.notifyDataSetChanged();
				Session selectedTone =  toneAdapter.getItemAt(position);
				final String notificationTone = selectedTone.getToneName ();
					if (notificationTone.equals("Default")) {
						AppUtils.playNotificationSound(context);
					} else {
						AppUtils.playRawSound(context, notificationTone);
					}
			}
		}
	};

	@Override
	protected void onDestroy() {
		if(context != null){
			// Stops any preview still playing before the references are dropped.
			AppUtils.stopSounds();
			toneListView = null;
			tones = null; toneAdapter = null; selectedTone = null;
			context = null;
			super.onDestroy();
		}
	}
}
