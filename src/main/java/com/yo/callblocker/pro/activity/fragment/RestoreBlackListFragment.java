/*
 * Shows the block rules held in one backup and writes them back to the call record store, either
 * one tapped row at a time or all at once from the settings button. newInstance puts the backup in
 * the arguments; onActivityCreated reads it, binds the views and starts LoadBackupTask, which
 * builds the items list off the main thread and hands it to refreshList. A row tap goes through
 * setSelectedItem, and the button sets restoreAll; both start RestoreBackupTask, which reads
 * items, selectedItem and restoreAll. Task callbacks do no UI work once activity is null, which
 * onDestroyView arranges.
 */
package com.yo.callblocker.pro.activity.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.RestoreBlackListAdapter;
import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.BlockData;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.model.ConfigData;
import com.yo.callblocker.pro.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

public class RestoreBlackListFragment extends Fragment {

	/**
	 * Set in onAttach and onCreateView and cleared in onDestroyView; every task callback checks it
	 * before touching views.
	 */
	private Activity activity;
	private View contentView;
	/**
	 * Assigned on the background thread by loadInBackground and read on the main thread by
	 * refreshList, the button listener and RestoreBackupTask.
	 */
	private ArrayList<BlockRule> items;
	private TextView noContentsView;
	/**
	 * The most recently tapped rule; RestoreBackupTask saves only this one when restoreAll is
	 * false.
	 */
	private BlockRule selectedItem;
	private Button settingsButton;
	private View rootView;
	/**
	 * At most one load is tracked, so startLoading and onDestroyView can cancel it.
	 */
	private LoadBackupTask loadTask;
	private RestoreBlackListAdapter adapter;
	private ListView blackListView;

	/**
	 * This fragment's own backup, read from the arguments Bundle, so it outlives recreation.
	 */
	private BlockData backupSource;
 
	/**
	 * Each tap on a row restores that row straight away, with no confirmation step.
	 */
	RestoreBlackListAdapter.BlackListClickListener adapterListener = new RestoreBlackListAdapter.BlackListClickListener() {

		@Override
		public void onItemClick(int index, BlockRule rule) {
			setSelectedItem(rule);
		}
	}; 
	/**
	 * Selects full or single restore inside RestoreBackupTask; the button sets it, and
	 * onRestoreFinished clears it after a full restore.
	 */
	private boolean restoreAll = false;
	
	/**
	 * Passing the backup through the arguments Bundle requires BlockData to be Serializable.
	 */
	public static RestoreBlackListFragment newInstance(int position, BlockData block) {
		RestoreBlackListFragment fragment = new RestoreBlackListFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putSerializable("backup_source", block);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// onDestroyView clears activity, and a view made again while still attached gets no onAttach.
		activity = getActivity();
		// A fragment with no parent container gets no view, and the later view lookups depend on
		// the layout being present.
		if (container == null) {
			return null;
		}
		contentView = inflater.inflate(R.layout.restore_blacklist_layout,
				container, false);
		
		return contentView;

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The backup must be read before startLoading, because loadInBackground reads
		// backupSource.
		backupSource = (BlockData) getArguments().getSerializable("backup_source");
		initViews();
		startLoading();
	}

	private void initViews() {

		// The lookups go through the activity, which works because the fragment's view is already
		// in the activity's hierarchy by onActivityCreated.
		blackListView = (ListView) getActivity().findViewById(R.id.blacklist_view);
		noContentsView = (TextView) getActivity().findViewById(
				R.id.no_contents_textview);
		settingsButton = (Button) getActivity().findViewById(
				R.id.restore_blacklist_settings_button);
		settingsButton.setOnClickListener(clickListener );
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplied on each resume so a theme chosen on another screen shows on return.
		applyTheme();
	}

	private void applyTheme() {
		// Looked up on the first resume only, then reused.
		if (rootView == null) {
			rootView = getActivity().findViewById(
					R.id.rootview);
		}
		rootView.setBackgroundColor(ThemeProvider.getInstance()
				.getScreenBgColor(activity, -1));

		settingsButton.setBackgroundDrawable(ThemeProvider.getInstance()
				.getTintedButtonDrawable(activity, -1));
		settingsButton.setTextAppearance(activity, ThemeProvider.getInstance()
				.getButtonTextStyle(activity, -1));

	}

	private void refreshList() {

		// The adapter is built once and reused across reloads; its click listener is attached only
		// when it is built.
		if (items != null && items.size() > 0) {
			if (adapter == null) {
				adapter = new RestoreBlackListAdapter(activity);
				adapter.setItemClickListener(adapterListener);
			}
			noContentsView.setVisibility(View.GONE);
			blackListView.setVisibility(View.VISIBLE);
			adapter.setItems(items);
			blackListView.setAdapter(adapter);
		} else {
			noContentsView.setVisibility(View.VISIBLE);
			blackListView.setVisibility(View.GONE);
			settingsButton.setVisibility(View.GONE);
		}
	}

	/**
	 * The broadcast carries only the action and no extras.
	 */
	private void sendListUpdatedBroadcast(Context context) {

		Intent intent = new Intent("yoblocker.intent.action.BLAOCK_LIST_UPDATED");
		context.sendBroadcast(intent);
	}

	/**
	 * Marks the rule enabled and redraws before saving, so the row changes at once; every tap
	 * starts its own task.
	 */
	private void setSelectedItem(BlockRule item) {
		selectedItem = item;
		item.setEnabled(true);
		adapter.notifyDataSetChanged();

		if (selectedItem != null) {
			new RestoreBackupTask().execute();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request codes 102, 103, 104 and 506 reload the list; any OK result, whatever its code,
		// also restarts the mapping task.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 102) {
				startLoading();
			} else if (requestCode == 103) {
				startLoading();
			} else if (requestCode == 104) {
				startLoading();
			} else if (requestCode == 506) {
				startLoading();
			}

			CallBlockManager.getInstance().startMappingTask(activity);
		}
	}

	private void startLoading() {
		// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest load
		// refreshes the list.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		loadTask = new LoadBackupTask();
		loadTask.execute();
	}

	@Override
	public void onDestroyView() {
		// The teardown runs only while activity is set, so a second call does nothing.
		if (activity != null) {
			if (loadTask != null) {
				loadTask.cancel(true);
				loadTask = null;
			}
			contentView = null;
			noContentsView = null;
			settingsButton = null;
			blackListView = null;
			activity = null;
		}
		super.onDestroyView();

	}

	/**
	 * Flips the blocked flag of the row at pos in place and redraws; before any adapter exists a
	 * tap does nothing.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			if (adapter != null) {
				BlockRule rule = adapter
						.getItemAt(pos);

				if (rule.isBlocked() ) {
					rule.setBlocked(false);
				} else {
					rule.setBlocked(true);
				}

				adapter.notifyDataSetChanged();
			}
			
		}
	};
	
	
	/**
	 * Shows a progress dialog, builds items in the background, then hides the dialog and redraws
	 * on the main thread.
	 */
	public class LoadBackupTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return loadInBackground(params);
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onLoadFinished(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppUtils.showProgress(activity, getString(R.string.loading));
		}

		protected Boolean loadInBackground(Void... params) {
			try {
				// With no backup, items keeps whatever it held before and the load still reports
				// true.
				if (backupSource != null) {
					ConfigData config = backupSource.getConfig();
				items = backupSource.getRules();
				if (items != null) {
					// Reverses a copy of the list from getRules, so a later load starts again from
					// the backup's own order. The entries below are inserted into the copy.
					items = new ArrayList<BlockRule>(items);
					Collections.reverse(items);
				}
				// Config entries go at the top. Example: rules [A, B, C] reverse to [C, B, A]; a
				// series and a word string then give [S, W, C, B, A], and words alone give [W, C,
				// B, A].
				if (config != null) {
					String series = config.getSeriesString();
					String words = config.getWordString();
					if (!TextUtils.isEmpty(series)) {
						/* Create series entry */
						
						AppUtils.splitCommaList(series);

						BlockRule rule = new BlockRule();
						rule.setLabel(AppUtils.formatDateToday());
						rule.setNote(AppUtils.formatTimeNow());
						rule.setPattern(series);
						rule.setRegion(series);
						rule.setType("series");
						// The unread count of records blocked for this reason is stored as text in
						// the sound field.
						int unreadCount = CallRecordStore.countUnreadByReason(
								activity, "series");
						rule.setSound(String.valueOf(unreadCount));
						
						// The mode field holds the date and time joined by one space.
						String timeStamp = AppUtils.formatDateToday() + " "
								+ AppUtils.formatTimeNow();
						rule.setMode(timeStamp);
						
						// Needed when the backup has no rules but the config has a series string.
						if (items == null) {
							items = new ArrayList<BlockRule>();
						}
						items.add(0, rule);
					}
					
					if (!TextUtils.isEmpty(words)) {
						if (items == null) {
							items = new ArrayList<BlockRule>();
						}
						/* Create words entry */
						
						AppUtils.splitCommaList(words);

						BlockRule rule = new BlockRule();
						rule.setLabel(AppUtils.formatDateToday());
						rule.setNote(AppUtils.formatTimeNow());
						rule.setPattern(words);
						rule.setRegion(words);
						rule.setType("word");
						int unreadCount = CallRecordStore.countUnreadByReason(
								activity, "word");
						rule.setSound(String.valueOf(unreadCount));
						
						String timeStamp = AppUtils.formatDateToday() + " "
								+ AppUtils.formatTimeNow();
						rule.setMode(timeStamp);
						// Index 1 is used only when the series entry was inserted at index 0
						// above.
						if (TextUtils.isEmpty(series)) {
							items.add(0, rule);
						} else {
							items.add(1, rule);
						}
					}
				}
				}
			} catch (Exception e) {
				// Any exception ends the load with false; items may then hold a partly built list,
				// which refreshList still shows.
				e.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * The result does not change the UI: the list is redrawn after success or failure alike.
		 */
		protected void onLoadFinished(Boolean result) {
			if (activity != null) {
				super.onPostExecute(result);
				AppUtils.hideProgress();
				refreshList();
			}
		}
	}

	
	/**
	 * Only the settings button is handled; any other id falls through to the default case.
	 */
	private 
	View.OnClickListener clickListener =  new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			

			case R.id.restore_blacklist_settings_button:
				restoreAll = true;
				// When nothing is loaded, no task starts.
				if(items !=null && items.size()>0){
					new RestoreBackupTask().execute();	
				}				
				break;
			
			default:
				break;
			}
			
		}
	}; 
	
	/**
	 * Runs the database write off the main thread; restoreAll is read in the background, so the
	 * mode is the one in force when the task runs.
	 */
	public class RestoreBackupTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			return restoreInBackground(params);
			
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onRestoreFinished(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Boolean restoreInBackground(Void... params) {
			try {
				// Full mode passes the whole displayed list to deleteBlockEntries; single mode
				// saves only selectedItem.
				if(restoreAll == true){
					CallRecordStore.deleteBlockEntries(activity, items);
				}else {
					CallRecordStore.saveBlockEntry(activity, selectedItem);	
				}				
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		protected void onRestoreFinished(Boolean result) {
			if (activity != null) {
				super.onPostExecute(result);

				// The lists reload whatever the outcome, since a failed full restore may have
				// written part of the list; success is only reported when every write went through.
				CallBlockManager.getInstance().startMappingTask(activity);
				sendListUpdatedBroadcast(activity);
				if (result) {
					AppUtils.showToast(activity, getString(R.string.restore_success_message));
				}
				getActivity().sendBroadcast(
						new Intent("yoblocker.intent.action.BLAOCK_LIST_UPDATED"));
				// After a full restore every row is marked and the button stays disabled until the
				// next single-row restore; a failed full restore marks no row and leaves the button.
				if(restoreAll == true){
					restoreAll = false;
					if (result) {
						// Marks every row in the adapter as done.
						adapter.selectAll();
						settingsButton.setClickable(false);
						settingsButton.setEnabled(false);
					}
				}else {
					settingsButton.setClickable(true);
					settingsButton.setEnabled(true);
				}				
			}
		}
	}

}
