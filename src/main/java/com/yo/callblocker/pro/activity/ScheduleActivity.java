/*
 * Lists saved call-blocking schedules and lets the user delete one or all of them and switch
 * schedule blocking and the whitelist option. LoadTask reads schedules from CallRecordStore,
 * updateScheduleList shows them in reverse of store order, and DeleteTask removes them, then
 * reloads the blocker settings and the list. Whether one schedule or all are removed depends on
 * the deleteAll and selectedSchedule fields, which are set before the task or the confirmation
 * dialog starts. The two toggles change only fields and icons until saveSettings writes them to
 * PrefStore, broadcasts, and reloads CallBlocker's settings. A receiver reloads the settings and
 * the list when a schedule-list-update broadcast arrives.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.ScheduleAdapter;
import com.yo.callblocker.pro.backup.CallBlocker;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.Details;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Collections;

public class ScheduleActivity extends Activity {
	private ListView listView;
	private ImageView scheduleCheckBox;
	private ImageView whitelistCheckBox;
	private RelativeLayout buttonLayout;
	private TextView noContentsTextView;
	private FloatingActionMenu floatingMenu;
	private FloatingActionButton createButton;
	private FloatingActionButton removeButton;
	private FloatingActionButton doneButton;
	private RelativeLayout rootView;
	private RelativeLayout titleBarView;
	
	private Context context;
	private LoadTask loadTask;
	private DeleteTask deleteTask;
	private ScheduleAdapter adapter;
	private ActionBrodcastListener actionReceiver;
	/**
	 * Unsaved state of the schedule toggle. It is seeded from PrefStore in initViews and written
	 * back only by saveSettings.
	 */
	private boolean scheduleEnabled;
	/**
	 * Unsaved state of the whitelist toggle, with the same lifecycle as scheduleEnabled.
	 */
	private boolean whitelistEnabled;
	/**
	 * Set just before a delete is requested. True means DeleteTask removes the whole loaded list;
	 * false means it removes only selectedSchedule. DeleteTask resets it to false when it takes
	 * the delete-all path.
	 */
	private boolean deleteAll;
	/**
	 * Last list read from CallRecordStore, reversed in place by updateScheduleList. It is also the
	 * list passed to removeSchedules for a delete-all.
	 */
	private ArrayList<Details> schedules;
	/**
	 * Row chosen for a single delete through the adapter's click listener.
	 */
	private Details selectedSchedule;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schedule_layout);
		context = this;
		// The result is set at the start, so the caller receives RESULT_OK however this screen
		// closes.
		setResult(RESULT_OK);
		// initViews must run first. applyTheme colours the buttons it finds, and the checkbox
		// updates read the flags it loads from PrefStore.
		initViews();
		applyTheme();
		loadSchedules();
		updateScheduleCheckBox();
		updateWhitelistCheckBox();
	}

	/**
	 * Init all the views for the Schedule Activity.
	 * Any view get initialized following by listeners if needed.
	 */
	private void initViews() {
		actionReceiver = new ActionBrodcastListener();
		IntentFilter filter = new IntentFilter();
		filter.addAction("yoblocker.intent.action.SCHEDULE_LIST_UPDATE");
		// Registered here and unregistered in onDestroy.
		registerReceiver(actionReceiver, filter);
		noContentsTextView = (TextView)findViewById(R.id.no_contents_textview);
		floatingMenu = (FloatingActionMenu)findViewById(R.id.schedule_floatingmenu);
		doneButton = (FloatingActionButton)findViewById(R.id.done_imageview);
		createButton = (FloatingActionButton)findViewById(R.id.create_schedule_button);
		removeButton = (FloatingActionButton)findViewById(R.id.remove_button);
		listView = (ListView)findViewById(R.id.list_view);
		whitelistCheckBox = (ImageView)findViewById(R.id.whitelist_schedule_cb_imageview);
		scheduleCheckBox = (ImageView)findViewById(R.id.schedule_cb_imageview);
		buttonLayout = (RelativeLayout)findViewById(R.id.button_layout);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Details item = adapter.getItemAt(position);
				Intent intent = new Intent(context, CreateScheduleActivity.class);
				intent.putExtra("schedule_item", item);
				startActivity(intent);
			}
		});
		// The toggles start from the stored preferences, so an unsaved change is lost when the
		// screen closes.
		scheduleEnabled = PrefStore.isScheduleBlockingOn(context);
		whitelistEnabled = PrefStore.isWhitelistEnabled(context);
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.closeFabMenu(floatingMenu);
				Intent intent = new Intent(context, CreateScheduleActivity.class);
				startActivity(intent);
			}
		});
		removeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.closeFabMenu(floatingMenu);
				// The flag is set before either path, because the dialog's OK button and the task
				// both read it later.
				deleteAll = true;
				if (PrefStore.isConfirmDialog(context)) {
					showConfirmDialog(getString(R.string.confirmation),
							getString(R.string.delete_all_schedule),
							getString(R.string.ok),
							getString(R.string.cancel), false);
				} else {
					startDeleteTask();
				}
			}
		});
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtils.closeFabMenu(floatingMenu);
				// Saving requires at least one loaded schedule. With none, a toast asks the user
				// to add one and nothing is stored.
				if (schedules != null && schedules.size() > 0) {
					saveSettings(true);
				} else {
					AppUtils.showToast(context, getString(R.string.add_schedule));
				}
			}
		});
	}

	/**
	 * Contains all the click listeners to all view from this Activity
	 * @param view the clicked view
	 */
	public void viewClickHandler(View view) {
		// Layout clicks routed here by view id repeat the button listeners. Each row layout shares
		// a case with its checkbox image, so tapping either one toggles the option.
		switch(view.getId()) {
			case R.id.back_view:
				finish();
				break;

			case R.id.done_imageview:
				if (schedules != null && schedules.size() > 0) {
					saveSettings(true);
					break;
				}
				AppUtils.showToast(context, getString(R.string.add_schedule));
				break;

			case R.id.remove_button:
				deleteAll = true;
				if (PrefStore.isConfirmDialog(context)) {
					showConfirmDialog(getString(R.string.confirmation), getString(R.string.delete_all_schedule),
							getString(R.string.ok), getString(R.string.cancel), false);
					break;
				}
				startDeleteTask();
				break;

			case R.id.set_schedule_layout:
			case R.id.schedule_cb_imageview:
				// Schedule blocking can be toggled only while at least one schedule exists. The
				// whitelist toggle has no such condition.
				if (schedules != null && schedules.size() > 0) {
					toggleScheduleCheckBox();
					break;
				}
				AppUtils.showToast(context, getString(R.string.add_schedule));
				break;

			case R.id.whitelist_schedule_layout:
			case R.id.whitelist_schedule_cb_imageview:
				toggleWhitelistCheckBox();
				break;

			case R.id.create_schedule_button:
				startActivity(new Intent(context, CreateScheduleActivity.class));
				break;

			default:
				break;
		}
	}

	/**
	 * Load all existing schedules
	 */
	private void loadSchedules() {
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadTask();
		loadTask.execute();
	}

	/**
	 * Show the loaded schedules in the list, or the empty state if there are none
	 */
	private void updateScheduleList() {
		if (schedules != null && schedules.size() > 0) {
			// Reverses in place, so [A, B, C] from the store becomes [C, B, A]. Each load fetches
			// a new list, so the order is never reversed twice.
			Collections.reverse(schedules);
			// The adapter and its delete listener are built once and reused; later loads only
			// replace its items.
			if (adapter == null) {
				adapter = new ScheduleAdapter(context);
				adapter.setItemClickListener(new ScheduleAdapter.ScheduleClickListener() {
					@Override
					public void onItemClick(Details item, int position) {
						// A row's delete action selects single-item mode and stores the item
						// before confirming or deleting, because DeleteTask reads both fields
						// later.
						deleteAll = false;
						selectedSchedule = item;
						if (PrefStore.isConfirmDialog(context)) {
							showConfirmDialog(getString(R.string.confirmation),
									getString(R.string.delete_schedule),
									getString(R.string.ok),
									getString(R.string.cancel), false);
						} else {
							startDeleteTask();
						}
					}
				});
			}
			noContentsTextView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			adapter.setItems(schedules);
			listView.setAdapter(adapter);
			removeButton.setVisibility(View.VISIBLE);
			createButton.setVisibility(View.VISIBLE);
		} else {
			removeButton.setVisibility(View.GONE);
			noContentsTextView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			createButton.setVisibility(View.VISIBLE);
			// Without schedules the schedule option is switched off
			PrefStore.setScheduleBlockingOn(context, false);
			scheduleEnabled = false;
			updateScheduleCheckBox();
			// This saves both switches without a toast, including any whitelist toggle the user
			// has not confirmed. It also reloads the blocker's settings.
			saveSettings(false);
		}
		// The button row becomes visible after the first load, whichever branch ran.
		buttonLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Start deleting the selected schedule, or all schedules, using DeleteTask
	 */
	private void startDeleteTask() {
		// Cancelling any earlier delete first means at most one DeleteTask from this screen is
		// running.
		if (deleteTask != null) {
			deleteTask.cancel(true);
			deleteTask = null;
		}
		deleteTask = new DeleteTask();
		deleteTask.execute();
	}

	/**
	 * Toggle whitelist status
	 */
	private void toggleWhitelistCheckBox() {
		// Only the field and icon change here; nothing is stored until saveSettings runs.
		whitelistEnabled = !whitelistEnabled;
		updateWhitelistCheckBox();
	}

	/**
	 * Change icon for whitelist according to its status
	 */
	private void updateWhitelistCheckBox() {
		if(whitelistEnabled) {
			whitelistCheckBox.setBackgroundResource(R.drawable.cb_checked);
		}
		else {
			whitelistCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
		}
	}

	/**
	 * Toggle schedule status
	 */
	private void toggleScheduleCheckBox() {
		scheduleEnabled = !scheduleEnabled;
		updateScheduleCheckBox();
	}

	/**
	 * Change icon for schedule according to its status
	 */
	private void updateScheduleCheckBox() {
		if(scheduleEnabled) {
			scheduleCheckBox.setBackgroundResource(R.drawable.cb_checked);
		}
		else {
			scheduleCheckBox.setBackgroundResource(R.drawable.cb_unchecked);
		}
	}

	/**
	 * Store the schedule and whitelist status in shared preference and notify about it
	 * @param showToast whether to confirm the saving to the user
	 */
	private void saveSettings(boolean showToast) {
		// Both preferences are stored before the broadcast is sent and the blocker reloads them.
		PrefStore.setScheduleBlockingOn(context, scheduleEnabled);
		PrefStore.setWhitelistEnabled(context, whitelistEnabled);
		sendBroadcast(new Intent("yoblocker.intent.action.SCHEDULE_ENABLED"));
		CallBlocker.getInstance().loadSettings(context);
		if (showToast) {
			AppUtils.showToast(context, getString(R.string.settings_saved));
		}
	}

	/**
	 * Apply theme to all the views in the Activity
	 */
	private void applyTheme() {
		if (rootView == null) {
			rootView = (RelativeLayout) findViewById(R.id.rootview);
		}
		if (titleBarView == null) {
			titleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
		}
		titleBarView.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
		rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(context, -1));
		floatingMenu.setMenuButtonColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
		floatingMenu.setMenuButtonColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
		floatingMenu.setMenuButtonColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
		createButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
		createButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
		createButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
		removeButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
		removeButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
		removeButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
		doneButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
		doneButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
		doneButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
	}

	/**
	 * Show a themed confirmation dialog which starts the delete process on OK
	 */
	@SuppressWarnings("deprecation")
	private void showConfirmDialog(String title, String message, String okText, String cancelText, boolean okOnly) {
		// When okOnly is true the cancel button is hidden; every caller here passes false. OK
		// always calls startDeleteTask, so what gets deleted depends on deleteAll and
		// selectedSchedule as they were set before the dialog opened.
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.delete_custom_dialog_view, null);
		RelativeLayout dialogTitleBar = (RelativeLayout)view.findViewById(R.id.title_bar_view);
		view.findViewById(R.id.contents_view).setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(context, -1));
		Button okButton = (Button)view.findViewById(R.id.ok_button);
		Button cancelButton = (Button)view.findViewById(R.id.cancel_button);
		okButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(context, -1));
		okButton.setTextAppearance(context, ThemeProvider.getInstance().getButtonTextStyle(context, -1));
		cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(context, -1));
		cancelButton.setTextAppearance(context, ThemeProvider.getInstance().getButtonTextStyle(context, -1));
		TextView titleTextView = (TextView)view.findViewById(R.id.title_textview);
		TextView messageTextView = (TextView)view.findViewById(R.id.message_textview);
		((RelativeLayout)view.findViewById(R.id.number_layout)).setVisibility(View.GONE);
		// Any dialog still open is dismissed first, so the field refers to only one dialog, which
		// onDestroy can dismiss.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
		dialog.setContentView(view);
		// Touches outside the dialog are ignored, so the choice is made with its buttons.
		dialog.setCanceledOnTouchOutside(false);
		titleTextView.setText(title);
		messageTextView.setText(message);
		if (okOnly) {
			okButton.setText(okText);
			cancelButton.setVisibility(View.GONE);
		} else {
			okButton.setText(okText);
			cancelButton.setText(cancelText);
		}
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				startDeleteTask();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		// context is cleared at the end of this method, so a later call returns before touching
		// anything.
		if (context == null) {
			return;
		}
		if (loadTask != null) {
			// A load stopped here never reaches onPostExecute, which hides its progress dialog.
			if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
				AppUtils.hideProgress();
			}
			loadTask.cancel(true);
			loadTask = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (actionReceiver != null) {
			context.unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
		rootView = null;
		titleBarView = null;
		scheduleCheckBox = null;
		removeButton = null;
		removeButton = null;
		context = null;
		super.onDestroy();
	}

	/**
	 * Delete either all schedules or the selected one in a thread to avoid UI blocking
	 */
	public class DeleteTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// deleteAll is read and cleared on the background thread. A later single-row
				// delete sets it to false again before starting.
				if (deleteAll) {
					deleteAll = false;
					if (schedules != null) {
						// Removes exactly the list that was last loaded and shown.
						CallRecordStore.removeSchedules(context, schedules);
					}
				} else if (selectedSchedule != null) {
					CallRecordStore.removeSchedule(context, selectedSchedule);
				}
			}
			catch(Exception e) {
				// A failure is not reported to the user. onPostExecute reloads in either case, so
				// the list shows whatever the store still holds.
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(context == null) {
				return;
			}
			super.onPostExecute(result);
			// Refreshes the blocker's settings snapshot before the list is reloaded.
			CallBlocker.getInstance().loadSettings(context);
			loadSchedules();
		}
	}

	/**
	 * Load all the existing schedules in a thread to avoid UI blocking
	 */
	public class LoadTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is hidden in onPostExecute, or in onDestroy if the load does not
			// finish.
			AppUtils.showProgress(context, getString(R.string.loading));
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Replaces the whole field. If an exception is thrown, schedules keeps its earlier
				// value and the list is rebuilt from that.
				schedules = CallRecordStore.getSchedules(context);
			}
			catch(Exception e) {
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(context == null) {
				return;
			}
			super.onPostExecute(result);
			AppUtils.hideProgress();
			// The result flag is not consulted. A null or empty schedules value leads to the empty
			// state, which also switches schedule blocking off and saves both toggles.
			updateScheduleList();
		}
	}

	/**
	 * BroadcastReceiver to receive all the broadcast which are supposed
	 * to get handle in this Activity.
	 *
	 */
	public class ActionBrodcastListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only for the schedule-list-update action, and onReceive
			// compares against that same action.
			String action = intent.getAction();
			if(action.equals("yoblocker.intent.action.SCHEDULE_LIST_UPDATE")) {
				// An outside change gets the same handling as a local delete: the blocker's
				// settings are reloaded and so is the list.
				CallBlocker.getInstance().loadSettings(context);
				loadSchedules();
			}
		}
	}
}
