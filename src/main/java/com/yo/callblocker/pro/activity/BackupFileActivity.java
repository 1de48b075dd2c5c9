/*
 * Lets the user pick one backup entry from those found by a storage rescan and saves that choice
 * to preferences. onCreate marks the result as cancelled, wires the views, colours them and starts
 * LoadFilesTask, which rescans on a background thread and fills backupFiles. updateList then shows
 * that list reversed, with its first row preselected. A row tap only moves the adapter's
 * selection; the done button or view writes the selected path and position, broadcasts a settings
 * update, marks the result OK and finishes. onDestroy cancels a pending scan and drops the view
 * and data references.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.BackupFileAdapter;
import com.yo.callblocker.pro.backup.BackupManager;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.model.Profile;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Collections;

public class BackupFileActivity extends Activity {

    private Context context;
    private ListView listView;
    private RelativeLayout rootView;
    private RelativeLayout titleBar;
    private TextView noFileView;
    private BackupFileAdapter adapter;
    private FloatingActionButton doneButton;

    /**
     * Filled on the background thread by LoadFilesTask and read on the main thread after it
     * finishes; null before the first load and after onDestroy.
     */
    private ArrayList<Profile> backupFiles;
    private LoadFilesTask loadTask;
    private Profile selectedFile;

    /**
     * First visible row index seen at the previous scroll-state change; compared with the current
     * one to tell which way the list moved.
     */
    private int lastFirstVisible;
    private boolean listScrolledUp;
    private Animation hideAnimation;
    private Animation showAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.backup_file_layout);
        context = this;
        // Set before anything else so that leaving by back, or by done with nothing selected,
        // reports RESULT_CANCELED to the caller.
        setResult(Activity.RESULT_CANCELED);
        // initViews must run before applyTheme, which colours doneButton and would otherwise
        // dereference a null field.
        initViews();
        applyTheme();
        startLoading();
    }

    /**
     * Dispatches clicks by view id: back finishes with the cancelled result, and done repeats the
     * save path of the done button's own listener.
     */
    public void viewClickHandler(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.back_view:
                finish();
                break;

            case R.id.done_imageview:
                // Skips the save when no entries were loaded; the finish below still runs and
                // leaves the cancelled result in place.
                if (backupFiles != null && backupFiles.size() > 0) {
                    selectedFile = adapter.getSelected();
                    if (selectedFile != null) {
                        PrefStore.setBackupFile(context, selectedFile.getPath());
                        PrefStore.setFileChoosePosition(context, adapter.getSelectedPosition());
                        // The broadcast goes out only after both preferences are written, and
                        // RESULT_OK is set only when a selection was actually saved.
                        sendBroadcast(new Intent("yoblocker.intent.action.settings.update"));
                        setResult(Activity.RESULT_OK);
                    }
                }
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Row taps only move the highlighted selection; nothing is saved until done is pressed.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter == null) {
                return;
            }

            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Cancels any scan still held before starting a new one, so loadTask always refers to the
     * newest task.
     */
    private void startLoading() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadFilesTask();
        loadTask.execute();
    }

    public class LoadFilesTask extends AsyncTask<Void, Void, Boolean> {
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog shown here is hidden in onPostExecute, or in onDestroy if the
            // task has not finished by then.
            AppUtils.showProgress(context, getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            boolean success = true;

            try {
                // getFolders is read after the rescan; any exception from either call yields false
                // and leaves backupFiles as it was.
                BackupManager.getInstance().rescanStorage();
                backupFiles = BackupManager.getInstance().getFolders();
            } catch (Exception ex) {
                success = false;
            }

            return success;
        }

        protected void onPostExecute(Boolean success) {
            if (context == null) {
                return;
            }
            super.onPostExecute(success);
            AppUtils.hideProgress();
            // updateList runs whatever the success flag is, showing the empty view when
            // backupFiles is null or empty.
            updateList();
        }
    }

    private void updateList() {
        if (backupFiles != null && backupFiles.size() > 0) {
            // Reverses the list in place, so the preselected row at position 0 is the last entry
            // getFolders returned; for entries A, B, C the list shows C, B, A with C selected.
            Collections.reverse(backupFiles);
            if (adapter == null) {
                adapter = new BackupFileAdapter(context);
            }

            listView.setVisibility(View.VISIBLE);
            noFileView.setVisibility(View.GONE);
            adapter.setItems(backupFiles);
            // The selection resets to the first row on each load, independent of the position
            // stored in preferences.
            adapter.setSelectedPosition(0);
            listView.setAdapter(adapter);
        } else {
            listView.setVisibility(View.GONE);
            noFileView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        noFileView = (TextView) findViewById(R.id.no_found_file);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(itemClickListener);
        doneButton = (FloatingActionButton) findViewById(R.id.done_imageview);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (backupFiles != null && backupFiles.size() > 0) {
                    selectedFile = adapter.getSelected();
                    if (selectedFile != null) {
                        PrefStore.setBackupFile(context, selectedFile.getPath());
                        PrefStore.setFileChoosePosition(context, adapter.getSelectedPosition());
                        sendBroadcast(new Intent("yoblocker.intent.action.settings.update"));
                        setResult(Activity.RESULT_OK);
                    }
                }
                finish();
            }
        });
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_to_down);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_from_down);
        // Reacts only to scroll-state changes, not to every onScroll. If the first visible row
        // index grew since the last change, the done button animates in; if it shrank, the button
        // animates out; if it is equal, nothing changes. For example, going from row 2 to row 5
        // shows the button, and going from 5 to 3 hides it.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                final int currentFirstVisible = listView.getFirstVisiblePosition();

                if (currentFirstVisible > lastFirstVisible) {
                    listScrolledUp = false;

                    doneButton.setShowAnimation(showAnimation);
                    doneButton.show(true);
                } else if (currentFirstVisible < lastFirstVisible) {
                    listScrolledUp = true;
                    if (listScrolledUp) {
                        listScrolledUp = false;

                        doneButton.setHideAnimation(hideAnimation);
                        doneButton.hide(true);
                    }
                }

                lastFirstVisible = currentFirstVisible;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
    }

    private void applyTheme() {
        if (rootView == null) {
            rootView = (RelativeLayout) findViewById(R.id.rootview);
        }

        if (titleBar == null) {
            titleBar = (RelativeLayout) findViewById(R.id.title_bar_view);
        }

        // Every colour call passes -1 as its second argument, and the button's normal, pressed and
        // ripple colours all match the title bar.
        titleBar.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
        rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(context, -1));
        doneButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        doneButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
        doneButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
    }

    @Override
    protected void onDestroy() {
        if (context == null) {
            return;
        }

        if (loadTask != null) {
            // A scan stopped here never reaches onPostExecute, which hides its progress dialog.
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                AppUtils.hideProgress();
            }
            loadTask.cancel(true);
            loadTask = null;
        }

        listView = null;
        rootView = null;
        titleBar = null;
        adapter = null;
        backupFiles = null;
        selectedFile = null;

        super.onDestroy();
    }
}
