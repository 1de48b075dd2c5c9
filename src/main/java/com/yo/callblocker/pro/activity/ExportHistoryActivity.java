/*
 * Runs a background export of call or SMS history and shows its progress and result. onCreate
 * reads the "export_type" extra, lets initViews find the views and register a theme-change
 * receiver, sets the title, logs an analytics event, colours the screen and starts ExportTask. The
 * task passes the activity's Handler to BackupManager.exportHistory, and that Handler turns
 * messages into loading and progress updates on the main thread. On success onPostExecute stores
 * the exported file path, which the share and view buttons later read; initViews must run before
 * applyTheme, which colours the menu and buttons it finds.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.backup.AnalyticsTracker;
import com.yo.callblocker.pro.backup.BackupManager;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.util.AppUtils;

import java.io.File;

public class ExportHistoryActivity extends Activity {
    private FloatingActionMenu exportMenu;
    private TextView progressStatusTextView;
    private ProgressBar progressBar;
    private TextView filePathTextView;
    private TextView errorTextView;
    private TextView titleTextView;
    /**
     * Only "call" selects the call-history title and event; any other value, including null when
     * the extra is missing, is treated as SMS.
     */
    private String exportType;
    /**
     * Assigned only in onPostExecute after a successful export, which is also the only place the
     * share and view buttons are made visible.
     */
    private String exportFilePath;
    private RelativeLayout backView;
    private FloatingActionButton shareButton;
    private FloatingActionButton viewButton;
    private Context context;
    private View loadingContainer;
    private View textContainer;
    private View buttonLayout;
    // what == 1: show the loading view; what == 2: progress update (arg1 of arg2 written)
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                loadingContainer.setVisibility(View.VISIBLE);
            } else if (msg.what == 2) {
                int total = msg.arg2;
                int current = msg.arg1;
                // Multiplying before dividing keeps integer division from truncating partial
                // progress: arg1 = 30, arg2 = 120 gives 3000 / 120 = 25 percent.
                int percentage = current * 100 / total;
                progressBar.setProgress(percentage);
                // No space is added before the "of" string, so any spacing there comes from the
                // string resource itself.
                progressStatusTextView.setText(getString(R.string.writing) + " " + current + getString(R.string.of) + " " + total);
            }
        }
    };
    private ExportTask exportTask;
    private RelativeLayout titleBarView;
    private ActionBrodcastListener themeReceiver;
    private RelativeLayout rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.export_history_layout);
        context = this;
        // Views, theme and export are all set up only inside this block.
        if (getIntent() != null) {
            exportType = getIntent().getStringExtra("export_type");
            initViews();
            // Calling equals on the literal keeps a missing extra (null) from throwing; it falls
            // through to the SMS branch.
            if ("call".equals(exportType)) {
                titleTextView.setText(getString(R.string.export_history) + " - " + getString(R.string.call));
                AnalyticsTracker.getInstance().logEvent(context, "Call History" + " " + "exported");
            } else {
                titleTextView.setText(getString(R.string.export_history) + " - " + getString(R.string.sms));
                AnalyticsTracker.getInstance().logEvent(context, "SMS History" + " " + "exported");
            }
            // Must follow initViews, because applyTheme uses exportMenu, shareButton and
            // viewButton, which are still null before it.
            applyTheme();
            startExport();
        }
    }

    public void viewClickHandler(View view) {
        // Only the back view reacts; while ExportTask runs it is disabled, so the screen cannot be
        // left this way mid-export.
        if (view.getId() == R.id.back_view) {
            finish();
        }
    }

    private void applyTheme() {
        // Root and title bar are looked up once and reused when the theme receiver calls this
        // again.
        if (rootView == null) rootView = findViewById(R.id.rootview);
        if (titleBarView == null) titleBarView = findViewById(R.id.title_bar_view);
        titleBarView.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
        rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(context, -1));
        // Every control except the screen background takes the action bar colour for its normal,
        // pressed and ripple states.
        exportMenu.setMenuButtonColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        exportMenu.setMenuButtonColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
        exportMenu.setMenuButtonColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
        shareButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        shareButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
        shareButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
        viewButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        viewButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
        viewButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
    }

    private void initViews() {
        themeReceiver = new ActionBrodcastListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction("yoblocker.intent.action.UPDATE_BACKGROUND_THEME");
        // Stays registered for the activity's lifetime and is unregistered in onDestroy, so a
        // theme broadcast recolours this screen while it is open.
        registerReceiver(themeReceiver, filter);

        exportMenu = findViewById(R.id.export_floatingmenu);
        progressBar = findViewById(R.id.progress_bar);
        titleTextView = findViewById(R.id.title_textview);
        progressStatusTextView = findViewById(R.id.progress_status_textview);
        filePathTextView = findViewById(R.id.file_value_textview);
        loadingContainer = findViewById(R.id.loading_container_view);
        textContainer = findViewById(R.id.text_container_view);
        buttonLayout = findViewById(R.id.button_layout);
        backView = findViewById(R.id.back_view);
        errorTextView = findViewById(R.id.error_textview);
        shareButton = findViewById(R.id.share_button);
        viewButton = findViewById(R.id.view_button);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.closeFabMenu(exportMenu);
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.export_history_share_title));
                sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(new File(exportFilePath)));
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_title)));
            }
        });
        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.closeFabMenu(exportMenu);
                // If no installed app handles ACTION_VIEW for text/plain, startActivity throws
                // ActivityNotFoundException, which is caught and only printed.
                try {
                    Intent target = new Intent(Intent.ACTION_VIEW);
                    target.setDataAndType(Uri.fromFile(new File(exportFilePath)), "text/plain");
                    startActivity(target);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startExport() {
        // A running task is cancelled first so that just one export runs at a time.
        if (exportTask != null) {
            exportTask.cancel(true);
            exportTask = null;
        }
        exportTask = new ExportTask();
        exportTask.execute();
    }

    @Override
    protected void onDestroy() {
        if (context != null) {
            if (handler != null) {
                // Queued show-loading messages are dropped before the handler is released.
                handler.removeMessages(1);
                handler = null;
            }
            if (themeReceiver != null) {
                context.unregisterReceiver(themeReceiver);
                themeReceiver = null;
            }
            // Cancelling keeps a finished export from updating views of a destroyed activity;
            // onPostExecute also checks context, which is nulled below.
            if (exportTask != null) {
                exportTask.cancel(true);
                exportTask = null;
            }
            errorTextView = null;
            shareButton = null;
            viewButton = null;
            context = null;
            super.onDestroy();
        }
    }

    public class ExportTask extends AsyncTask<Void, Void, Boolean> {
        protected void onPreExecute() {
            super.onPreExecute();
            // Leaving is blocked while the export runs; onPostExecute enables the back view again
            // when the task completes.
            backView.setClickable(false);
            backView.setEnabled(false);
        }

        protected Boolean doInBackground(Void... args) {
            // Any exception from the export leaves status false, so the UI takes the error branch.
            boolean status = false;
            try {
                // The handler handles its messages on the main thread, so view updates it makes
                // are safe from this background thread.
                status = BackupManager.getInstance().exportHistory(context, exportType, handler);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        protected void onPostExecute(Boolean result) {
            // Context is null after onDestroy, so a result arriving then skips every view update.
            if (context != null) {
                super.onPostExecute(result);
                backView.setClickable(true);
                backView.setEnabled(true);
                // The loading view is hidden on both success and failure.
                loadingContainer.setVisibility(View.GONE);
                if (result) {
                    textContainer.setVisibility(View.VISIBLE);
                    buttonLayout.setVisibility(View.VISIBLE);
                    // The two parts are joined directly; no separator is inserted between the
                    // backup path and the file name.
                    exportFilePath = BackupManager.getInstance().getBackupPath() + BackupManager.getInstance().getFileName();
                    filePathTextView.setText(exportFilePath);
                } else {
                    errorTextView.setVisibility(View.VISIBLE);
                    // On failure the user sees whatever status message BackupManager reports.
                    errorTextView.setText(BackupManager.getInstance().getStatusMessage());
                }
            }
        }
    }

    public class ActionBrodcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the theme-update action leads to recolouring.
            if (intent.getAction().equals("yoblocker.intent.action.UPDATE_BACKGROUND_THEME")) {
                applyTheme();
            }
        }
    }
}
