/*
 * Runs either a backup export or a restore import on a background task, showing progress while it
 * works and the outcome when it ends. onCreate reads the requested type. A restore first opens
 * BackupFileActivity to choose a file and continues in onActivityResult, while any other type
 * starts the export at once. BackupRestoreTask passes the handler to BackupManager, whose messages
 * drive the loading view and progress bar on the main thread. onPostExecute then either forwards
 * the restored item to RestoreBackUpActivity or shows the saved file path, which the share button
 * sends. A broadcast receiver reapplies theme colours while the screen is open.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.BackupManager;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.model.BlockData;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.io.File;

public class RestoreBackupIntermediateActivity extends Activity {
	private TextView titleTextView;
	private TextView progressStatusTextView;
	private TextView errorTextView;
	private TextView fileValueTextView;
	private ProgressBar progressBar;
	private View textContainer;
	private View loadingContainer;
	private View buttonLayout;
	private ImageView backImageView;
	private FloatingActionButton shareButton;
	private RelativeLayout rootView;
	private RelativeLayout titleBarView;

	private Context context;
	/**
	 * Value of the launch extra. Only the exact string "restore" selects the import path; any
	 * other value, including a missing extra (null), means export.
	 */
	private String type;
	/**
	 * Full path of the exported file. It is assigned only in the successful-export branch of
	 * onPostExecute and is read by the share button.
	 */
	private String filePath;
	/**
	 * Backup file chosen for restore. It is read back from PrefStore after BackupFileActivity
	 * returns, not taken from the result intent.
	 */
	private String selectedFilePath;
	private Dialog dialog;
	private ActionBrodcastListener actionReceiver;
	/**
	 * Result of importBackupFile. Its enabled flag decides between opening RestoreBackUpActivity
	 * and showing the error text.
	 */
	private BlockData restoreItem;

	private BackupRestoreTask backupTask;

	/**
	 * The handler is created while the activity is constructed on the main thread, so messages
	 * that BackupManager posts from the background task are handled there. Message 1 reveals the
	 * loading container. Message 2 carries the count written so far in arg1 and the total in arg2,
	 * which must be non-zero for the division below.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				loadingContainer.setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				// Integer percentage: 3 of 12 gives 300 / 12 = 25. Multiplying before dividing
				// keeps a fraction such as 1 of 200 from truncating to 0 before scaling.
				int progress = (msg.arg1 * 100) / msg.arg2;
				progressBar.setProgress(progress);
				progressStatusTextView.setText(getString(
						R.string.writing)
						+ " "
						+ msg.arg1
						+ getString(R.string.of)
						+ " "
						+ msg.arg2);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.restore_intermediate_layout);
		context = this;
		initViews();
		applyTheme();
		if (getIntent() != null) {
			type = getIntent().getStringExtra(
					"extra_type_for_restore_backup");
			if ("restore".equals(type)) {
				titleTextView.setText(getString(
						R.string.restore));
				selectBackupFile();
			} else {
				titleTextView.setText(getString(
						R.string.backup));
				runBackupTask(type);
			}
		}
	}
	
	private void selectBackupFile() {
		Intent intent = new Intent(context, BackupFileActivity.class);
		// Request code 0 is the only one that onActivityResult acts on.
		startActivityForResult(intent, 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, such as leaving the file picker without choosing, closes this
		// screen because there is nothing to restore.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				selectedFilePath = PrefStore.getBackupFile(context);
				// An empty stored path leaves the screen open with no task started.
				if (!TextUtils.isEmpty(selectedFilePath)) {
					runBackupTask(type);
				}
				break;

			default:
				break;
			}
		} else {
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    public void onBackPressed() {
    	super.onBackPressed();
    }
	
	/**
	 * Contains the listener to all view of this Activity
	 * 
	 * @param view the clicked view
	 */
	public void viewClickHandler(View view) {
		switch (view.getId()) {
			case R.id.back_imageview:
				finish();
				break;
		}
	}

	/**
	 * Apply theme in all views
	 */
	private void applyTheme() {
		// Views are looked up only on the first call, so later calls from the theme broadcast
		// reuse them. shareButton must already be assigned, which is why onCreate calls initViews
		// before this method.
		if (rootView == null) {
			rootView = (RelativeLayout) findViewById(R.id.rootview);
		}
		if (titleBarView == null) {
			titleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
		}
		titleBarView.setBackgroundColor(
				ThemeProvider.getInstance().getActionBarColor(context, -1));
		rootView.setBackgroundColor(
				ThemeProvider.getInstance().getScreenBgColor(context, -1));
		shareButton.setColorNormal(
				ThemeProvider.getInstance().getActionBarColor(context, -1));
		shareButton.setColorRipple(
				ThemeProvider.getInstance().getActionBarColor(context, -1));
		shareButton.setColorPressed(
				ThemeProvider.getInstance().getActionBarColor(context, -1));
	}

	/**
	 * Init all the views following by listeners if any
	 */
	private void initViews() {
		actionReceiver = new ActionBrodcastListener();
		IntentFilter filter = new IntentFilter();
		filter.addAction("yoblocker.intent.action.UPDATE_BACKGROUND_THEME");
		// Registered here and unregistered in onDestroy. Each theme-update broadcast received in
		// between reapplies the colours.
		registerReceiver(actionReceiver, filter);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		titleTextView = (TextView) findViewById(R.id.title_textview);
		progressStatusTextView = (TextView) findViewById(
				R.id.progress_status_textview);
		fileValueTextView = (TextView) findViewById(R.id.file_value_textview);
		loadingContainer = findViewById(R.id.loading_container_view);
		textContainer = findViewById(R.id.text_container_view);
		buttonLayout = findViewById(R.id.button_layout);
		backImageView = (ImageView) findViewById(R.id.back_imageview);
		errorTextView = (TextView) findViewById(R.id.error_textview);
		shareButton = (FloatingActionButton)findViewById(R.id.share_button);
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String message = String.format(getString(
						R.string.backup_export_history_share_title),
						getString(R.string.app_name));
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
				// filePath is set only after an export succeeds, so sharing relies on the export
				// branch of onPostExecute having run.
				sharingIntent.putExtra(Intent.EXTRA_STREAM,
						Uri.fromFile(new File(filePath)));
				RestoreBackupIntermediateActivity.this.startActivity(
						Intent.createChooser(sharingIntent, getString(
								R.string.share_title)));
			}
		});
	}
	
	private void runBackupTask(String type) {
		// Cancelling any earlier task first means this activity has at most one backup or restore
		// task running.
		if (backupTask != null) {
			backupTask.cancel(true);
			backupTask = null;
		}
		backupTask = new BackupRestoreTask(type);
		backupTask.execute();
	}

	@Override
	protected void onDestroy() {
		// context is cleared at the end of this method, so a later call returns before touching
		// anything.
		if (context == null) {
			return;
		}
		if (handler != null) {
			handler.removeMessages(1);
			handler = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (actionReceiver != null) {
			context.unregisterReceiver(actionReceiver);
			actionReceiver = null;
		}
		if (backupTask != null) {
			// With cancel(true), AsyncTask calls onCancelled instead of onPostExecute for this
			// task.
			backupTask.cancel(true);
			backupTask = null;
		}
		errorTextView = null;
		shareButton = null;
		context = null;
		super.onDestroy();
	}

	/**
	 * BroadcastReceiver to receive all the broadcast which are supposed
	 * to get handle in this Activity.
	 */
	public class ActionBrodcastListener extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(
					"yoblocker.intent.action.UPDATE_BACKGROUND_THEME")) {
				applyTheme();
			}
		}
	}
	
	public class BackupRestoreTask extends AsyncTask<Void, Integer, Boolean> {
		/**
		 * Only the export branch assigns this, so a restore always returns false. The restore
		 * outcome is judged from restoreItem instead.
		 */
		boolean success;
		String type;

		public BackupRestoreTask(String type) {
			this.success = false;
			this.type = type;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			AppUtils.showProgress(context,
					getString(R.string.loading));
			// The back control is disabled for the duration of the task and re-enabled in
			// onPostExecute.
			backImageView.setClickable(false);
			backImageView.setEnabled(false);
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				if ("restore".equals(type)) {
					if (!TextUtils.isEmpty(selectedFilePath)) {
						// Progress reaches the screen through handler. A null return leaves
						// restoreItem null, and onPostExecute then shows neither a new screen nor
						// an error.
						restoreItem = BackupManager.getInstance()
								.importBackupFile(context,
										selectedFilePath, handler);
					}
				} else {
					success = BackupManager.getInstance().exportBackup(context,
							handler);
				}
			} catch (Exception e) {
				// Any exception counts as a failed export. For restore, restoreItem keeps whatever
				// value it held before.
				e.printStackTrace();
				success = false;
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// onDestroy nulls context, so a result that arrives after destruction is dropped
			// without touching any views.
			if (context == null) {
				return;
			}
			super.onPostExecute(result);
			AppUtils.hideProgress();
			backImageView.setClickable(true);
			backImageView.setEnabled(true);
			loadingContainer.setVisibility(View.GONE);
			if ("restore".equals(type)) {
				// A failed import stays on this screen and shows the failure importBackupFile recorded.
				if (restoreItem != null && restoreItem.isEnabled()) {
					Intent intent = new Intent(context,
							RestoreBackUpActivity.class);
					intent.putExtra("extra_item_for_restore_backup",
							restoreItem);
					startActivity(intent);
					finish();
				} else if (restoreItem != null) {
					errorTextView.setVisibility(View.VISIBLE);
					errorTextView.setText(restoreItem.getFilter());
				}
			} else {
				if (result.booleanValue()) {
					textContainer.setVisibility(View.VISIBLE);
					buttonLayout.setVisibility(View.VISIBLE);
					// The path and name are joined with no separator added, so a path ending in
					// "/" followed by the file name gives the full file location.
					filePath = BackupManager.getInstance().getBackupPath()
							+ BackupManager.getInstance().getFileName();
					fileValueTextView.setText(filePath);
				} else {
					errorTextView.setVisibility(View.VISIBLE);
					// A failed export shows the status message that BackupManager recorded.
					errorTextView.setText(
							BackupManager.getInstance().getStatusMessage());
				}
			}
		}
	}
}
