/*
 * Screen for choosing a skin. Skins from ThemeProvider are listed in a BackgroundAdapter, and a
 * tapped skin is previewed by recoloring the root view, title bar and floating buttons. If
 * ThemeProvider holds no skins yet, a ThemeLoader AsyncTask loads them in the background behind a
 * progress indicator and then fills the adapter. A custom color from the picker dialog is stored
 * and the last list entry selected; the set-background button saves the index and broadcasts an
 * update action. A receiver for the premium-purchased broadcast is registered in setupViews and
 * unregistered in onDestroy.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.yo.callblocker.pro.AdsProvider;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.BackgroundAdapter;
import com.yo.callblocker.pro.backup.AnalyticsTracker;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.colorpicker.ColorPicker;
import com.yo.callblocker.pro.colorpicker.OpacityBar;
import com.yo.callblocker.pro.colorpicker.SVBar;
import com.yo.callblocker.pro.colorpicker.SaturationBar;
import com.yo.callblocker.pro.model.Label;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;

public class ThemeActivity extends Activity {

	private Context context;
	private ListView listView;
	private ArrayList<Label> themes;
	private ThemeLoader loadTask;
	private ThemeProvider themeManager;
	private BackgroundAdapter adapter;
	private RelativeLayout rootView;
	private ActionBrodcastListener receiver;
	private FloatingActionButton backgroundButton;
	private RelativeLayout titleBar;
	private FloatingActionButton customSkinButton;
	private FloatingActionMenu actionMenu;
	/**
	 * Stays 0 until the picker listener reports a color.
	 */
	private int pickedColor;
	/**
	 * The skin color saved at onCreate. The back view writes it back, since the picker stores a
	 * new color at once.
	 */
	int savedSkinColor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.background_change_layout);
		context = this;
		themeManager = ThemeProvider.getInstance();
		themes = ThemeProvider.getInstance().getSkins();
		setupViews();
		setupAds();
		// With skins already held, the list fills at once; otherwise the adapter is created later,
		// in onThemesLoaded.
		if (this.themes != null && themes.size() > 0) {
			setupAdapter();
			refreshSkin();
		} else {
			startLoading();
		}

		// applyTheme uses the menu and buttons found in setupViews, so it must run after it.
		int theme = PrefStore.getThemeChange(context);
		applyTheme(theme);
		savedSkinColor = PrefStore.getSkinColor(context);
	}

	private void setupAds() {
		RelativeLayout view = (RelativeLayout) findViewById(R.id.bottom_ads_view);
		AppUtils.loadBannerAd(this, view, AdsProvider.getBanner1(context));
	}

	/**
	 * For the given index, the root view gets ThemeProvider's screen background color. The title
	 * bar, menu and both buttons get its action bar color in the normal, pressed and ripple
	 * states. Used both to preview an unsaved selection and to show the saved one.
	 */
	private void applyTheme(int themeID) {
		if (rootView == null) {
			rootView = (RelativeLayout) findViewById(R.id.rootview);
		}
		if (titleBar == null) {
			titleBar = (RelativeLayout) findViewById(R.id.title_bar_view);
		}
		rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(context, themeID));
		actionMenu.setMenuButtonColorNormal(ThemeProvider.getInstance().getActionBarColor(context, themeID));
		actionMenu.setMenuButtonColorPressed(ThemeProvider.getInstance().getActionBarColor(context, themeID));
		actionMenu.setMenuButtonColorRipple(ThemeProvider.getInstance().getActionBarColor(context, themeID));
		backgroundButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, themeID));
		backgroundButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, themeID));
		backgroundButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, themeID));
		customSkinButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, themeID));
		customSkinButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, themeID));
		customSkinButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, themeID));
		titleBar.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, themeID));
	}

	private void setupViews() {
		receiver = new ActionBrodcastListener();
		IntentFilter filter = new IntentFilter();
		filter.addAction("yoblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED");
		registerReceiver(receiver, filter);
		backgroundButton = (FloatingActionButton) findViewById(R.id.set_background_button);
		actionMenu = (FloatingActionMenu) findViewById(R.id.set_floating_actionmenu);
		listView = (ListView) findViewById(R.id.list_view);
		listView.setOnItemClickListener(itemClickListener);
		customSkinButton = (FloatingActionButton) findViewById(R.id.custome_skin);

		customSkinButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				AppUtils.closeFabMenu(actionMenu);
				// A skins list is required because the select button picks themes.size() - 1.
				if (themes != null) {
					showColorPicker();
				}
			}
		});
		backgroundButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean canSetBg = false;
				// Positions 0 to 4 are free; higher ones are saved only once premium is purchased.
				// Otherwise the click does nothing, e.g. position 6 without premium leaves the
				// stored theme and the screen unchanged.
				if (adapter.getSelectedPosition() < 5 || PrefStore.isPremium1Purchased(context)) {
					canSetBg = true;
				}
				if (canSetBg) {
					PrefStore.setThemeChange(context, adapter.getSelectedPosition());
					refreshSkin();
					Intent intent = new Intent("yoblocker.intent.action.UPDATE_BACKGROUND_THEME");
					sendBroadcast(intent);
					AnalyticsTracker.getInstance().trackEvent(context, "Skin updated");
					finish();
				}
			}
		});
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View child, int position, long id) {
			if (parent != null) {
				onThemeSelected(position);
			}
		}
	};

	private void onThemeSelected(int position) {
		if (themes != null) {
			selectTheme(position);
		}
	}

	/**
	 * The custom skin is the last list entry. On select, the color is stored right away and
	 * themes.size() - 1 is selected; for example, with 12 skins, position 11 is highlighted and
	 * previewed. The index itself is saved only by the set-background button.
	 */
	private void showColorPicker() {
		ContextThemeWrapper themedContext = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			themedContext = new ContextThemeWrapper(context,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			themedContext = new ContextThemeWrapper(context,
					android.R.style.Theme_Light_NoTitleBar);
		}
		final Dialog dialog = new Dialog(themedContext);
		dialog.setTitle(getString(R.string.choose_skin_color));
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.color_picker_dialog);
		final ColorPicker picker = (ColorPicker) dialog.findViewById(R.id.color_picker);
		picker.setShowOldCenterColor(false);
		SVBar svBar = (SVBar) dialog.findViewById(R.id.svbar);
		OpacityBar opacityBar = (OpacityBar) dialog
				.findViewById(R.id.opacitybar);
		SaturationBar saturationBar = (SaturationBar) dialog
				.findViewById(R.id.saturationbar);
		picker.addSVBar(svBar);
		picker.addOpacityBar(opacityBar);
		picker.addSaturationBar(saturationBar);
		picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
				pickedColor = color;
			}
		});
		Button selectButton = (Button) dialog.findViewById(R.id.color_picked_button);

		selectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				// nothing picked yet: fall back to the default green
				if (pickedColor == 0) {
					pickedColor = 0xff78ff00;
				}
				PrefStore.setSkinColor(context, pickedColor);
				onThemeSelected(themes.size() - 1);
				pickedColor = picker.getColor();
				if (themes != null) {
					selectTheme(themes.size() - 1);
				}
			}
		});
		dialog.show();
	}

	/**
	 * Only highlights and previews; nothing is written to PrefStore, so leaving by the back view
	 * keeps the saved theme.
	 */
	private void selectTheme(int position) {
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetChanged();
		applyTheme(position);
	}

	/**
	 * Highlights the saved index without recoloring. It needs the adapter, so callers run
	 * setupAdapter first.
	 */
	protected void refreshSkin() { 
		int theme = PrefStore.getThemeChange(context);
		adapter.setSelectedPosition(theme);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Handles views by id. The set-background case applies the same premium rule as
	 * backgroundButton's listener, and back_view restores the skin color saved at onCreate before
	 * closing.
	 */
	public void viewClickHandler(View view) {
		switch (view.getId()) {
		case R.id.set_background_button:
			boolean canSetBg = false;
			if (adapter.getSelectedPosition() < 5
					|| PrefStore.isPremium1Purchased(context)) {
				canSetBg = true;
			}
			if (canSetBg) {
				PrefStore.setThemeChange(context, adapter.getSelectedPosition());
				refreshSkin();
				Intent intent = new Intent("yoblocker.intent.action.UPDATE_BACKGROUND_THEME");
				sendBroadcast(intent);
				AnalyticsTracker.getInstance().trackEvent(context,
						"Skin updated");
				finish();
			}
			break;
		case R.id.back_view:
			PrefStore.setSkinColor(context, savedSkinColor);
			finish();
			break;
		}
	}

	/**
	 * The adapter is created and attached once; later calls only replace its items, e.g. after the
	 * premium broadcast.
	 */
	private void setupAdapter() {
		if (adapter == null) {
			adapter = new BackgroundAdapter(context);
			listView.setAdapter(adapter);
			adapter.setListener(new BackgroundAdapter.BackgroundItemListener() {
				@Override
				public void onItemSelected(int position, Label label) {
					onThemeSelected(position);
				}
			});
		}
		adapter.setItems(themes);
	}

	/**
	 * Any running loader is cancelled first, so at most one load fills the list.
	 */
	private void startLoading() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new ThemeLoader();
		loadTask.execute();
	}

	@Override
	protected void onDestroy() {
		if (context != null) {
			if (loadTask != null) {
				// A load stopped here never reaches onPostExecute, which hides its progress dialog.
				if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
					AppUtils.hideProgress();
				}
				loadTask.cancel(true);
				loadTask = null;
			}
			if (adapter != null) {
				adapter.release();
				adapter = null;
			}

			if (receiver != null) {
				context.unregisterReceiver(receiver);
				receiver = null;
			}
			// onThemesLoaded checks context and skips its UI work once context is null.
			themes = null;
			listView = null;
			context = null;
		}
		super.onDestroy();
	}

	/**
	 * onPreExecute shows the progress indicator and readThemes runs in the background.
	 * onThemesLoaded then hides the indicator and fills the list on the main thread.
	 */
	public class ThemeLoader extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppUtils.showProgress(context, getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return readThemes(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onThemesLoaded(result);
		}

		/**
		 * Any exception yields false. onThemesLoaded sets up the adapter whatever the result,
		 * using the themes field as it stands.
		 */
		protected Boolean readThemes(Void... params) {
			try {
				themeManager.loadSkinTitles(context);
				themes = themeManager.getSkins();
			} catch (Exception e) {
				return false;
			}
			return true;
		}

		protected void onThemesLoaded(Boolean result) {
			if (context != null) {
				super.onPostExecute(result);
				AppUtils.hideProgress();
				setupAdapter();
				refreshSkin();
			}
		}
	}

	/**
	 * On the premium broadcast, the list is refreshed, or reloaded when no skins are held, and the
	 * saved theme is reapplied so the colors match it.
	 */
	public class ActionBrodcastListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("yoblocker.intent.action.PREMIUM_PACKAGE1_PURCHASED")) {
				if (themes != null && themes.size()>0) {
					setupAdapter();
					refreshSkin();
				}else{
					startLoading();
				}
				int theme = PrefStore.getThemeChange(ThemeActivity.this.context);
				applyTheme(theme);
			}
		}
	}
}
