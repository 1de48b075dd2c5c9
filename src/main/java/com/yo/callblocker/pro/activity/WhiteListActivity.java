/*
 * Shows the stored whitelist numbers and lets the user add, remove, sort and open them. onCreate
 * registers an update receiver, wires views and ads, then starts LoadWhiteListTask, whose result
 * replaces whiteList before showWhiteList binds it to a WhitelistAdapter. Numbers are added either
 * through WordSeriesActivity pickers, whose RESULT_OK is handled in onActivityResult, or through a
 * manual entry dialog that runs AddContactTask; removals run DeleteTask, which reads the shared
 * deleteAll and selectedPosition fields set just before it starts. A finished add, a finished
 * delete or a picker returning RESULT_OK starts the whitelist mapping task in CallBlockManager
 * and, except after a failed delete, a reload. Starting any of the three tasks cancels the
 * previous one of its kind, and the single dialog field holds whichever dialog is showing.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.yo.callblocker.pro.AdsProvider;
import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.NumberSuggestAdapter;
import com.yo.callblocker.pro.adapter.WhitelistAdapter;
import com.yo.callblocker.pro.backup.AnalyticsTracker;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.lib.ViewAnimator;
import com.yo.callblocker.pro.model.Account;
import com.yo.callblocker.pro.model.SmsRecord;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The inner task and receiver classes are non-static, so they read and write this activity's
 * fields (whiteList, adapter, deleteAll, selectedPosition, activity) directly on their own threads
 * or callbacks.
 */
public class WhiteListActivity extends Activity {

    /**
     * Set to this in onCreate and cleared in onDestroy; task callbacks and ad listener callbacks
     * check it for null to skip UI work once the screen is gone.
     */
    private Activity activity;
    /**
     * Looked up lazily in applyColors on the first resume and reused on later resumes.
     */
    private RelativeLayout titleBarView;
    private View rootView;

    /**
     * Cleared in onDestroy; scrollToTop and scrollToLast check it for null before use.
     */
    private ListView listView;
    /** Loading task to load all items from database */
    private LoadWhiteListTask loadTask;

    /** Task to add new item to database */
    private AddContactTask addTask;

    /** Task to delete existing item from database */
    private DeleteTask deleteTask;

    /**
     * The one dialog currently open: options, manual entry or confirm. Each builder dismisses
     * whatever it holds before replacing it, and clickListener dismisses the options dialog
     * through this field.
     */
    private Dialog dialog;

    private FloatingActionMenu floatingMenu;
    /**
     * True only between detecting an upward move and hiding the menu button within the same
     * scroll-state callback.
     */
    private boolean scrollUp;
    /**
     * Loaded once in initViews and handed to the floating menu each time it is shown or hidden.
     */
    private Animation hideAnimation, showAnimation;

    /**
     * Created in initAds; its listener falls back to the options dialog when loading fails or the
     * ad closes.
     */
    private InterstitialAd interstitialAd;
    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private ActionBrodcastListener receiver;
    /**
     * Direction applied last: true means smsRecordNameAsc, false means smsRecordNameDesc.
     */
    private boolean sortAscending;
    /**
     * Set by the receiver and never cleared here, so every load after the first update broadcast
     * runs without the progress indicator.
     */
    private boolean whiteListUpdated;

    /**
     * Chooses between a single and a full delete in DeleteTask; callers set it before the confirm
     * dialog or task starts, and the task resets it to false.
     */
    private boolean deleteAll;
    /**
     * First visible row seen at the previous scroll-state change; starts at 0.
     */
    private int lastFirstVisible;
    /**
     * Adapter index of the row whose remove button was tapped; DeleteTask looks the record up by
     * it.
     */
    private int selectedPosition;
    private FloatingActionButton addButton, sortButton, removeButton;
    /**
     * Replaced only in LoadWhiteListTask.onPostExecute and sorted in place by sortList.
     */
    private ArrayList<SmsRecord> whiteList;
    private TextView noContentsView;
    private WhitelistAdapter adapter;
    /**
     * Rows of the options dialog, looked up again each time that dialog is built.
     */
    private LinearLayout unknownLayout, buttonLayout;
    private LinearLayout callLogsLayout, messageLogsLayout;
    private LinearLayout contactLayout, manuallyLayout, wordSeriesLayout;

    /** Listener for whitelist events */
    WhitelistAdapter.WhitelistItemListener itemListener = new WhitelistAdapter.WhitelistItemListener() {

        @Override
        public void onSmsClick(int index, SmsRecord item) {
            // The record is fetched from the adapter by index rather than taken from the passed
            // item, and its sender gets an SMS reply screen.
            SmsRecord target = adapter.getEntry(index);
            AppUtils.replySms(activity, target.getSender());
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onCallClick(int index, SmsRecord record) {
            // Opens the dialer for the sender of the record at this adapter index.
            SmsRecord target = adapter.getEntry(index);
            AppUtils.dialNumber(activity, target.getSender());
        }

        @Override
        public void onRemoveClick(int index, SmsRecord item) {
            // Both fields are read later by DeleteTask, so they must be set before the confirm
            // dialog or the task starts.
            selectedPosition = index;
            deleteAll = false;
            adapter.getEntry(index);
            // With the confirm preference on, the delete waits for the dialog's OK button;
            // otherwise it runs at once.
            if (PrefStore.isConfirmDialog(activity)) {
                showConfirmDialog(getString(R.string.confirmation),
                        getString(R.string.delete_block_number), getString(R.string.ok),
                        getString(R.string.cancel), false);
            } else {
                startDeleteTask();
            }
        }

        // Editing does nothing on this screen.
        @Override
        public void onEditClick(int index, SmsRecord item) {}

        @Override
        public void onExpand(SmsRecord item, LinearLayout contentsView, int position) {
            // The record's draft flag serves as the row's expanded state: true means expanded, so
            // each tap flips between collapse and expand.
            if (item.isDraft()) {
                item.setDraft(false);
                ViewAnimator.collapse(contentsView);
            } else {
                item.setDraft(true);
                contentsView.setVisibility(View.VISIBLE);
                ViewAnimator.expand(contentsView);
            }
            // Only a toggle on the last row scrolls the list; other positions are ignored by
            // scrollToLast.
            scrollToLast(position);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initViews must run before startLoadTask, because showWhiteList uses the list, buttons
        // and empty-state view that initViews looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whitelist_layout);
        activity = this;
        AnalyticsTracker.getInstance().logEvent(activity, "Whitelist screen launched");
        // autoBlock starts false on this screen and is set to true only after an add, a picker
        // result or an update broadcast.
        BlockerConfig.getInstance().setAutoBlock(false);
        initViews();
        loadAds();
        startLoadTask();
    }

    /**
     * Loads ads to layouts
     */
    private void loadAds() {
        // Loads the first banner unit into the bottom container of the layout.
        RelativeLayout container = (RelativeLayout) findViewById(R.id.bottom_ads_view);
        String bannerId = AdsProvider.getBanner1(activity);
        AppUtils.loadBannerAd(this, container, bannerId);
    }

    /**
     * Handles all clicks from xml file
     */
    public void viewClickHandler(View view) {
        // Bound from the layout XML; only the back view is handled, and it closes the screen.
        switch (view.getId()) {
            case R.id.back_view:
                finish();
                break;
        }
    }

    private void initViews() {
        // A broadcast with this action sets whiteListUpdated and starts a reload while the screen
        // exists.
        receiver = new ActionBrodcastListener();
        IntentFilter filter = new IntentFilter();
        filter.addAction("yoblocker.intent.action.WHITELIST_UPDATED");
        registerReceiver(receiver, filter);

        hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.jump_to_down);
        showAnimation = AnimationUtils.loadAnimation(activity, R.anim.jump_from_down);
        // The floating menu holds the add, sort and remove buttons and is shown or hidden by the
        // scroll listener.
        floatingMenu = (FloatingActionMenu) findViewById(R.id.blacklist_floatingmenu);

        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        listView = (ListView) findViewById(R.id.blacklist_view);
        noContentsView = (TextView) findViewById(R.id.no_contents_textview);

        addButton = (FloatingActionButton) findViewById(R.id.add_button);
        sortButton = (FloatingActionButton) findViewById(R.id.black_list_sort_button);
        removeButton = (FloatingActionButton) findViewById(R.id.remove_button);

        // All three buttons share clickListener, which dispatches on the view id.
        addButton.setOnClickListener(clickListener);
        removeButton.setOnClickListener(clickListener);
        sortButton.setOnClickListener(clickListener);
        setupListeners();
        initAds();
    }

    /**
     * Sets item click and scroll listeners on the list view
     */
    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter exists only after a non-empty list has been shown; the tapped record
                // is passed to the detail screen under the for_whitelist extra.
                if (adapter != null) {
                    Intent detailIntent = new Intent(activity, HistoryDetailActivity.class);
                    detailIntent.putExtra("for_whitelist", adapter.getEntry(position));
                    startActivity(detailIntent);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // This runs only on scroll state changes and compares the first visible row with
                // the one seen at the previous change. Moving further down the list sets the show
                // animation and shows the menu button. Moving back up sets scrollUp, which is handled
                // and cleared at once below.
                final int currentFirstVisible = listView.getFirstVisiblePosition();
                // Example: the first visible row moving from 3 to 7 shows the menu button, moving
                // from 7 to 2 hides it, and staying at 7 changes nothing besides recording the
                // position.
                if (currentFirstVisible > lastFirstVisible) {
                    scrollUp = false;
                    floatingMenu.setMenuButtonShowAnimation(showAnimation);
                    floatingMenu.showMenuButton(true);
                } else if (currentFirstVisible < lastFirstVisible) {
                    scrollUp = true;
                }
                if (scrollUp) {
                    scrollUp = false;
                    floatingMenu.setMenuButtonHideAnimation(hideAnimation);
                    floatingMenu.hideMenuButton(true);
                }
                // Stored at every state change, so the next comparison is against this position.
                lastFirstVisible = currentFirstVisible;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {}
        });
    }

    @Override
    public void onResume() {
        // Colors are applied on every resume, so theme colors stored through ThemeProvider are
        // read again each time the screen comes back.
        super.onResume();
        applyColors();
    }

    /**
     * Applies theme colors to views programmatically.
     */
    private void applyColors() {
        // Each lookup happens once; later resumes reuse the stored views.
        if (rootView == null)
            rootView = (RelativeLayout) findViewById(R.id.rootview);

        if (titleBarView == null)
            titleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);

        // Title bar, menu button and all three buttons take the action bar color, the root view
        // takes the screen background color; every ThemeProvider call passes -1 as its second
        // argument.
        titleBarView
                .setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(activity, -1));
        rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(activity, -1));
        floatingMenu.setMenuButtonColorNormal(ThemeProvider.getInstance().getActionBarColor(
                activity, -1));
        floatingMenu.setMenuButtonColorPressed(ThemeProvider.getInstance().getActionBarColor(
                activity, -1));
        floatingMenu.setMenuButtonColorRipple(ThemeProvider.getInstance().getActionBarColor(
                activity, -1));

        addButton
                .setColorNormal(ThemeProvider.getInstance().getActionBarColor(activity, -1));
        addButton
                .setColorPressed(ThemeProvider.getInstance().getActionBarColor(activity, -1));
        addButton
                .setColorPressed(ThemeProvider.getInstance().getActionBarColor(activity, -1));

        removeButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(activity, -1));
        removeButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(activity,
                -1));
        removeButton.setColorPressed(ThemeProvider.getInstance()
                .getActionBarColor(activity, -1));

        sortButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(activity, -1));
        sortButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(activity, -1));
        sortButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(activity, -1));
    }

    /**
     * Shows whitelist items to listview
     */
    private void showWhiteList() {
        // A null or empty list shows the empty-state text and hides the list, remove and sort
        // buttons; the add button stays visible in both branches.
        if (whiteList != null && whiteList.size() > 0) {
            // The adapter is created once and reused; later loads only hand it the new list and
            // rebind it to the view.
            if (adapter == null) {
                adapter = new WhitelistAdapter(activity);
                adapter.setListener(itemListener);
            }
            adapter.setItems(whiteList);
            listView.setAdapter(adapter);
            noContentsView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);

            // Resetting to false before toggling makes every reload end with smsRecordNameAsc
            // applied and the sort_z_a label, whatever order the user had picked before.
            sortAscending = false;
            toggleSortOrder();
        } else {
            noContentsView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            sortButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        }
        // The button bar becomes visible only after the first load finishes, on either branch.
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Will scroll list to last item
     */
    private void scrollToLast(int position) {
        if (listView != null && whiteList != null && whiteList.size() > 0) {
            if (position == whiteList.size() - 1) {
                // The row grows during the 300 ms expand animation, so the list moves to show the
                // whole row once that is over. Only a toggle on the last row triggers it.
                ViewAnimator.scrollToAfterExpand(listView, position);
            }
        }
    }

    /** Click listener for views */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Every click, including the dialog rows, first turns unknownOnly off and forWhitelist
            // on. Only the unknown row turns unknownOnly on again.
            BlockerConfig.getInstance().setUnknownOnly(false);
            BlockerConfig.getInstance().setForWhitelist(true);
            // The add, remove and sort buttons close the floating menu first; the remaining ids
            // are rows of the options dialog.
            switch (v.getId()) {
                case R.id.add_button:
                    AppUtils.closeFabMenu(floatingMenu);
                    showAddDialog();
                    break;
                case R.id.remove_button:
                    AppUtils.closeFabMenu(floatingMenu);
                    // Marks a full delete for DeleteTask, which runs at once or after the confirm
                    // dialog's OK.
                    deleteAll = true;
                    sortAscending = false;
                    if (PrefStore.isConfirmDialog(activity)) {
                        showConfirmDialog(getString(R.string.confirmation),
                                getString(R.string.delete_all_block_number),
                                getString(R.string.ok), getString(R.string.cancel), false);
                    } else {
                        startDeleteTask();
                    }
                    break;
                case R.id.black_list_sort_button:
                    AppUtils.closeFabMenu(floatingMenu);
                    // Flips the order through toggleSortOrder and shows the first row.
                    toggleSortOrder();
                    scrollToTop();
                    break;
                case R.id.unknown_layout:
                    // The unknown row is the only path that leaves unknownOnly set to true before
                    // the picker opens.
                    BlockerConfig.getInstance().setUnknownOnly(true);
                    BlockerConfig.getInstance().setForWhitelist(true);
                    dialog.dismiss();
                    Intent unknownIntent = new Intent(activity, WordSeriesActivity.class);
                    unknownIntent.putExtra("add_number_unknown_tab", true);
                    // Request codes differ between rows (102, 104, 506), but onActivityResult
                    // switches only on resultCode, so any picker returning RESULT_OK reloads the
                    // list.
                    startActivityForResult(unknownIntent, 102);
                    break;
                case R.id.call_logs_layout:
                    Intent callLogIntent = new Intent(activity, WordSeriesActivity.class);
                    callLogIntent.putExtra("add_number_call_tab", true);
                    startActivityForResult(callLogIntent, 102);
                    dialog.dismiss();
                    break;
                case R.id.message_logs_layout:
                    Intent smsLogIntent = new Intent(activity, WordSeriesActivity.class);
                    smsLogIntent.putExtra("add_number_sms_tab", true);
                    startActivityForResult(smsLogIntent, 104);
                    dialog.dismiss();
                    break;
                case R.id.contact_layout:
                    Intent contactIntent = new Intent(activity, WordSeriesActivity.class);
                    contactIntent.putExtra("add_number_contacts_tab", true);
                    startActivityForResult(contactIntent, 102);
                    dialog.dismiss();
                    break;
                case R.id.manually_layout:
                    // The options dialog is dismissed first; showManualAddDialog then replaces it
                    // in the dialog field.
                    dialog.dismiss();
                    showManualAddDialog(getString(R.string.manually), getString(R.string.add_number),
                            getString(R.string.ok), getString(R.string.cancel), false);
                    break;
                case R.id.word_series_layout:
                    dialog.dismiss();
                    Intent wordsIntent = new Intent(activity, WordSeriesActivity.class);
                    startActivityForResult(wordsIntent, 506);
                    break;
            }
        }
    };

    /**
     * Scrolls listview to top
     */
    private void scrollToTop() {
        // Selecting position 0 moves the list back to its first row.
        if (listView != null)
            listView.setSelection(0);
    }

    /**
     * Shows the dialog for choosing where to add a whitelist number from
     */
    private void showAddDialog() {
        if (AppUtils.isAdEligible(activity)) {
            if (AppUtils.isNetworkConnected(activity)) {
            }
            // Opens the options dialog with no message and both OK and Cancel buttons.
            showOptionsDialog(getString(R.string.add_contacts_from), null,
                    getString(R.string.ok), getString(R.string.cancel), false);
        } else {
            showOptionsDialog(getString(R.string.add_contacts_from), null,
                    getString(R.string.ok), getString(R.string.cancel), false);
        }
    }

    /**
     * Sets up the interstitial ad and its listener
     */
    private void initAds() {
        // The ad unit comes from AdsProvider; each listener callback checks activity so nothing is
        // shown after onDestroy has cleared it.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(AdsProvider.getInterstitial1(activity));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (activity != null) {
                    showOptionsDialog(getString(R.string.add_contacts_from), null,
                            getString(R.string.ok), getString(R.string.cancel), false);
                }
            }

            @Override
            public void onAdLoaded() {
                if (activity != null) {
                    // isLoaded is checked again before showing; if it is false the options dialog
                    // opens instead, so the user is not left without a way to add a number.
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        showOptionsDialog(getString(R.string.add_contacts_from), null,
                                getString(R.string.ok), getString(R.string.cancel), false);
                    }
                }
            }

            @Override
            public void onAdClosed() {
                if (activity != null) {
                    // Once the interstitial is closed, the user lands in the options dialog.
                    showOptionsDialog(getString(R.string.add_contacts_from), null,
                            getString(R.string.ok), getString(R.string.cancel), false);
                }
            }
        });
    }

    /**
     * Will sort list using passed comparator
     */
    private void sortList(Comparator<SmsRecord> comparator) {
        // Skipping null or empty lists also keeps adapter from being used before it exists, since
        // showWhiteList creates it whenever whiteList is non-empty.
        if (whiteList != null && whiteList.size() > 0) {
            Collections.sort(whiteList, comparator);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Will toggle sort order of items and set the sort button text accordingly
     */
    private void toggleSortOrder() {
        // The flag is flipped before sorting, so true selects AppUtils.smsRecordNameAsc and sets
        // the label to sort_z_a. The label names the order the next tap will apply, not the one
        // now shown.
        sortAscending = !sortAscending;
        if (sortAscending) {
            // Example: a fresh load leaves sortAscending false, so the call in showWhiteList flips
            // it to true, sorts ascending and labels the button sort_z_a; the next tap flips it to
            // false and sorts descending.
            sortList(AppUtils.smsRecordNameAsc);
            sortButton.setLabelText(getString(R.string.sort_z_a));
        } else {
            sortList(AppUtils.smsRecordNameDesc);
            sortButton.setLabelText(getString(R.string.sort_a_z));
        }
        scrollToTop();
    }

    /**
     * Starts delete task to delete one or all items from database
     */
    private void startDeleteTask() {
        // A running delete is cancelled before a new one starts; AsyncTask then calls onCancelled
        // instead of onPostExecute for the old task, so only the newest one reloads.
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
        deleteTask = new DeleteTask();
        deleteTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked; any result other than RESULT_OK leaves the list and
        // autoBlock unchanged.
        switch (resultCode) {
            case RESULT_OK:
                // autoBlock turns on, a reload starts and the whitelist mapping task runs for
                // whatever the picker saved.
                BlockerConfig.getInstance().setAutoBlock(true);
                startLoadTask();
                //Starts the whitelist mapping task
                CallBlockManager.getInstance().startMappingTaskOfType(activity,
                        CallBlockManager.TaskType.TASK_WHITELIST.getValue());
                break;
        }
    }

    /**
     * Shows dialog with options where to choose a number for adding to whitelist
     */
    private void showOptionsDialog(String title, String message, String firstButtonText,
            String secondButtonText, boolean onlyOneButton) {

        // Builds a fresh options dialog on every call; all source rows route to clickListener,
        // which closes this dialog through the dialog field.
        LayoutInflater inflater = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View dialogView = inflater.inflate(R.layout.blacklist_custom_dialog, null);
        RelativeLayout titleBar = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);

        View popupBg = dialogView.findViewById(R.id.contents_view);
        popupBg.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activity,
                -1));

        TextView title_tv = (TextView) dialogView.findViewById(R.id.title_textview);
        unknownLayout = (LinearLayout) dialogView.findViewById(R.id.unknown_layout);
        callLogsLayout = (LinearLayout) dialogView.findViewById(R.id.call_logs_layout);
        messageLogsLayout = (LinearLayout) dialogView.findViewById(R.id.message_logs_layout);
        contactLayout = (LinearLayout) dialogView.findViewById(R.id.contact_layout);
        manuallyLayout = (LinearLayout) dialogView.findViewById(R.id.manually_layout);
        wordSeriesLayout = (LinearLayout) dialogView.findViewById(R.id.word_series_layout);

        unknownLayout.setOnClickListener(clickListener);
        callLogsLayout.setOnClickListener(clickListener);
        contactLayout.setOnClickListener(clickListener);
        manuallyLayout.setOnClickListener(clickListener);
        messageLogsLayout.setOnClickListener(clickListener);
        wordSeriesLayout.setOnClickListener(clickListener);

        View divider3 = dialogView.findViewById(R.id.divider3);
        // The word series row and its divider are hidden in the options dialog of this screen.
        wordSeriesLayout.setVisibility(View.GONE);
        divider3.setVisibility(View.GONE);

        Button positiveBtn = (Button) dialogView.findViewById(R.id.ok_button);
        Button negativeBtn = (Button) dialogView.findViewById(R.id.cancel_button);

        // Any dialog still open is dismissed before the field is overwritten, so at most one of
        // this screen's dialogs stays open.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(dialogView);
        // The window animation style is applied to this dialog only; the manual entry and confirm
        // dialogs do not set it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        title_tv.setText(title);
        // onlyOneButton hides Cancel; every caller in this class passes false, so both buttons
        // show.
        if (onlyOneButton) {
            positiveBtn.setText(firstButtonText);
            negativeBtn.setVisibility(View.GONE);
        } else {
            positiveBtn.setText(firstButtonText);
            negativeBtn.setText(secondButtonText);
        }

        // OK and Cancel both only dismiss; a source is chosen by tapping one of the rows.
        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows dialog with editable field where you can enter a white number for add
     */
    private void showManualAddDialog(String title, String message, String firstButtonText,
            String secondButtonText, boolean onlyOneButton) {

        // Builds an entry dialog whose field suggests numbers as the user types and accepts
        // several comma-separated numbers.
        LayoutInflater inflater = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View dialogView = inflater.inflate(R.layout.custom_dialog_view, null);
        RelativeLayout titleBar = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);

        View popupBg = dialogView.findViewById(R.id.contents_view);
        popupBg.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activity,
                -1));

        Button positiveBtn = (Button) dialogView.findViewById(R.id.ok_button);
        Button negativeBtn = (Button) dialogView.findViewById(R.id.cancel_button);

        // Both buttons take their background and text style from ThemeProvider.
        positiveBtn.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activity,
                -1));
        positiveBtn.setTextAppearance(activity, ThemeProvider.getInstance()
                .getButtonTextStyle(activity, -1));
        negativeBtn.setBackgroundDrawable(ThemeProvider.getInstance()
                .getButtonDrawable(activity, -1));
        negativeBtn.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(
                activity, -1));

        TextView title_tv = (TextView) dialogView.findViewById(R.id.title_textview);
        TextView messge_tv = (TextView) dialogView.findViewById(R.id.message_textview);

        final MultiAutoCompleteTextView numberEdit = (MultiAutoCompleteTextView) dialogView
                .findViewById(R.id.number_edittext);
        // This local adapter shadows the whitelist adapter field only within this method; the
        // list's adapter is untouched.
        NumberSuggestAdapter adapter = new NumberSuggestAdapter(activity);
        // Called on the class rather than the instance, so the setting is not tied to this adapter
        // object.
        NumberSuggestAdapter.setShowNames(false);
        numberEdit.setAdapter(adapter);
        // The comma tokenizer separates chosen suggestions with commas, which the OK handler
        // splits on.
        numberEdit.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        title_tv.setText(title);
        messge_tv.setText(message);
        if (onlyOneButton) {
            positiveBtn.setText(firstButtonText);
            negativeBtn.setVisibility(View.GONE);
        } else {
            positiveBtn.setText(firstButtonText);
            negativeBtn.setText(secondButtonText);
        }

        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each number between the commas the comma tokenizer inserts becomes its own
                // sender. Text with no number does nothing and leaves the dialog open.
                ArrayList<SmsRecord> entries = new ArrayList<SmsRecord>();
                // Example: the text "123, ,456," splits into "123", " " and "456"; the blank
                // segment trims to empty and is skipped, giving two entries.
                for (String number : numberEdit.getText().toString().split(",")) {
                    number = number.trim();
                    if (!TextUtils.isEmpty(number)) {
                        SmsRecord entry = new SmsRecord();
                        String personName;
                        String unknown = CallBlockerProApplication.getUnknownText();
                        //Find contact matching to target number and set person name to entry
                        Account item = CallBlockManager.getInstance().getContactItem(activity, number);
                        // A number with no matching contact gets the application's unknown text as
                        // its name.
                        if (item != null) {
                            personName = item.getName();
                        } else {
                            personName = unknown;
                        }
                        // Date and time record the moment of adding, and the type is always
                        // "call".
                        entry.setDate(AppUtils.formatDateToday());
                        entry.setTime(AppUtils.formatTimeNow());
                        entry.setName(personName);
                        entry.setSender(number);
                        entry.setType("call");
                        // The "true" whitelist flag is the same value LoadWhiteListTask queries by, so
                        // the new entry appears in the reload started after the add.
                        entry.setWhitelistFlag("true");
                        entries.add(entry);
                    }
                }
                if (!entries.isEmpty()) {
                    startAddTask(entries);
                    // The dialog closes only after the add task has been started.
                    dialog.dismiss();
                }
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Shown only after the fields, buttons and listeners are all set.
        dialog.show();
    }
    
    /**
     * Starts load task to load all entries from database
     */
    private void startLoadTask() {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest load
        // updates the screen and replaces whiteList.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // Each load uses a new task object, since an AsyncTask can be executed only once.
        loadTask = new LoadWhiteListTask();
        loadTask.execute();
    }

    /**
     * Starts add task to add selected numbers to whitelist
     */
    private void startAddTask(ArrayList<SmsRecord> smsRecords) {
        // Any pending add is cancelled and replaced by the one for these entries.
        if (addTask != null) {
            addTask.cancel(true);
            addTask = null;
        }
        // The task keeps the given list and writes it in the background.
        addTask = new AddContactTask(smsRecords);
        addTask.execute();
    }

    /**
     * Shows dialog with confirm option
     */
    private void showConfirmDialog(String title, String message, String firstButtonText,
            String secondButtonText, boolean onlyOneButton) {

        // One dialog serves single and full deletes; which one runs is decided by deleteAll and
        // selectedPosition, set before it opened.
        LayoutInflater inflater = ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View dialogView = inflater.inflate(R.layout.delete_custom_dialog_view, null);
        RelativeLayout titleBar = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);

        View popupBg = dialogView.findViewById(R.id.contents_view);
        popupBg.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activity,
                -1));

        Button positiveBtn = (Button) dialogView.findViewById(R.id.ok_button);
        Button negativeBtn = (Button) dialogView.findViewById(R.id.cancel_button);

        positiveBtn.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activity,
                -1));
        positiveBtn.setTextAppearance(activity, ThemeProvider.getInstance()
                .getButtonTextStyle(activity, -1));
        negativeBtn.setBackgroundDrawable(ThemeProvider.getInstance()
                .getButtonDrawable(activity, -1));
        negativeBtn.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(
                activity, -1));

        TextView title_tv = (TextView) dialogView.findViewById(R.id.title_textview);
        TextView messge_tv = (TextView) dialogView.findViewById(R.id.message_textview);

        RelativeLayout numberLayout = (RelativeLayout) dialogView
                .findViewById(R.id.number_layout);
        // The number entry section of this layout is hidden, so only the title and message show.
        numberLayout.setVisibility(View.GONE);

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        title_tv.setText(title);
        messge_tv.setText(message);
        if (onlyOneButton) {
            positiveBtn.setText(firstButtonText);
            negativeBtn.setVisibility(View.GONE);
        } else {
            positiveBtn.setText(firstButtonText);
            negativeBtn.setText(secondButtonText);
        }

        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel leaves deleteAll and selectedPosition as they were, but nothing runs
                // until the next remove tap sets them again.
                dialog.dismiss();
                startDeleteTask();
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // Cleanup runs only while activity is set: the receiver is unregistered, all three tasks
        // cancelled, the dialog dismissed and view fields cleared.
        if (activity != null) {
            if (receiver != null) {
                unregisterReceiver(receiver);
                receiver = null;
            }
            if (addTask != null) {
                addTask.cancel(true);
                addTask = null;
            }
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (deleteTask != null) {
                deleteTask.cancel(true);
                deleteTask = null;
            }
            noContentsView = null;
            addButton = null;
            removeButton = null;
            listView = null;
            callLogsLayout = null;
            messageLogsLayout = null;
            contactLayout = null;
            manuallyLayout = null;
            wordSeriesLayout = null;
            // Cleared last, so task and ad callbacks arriving after this point see null and skip
            // their UI work.
            activity = null;
            super.onDestroy();
        }
    }

    /**
     * An asynchronous task that runs on a background thread to load whitelist items
     */
    public class LoadWhiteListTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Filled on the background thread and copied to whiteList only on success.
         */
        private ArrayList<SmsRecord> loadedList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Progress is shown only until the first update broadcast has arrived; after that,
            // reloads run without the indicator.
            if (!whiteListUpdated) {
                AppUtils.showProgress(activity, getString(R.string.loading));
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // The list is loaded and reversed on the background thread into the task's own
                // list; whiteList, which sorts and the adapter use, is replaced only in
                // onPostExecute. A null result reaches showWhiteList, which treats it like an
                // empty list.
                loadedList = CallRecordStore.getWhiteListByFlag(activity, "true");
                if (loadedList != null) {
                    Collections.reverse(loadedList);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Once onDestroy has cleared activity, the whole update is skipped, including hiding
            // the progress.
            if (activity != null) {
                super.onPostExecute(result);
                AppUtils.hideProgress();
                // A failed load keeps the list shown before.
                if (result) {
                    whiteList = loadedList;
                }
                // showWhiteList runs after success and failure alike, so the empty-state and
                // button visibility are refreshed either way.
                showWhiteList();
            }
        }
    }

    /**
     * An asynchronous task that runs on a background thread to add contact from dialog to
     * whitelist
     */
    public class AddContactTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * The numbers built by the manual entry dialog, written in one store call.
         */
        private ArrayList<SmsRecord> entries;

        public AddContactTask(ArrayList<SmsRecord> contacts) {
            this.entries = contacts;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress indicator opens and one analytics event is logged for each add, before
            // the write starts.
            AppUtils.showProgress(activity, getString(R.string.loading));
            AnalyticsTracker.getInstance().logEvent(activity, "Whitelist Contact Added");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any exception is printed and reported as false; the list is written in a single
                // call to the store.
                CallRecordStore.addWhiteEntriesList(activity, entries, false);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (activity != null) {
                super.onPostExecute(result);
                AppUtils.hideProgress();
                // These steps run whether or not the write succeeded: the mapping task starts,
                // autoBlock turns on and the list reloads.
                CallBlockManager.getInstance().startMappingTaskOfType(activity,
                        CallBlockManager.TaskType.TASK_WHITELIST.getValue());
                BlockerConfig.getInstance().setAutoBlock(true);
                startLoadTask();
            }
        }
    }

    /**
     * An asynchronous task that runs on a background thread to delete selected item
     * from whitelist
     */
    public class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgress(activity, getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A single delete passes the record at selectedPosition to removeWhiteEntryByDate;
                // a full delete clears every whitelist entry.
                if (!deleteAll) {
                    SmsRecord smsRecord = adapter.getEntry(selectedPosition);
                    CallRecordStore.removeWhiteEntryByDate(activity, smsRecord);
                } else if (deleteAll) {
                    deleteAll = false;
                    CallRecordStore.removeAllWhiteEntries(activity);
                }
                // deleteAll ends up false on every path that completes without an exception, so a
                // later row tap starts from a single delete.
                deleteAll = false;
            } catch (Exception e) {
                // Exceptions are swallowed and reported as false, which skips the reload below.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (activity != null) {
                super.onPostExecute(result);
                AppUtils.hideProgress();

                // The mapping task starts even after a failed delete; only the reload depends on
                // the result.
                CallBlockManager.getInstance().startMappingTaskOfType(activity,
                        CallBlockManager.TaskType.TASK_WHITELIST.getValue());
                if (result) {
                    startLoadTask();
                }
            }
        }
    }

    /**
     * A broadcast receiver that reloads the whitelist when it has been updated
     */
    public class ActionBrodcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The receiver is registered only for this action, and the check here ignores any
            // other action that reaches it.
            if (action.equals("yoblocker.intent.action.WHITELIST_UPDATED")) {
                // Setting the flag first means the reload started here already runs without the
                // progress indicator.
                whiteListUpdated = true;
                BlockerConfig.getInstance().setAutoBlock(true);
                startLoadTask();
            }
        }
    }

}
