/*
 * Shows the user's block list and lets them add and remove entries, with all store and preference
 * work done in background tasks. LoadTask reads the stored entries, reverses them and puts rows
 * built from the saved series and word strings at the top; updateListView then binds the list to
 * BlacklistAdapter, toggles the empty view and buttons, and sorts. The add button opens an options
 * dialog whose rows either start WordSeriesActivity with a request code or open a manual entry
 * dialog that feeds AddTask. Removal goes through RemoveTask, which reads selectedPosition and
 * removeAll as set by its caller. A successful add result, AddTask and a successful RemoveTask
 * each set auto-block on, restart LoadTask and start the TASK_BLOCKLIST mapping task. Each task
 * launcher cancels the previous task of its kind, and every dialog method dismisses whatever the
 * shared dialog field holds before showing a new one.
 */
package com.yo.callblocker.pro.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.yo.callblocker.pro.CallBlockageServicePro;
import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.activity.HistoryDetailActivity;
import com.yo.callblocker.pro.activity.WordSeriesActivity;
import com.yo.callblocker.pro.adapter.BlacklistAdapter;
import com.yo.callblocker.pro.adapter.NumberSuggestAdapter;
import com.yo.callblocker.pro.backup.AnalyticsTracker;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.Account;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * UI-thread state (blockList, adapter, dialog, the pending flags) is shared with the AsyncTask
 * inner classes, which reach it through the outer instance rather than through parameters.
 */
public class BlackListFragment extends Fragment {

    /**
     * Flips the tapped row's blocked flag in memory and redraws; nothing is written to
     * CallRecordStore here.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (null != adapter) {
                BlockRule entry = adapter.itemAt(position);
                if (entry.isBlocked()) {
                    entry.setBlocked(false);
                } else {
                    entry.setBlocked(true);
                }
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Row callbacks from BlacklistAdapter; updateListView installs this listener once, when it
     * first creates the adapter.
     */
    BlacklistAdapter.BlacklistListener adapterListener = new BlacklistAdapter.BlacklistListener() {

        @Override
        public void onRemove(int position, BlockRule entry) {
            // RemoveTask reads selectedPosition and removeAll in doInBackground, so both must be
            // set before either removal route below starts it.
            selectedPosition = position;
            removeAll = false;
            adapter.itemAt(position).setBlocked(true);
            // With the confirm preference on, removal waits for the confirm dialog's OK button,
            // which calls startRemoveTask; otherwise the task starts at once.
            if (PrefStore.isConfirmDialog(activity)) {
                showConfirmDialog(getString(R.string.confirmation), getString(R.string.delete_block_number),
                        getString(R.string.ok),
                        getString(R.string.cancel), false);
            } else {
                startRemoveTask();
            }
        }

        @Override
        public void onCall(int position, BlockRule entry) {
            // The flag is stored as the string TRUE or FALSE, chosen from the current
            // isBlockEnabled() value, so each tap flips the call blocking of this row.
            BlockRule cEntry = adapter.itemAt(position);
            if (cEntry.isBlockEnabled()) {
                cEntry.setBlockFlag("FALSE");
                AnalyticsTracker.getInstance().trackEvent(activity, "Blacklist number Call disabled");
            } else {
                cEntry.setBlockFlag("TRUE");
                AnalyticsTracker.getInstance().trackEvent(activity, "Blacklist number Call enabled");
            }
            // With enable true this task takes the setCallBlockStatus branch with the new
            // block-enabled value.
            new UpdateStatusTask(cEntry, true).execute();
            // The row is redrawn at once from the in-memory entry, without waiting for the
            // background store write to finish.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onEdit(int position, BlockRule entry) {
            // Uses request code 506, the same as the word/series row of the options dialog, so
            // onActivityResult logs and reloads it the same way.
            Intent intent = new Intent(activity, WordSeriesActivity.class);
            intent.putExtra("add_number_series_word_tab", true);
            startActivityForResult(intent, 506);
        }

        @Override
        public void onToggleExpand(BlockRule entry, View view, int position) {
            // The entry's whitelisted flag serves as the expanded state here: true means the given
            // view was shown, so the next call hides it, and the reverse.
            if (entry.isWhitelisted()) {
                entry.setWhitelisted(false);
                AppUtils.slideOutAndHide(view);
            } else {
                entry.setWhitelisted(true);
                view.setVisibility(View.VISIBLE);
                AppUtils.slideInAndShow(view);
            }
            // Only the last row triggers a scroll, so an expanded last row's contents come into
            // view.
            scrollToEnd(position);
        }
    };
    /**
     * Kept only as a reference; view lookups go through the hosting activity instead.
     */
    private View fragmentView;
    private LoadTask loadTask;
    private AddTask addTask;
    private RemoveTask removeTask;
    private BlacklistAdapter adapter;
    private FloatingActionMenu floatingMenu;
    private FloatingActionButton addButton, removeButton, sortButton;
    /**
     * Assigned by LoadTask on its background thread, handed to the adapter in updateListView, and
     * sorted in place by sortList.
     */
    private ArrayList<BlockRule> blockList;
    /**
     * Set in onAttach and cleared last in onDestroy; task callbacks and ad callbacks test it for
     * null before touching the UI.
     */
    private Activity activity;
    private LinearLayout contactLayout, manuallyLayout, callLogsLayout, unknownLayout, messageLogsLayout, wordSeriesLayout;
    private TextView emptyTextView;
    private ListView listView;
    /**
     * Adapter position of the row chosen for single removal; read later by RemoveTask.
     */
    private int selectedPosition;
    /**
     * Single slot for whichever custom dialog is showing; each show method dismisses the old one
     * before reusing it.
     */
    private Dialog dialog;
    private InterstitialAd interstitialAd;
    /**
     * Add source picked in the options dialog: 1 call logs, 2 SMS logs, 3 contacts. It starts at
     * 0, for which launchAddActivity opens nothing.
     */
    private int pendingAddSource;
    /**
     * First visible list position at the last scroll state change, compared against the new one to
     * decide menu button visibility.
     */
    private int lastFirstVisible;
    private boolean scrollingUp;
    private View rootLayout;
    /**
     * Sort button toggle; it flips on every press and is kept across reloads.
     */
    private boolean sortDescending;
    private Animation hideAnimation, showAnimation;
    /**
     * True for the remove-all button, false for a single row removal; RemoveTask clears it after
     * use.
     */
    private boolean removeAll;
    /**
     * These two guards are reset at the start of every LoadTask run, so each run inserts at most
     * one series row and one word row.
     */
    private boolean seriesAdded = false;
    private boolean wordAdded = false;

    /**
     * Puts pageIndex into the arguments bundle under the key position; arguments are kept by the
     * framework when the fragment is re-created.
     */
    public static BlackListFragment newInstance(int pageIndex) {
        BlackListFragment f = new BlackListFragment();
        Bundle args = new Bundle();
        args.putInt("position", pageIndex);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container there is nothing to attach to, so no view is made; the widgets used
        // later are looked up in the activity's hierarchy anyway.
        if (container == null) {
            return null;
        }
        fragmentView = inflater.inflate(R.layout.blacklist_layout, container, false);
        return fragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept until onDestroy(); the async callbacks test it for null before touching the UI.
        this.activity = activity;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initViews must run before the first-add dialog and before LoadTask, because both end up
        // using the widgets it looks up.
        super.onActivityCreated(savedInstanceState);
        AnalyticsTracker.getInstance().trackEvent(activity, "Home - Blacklist Tab launched");
        initViews();
        // The tutorial text is the format string with the app name filled in.
        String tutorialMsg = String.format(
                getString(R.string.first_add_dialog_message), getString(R.string.app_name));
        if (PrefStore.isFirstUser(activity)) {
            showFirstAddDialog(getString(R.string.first_add_dialog_title),
                    tutorialMsg, getString(R.string.add),
                    getString(R.string.later), false);
        }
        // Only this first load turns auto-block off; refresh, AddTask, RemoveTask and the known
        // request codes in onActivityResult turn it on before loading.
        BlockerConfig.getInstance().setAutoBlock(false);
        startLoadTask();
    }

    /**
     * Finds the floating menu, list and buttons in the hosting activity's view hierarchy, so it
     * needs that hierarchy to exist, which onActivityCreated guarantees.
     */
    private void initViews() {
        hideAnimation = AnimationUtils.loadAnimation(activity, R.anim.jump_to_down);
        showAnimation = AnimationUtils.loadAnimation(activity, R.anim.jump_from_down);
        floatingMenu = (FloatingActionMenu) getActivity().findViewById(R.id.blacklist_floatingmenu);
        listView = (ListView) getActivity().findViewById(R.id.blacklist_view);
        // setupListListeners sets a second item click listener on the same list right after this.
        listView.setOnItemClickListener(itemClickListener);
        emptyTextView = (TextView) getActivity().findViewById(R.id.blacklist_no_contents_textview);
        addButton = (FloatingActionButton) getActivity().findViewById(R.id.add_button);
        removeButton = (FloatingActionButton) getActivity().findViewById(R.id.remove_button);
        sortButton = (FloatingActionButton) getActivity().findViewById(R.id.black_list_sort_button);
        // All three floating buttons share dialogClickListener, which tells them apart by view id.
        addButton.setOnClickListener(dialogClickListener);
        removeButton.setOnClickListener(dialogClickListener);
        sortButton.setOnClickListener(dialogClickListener);

        setupListListeners();
        // Sets up the interstitial whose listener opens the pending add screen once an ad closes
        // or fails to load.
        loadInterstitialAd();
    }

    /**
     * Tapping a row opens HistoryDetailActivity with the row as the block_item extra; putExtra
     * with a BlockRule only compiles because BlockRule is Serializable or Parcelable.
     */
    private void setupListListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (null != adapter) {
                    Intent intent = new Intent(activity, HistoryDetailActivity.class);
                    intent.putExtra("block_item", adapter.itemAt(position));
                    startActivity(intent);
                }
            }
        });
        // Shows the menu button when scrolling down the list and hides it when scrolling back up
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs only when the scroll state changes, not on every scroll frame. Example:
                // last first-visible 3, now 5 shows the menu button; now 1 hides it; still 3
                // changes nothing.
                final int currentFirstVisibleItem = listView.getFirstVisiblePosition();
                if (currentFirstVisibleItem > lastFirstVisible) {
                    scrollingUp = false;
                    floatingMenu.setMenuButtonShowAnimation(showAnimation);
                    floatingMenu.showMenuButton(true);
                } else if (currentFirstVisibleItem < lastFirstVisible) {
                    scrollingUp = true;
                    if (scrollingUp) {
                        scrollingUp = false;
                        floatingMenu.setMenuButtonHideAnimation(hideAnimation);
                        floatingMenu.hideMenuButton(true);
                    }
                }
                // Stored after the comparison so the next state change is measured from here.
                lastFirstVisible = currentFirstVisibleItem;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        applyThemeColors();
    }

    /**
     * Public reload entry that, unlike the first load in onActivityCreated, turns auto-block on
     * before reading the list.
     */
    public void refresh() {
        BlockerConfig.getInstance().setAutoBlock(true);
        startLoadTask();
    }

    /**
     * Depends on floatingMenu and the buttons from initViews; onResume follows onActivityCreated
     * in the fragment lifecycle, so they are set by the time this runs.
     */
    private void applyThemeColors() {
        // The root view is looked up once and cached for later resumes.
        if (null == rootLayout) {
            rootLayout = getActivity().findViewById(R.id.rootview);
        }
        // Background, menu button and all three floating buttons take their colours from
        // ThemeProvider, the buttons using the action bar colour for each state.
        rootLayout.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(activity, -1));
        floatingMenu.setMenuButtonColorNormal(ThemeProvider.getInstance().getActionBarColor(activity, -1));

        floatingMenu.setMenuButtonColorPressed(ThemeProvider.getInstance().getActionBarColor(activity, -1));
        floatingMenu.setMenuButtonColorRipple(ThemeProvider.getInstance().getActionBarColor(activity, -1));

        addButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(activity, -1));
        addButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(activity, -1));
        addButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(activity, -1));


        removeButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(activity, -1));
        removeButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(activity, -1));
        removeButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(activity, -1));

        sortButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(activity, -1));
        sortButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(activity, -1));
        sortButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(activity, -1));
    }

    /**
     * A non-empty list shows the list and all three buttons; an empty or null one shows the empty
     * text and keeps only the add button, so the user can still add.
     */
    private void updateListView() {
        if (null != blockList && blockList.size() > 0) {
            // The adapter is made once and reused; later loads only swap its items.
            if (null == adapter) {
                adapter = new BlacklistAdapter(activity);
                adapter.setListener(adapterListener);
            }
            adapter.setItems(blockList);
            listView.setAdapter(adapter);
            emptyTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            removeButton.setVisibility(View.VISIBLE);
            sortButton.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.VISIBLE);
            // Every load re-sorts with blockRuleNameDesc, whatever order the sort button chose before.
            // sortDescending is not reset.
            sortList(AppUtils.blockRuleNameDesc);
        } else {
            emptyTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            removeButton.setVisibility(View.GONE);
            sortButton.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the interstitial with its ad unit id and a listener; every path through the listener
     * ends by opening the add screen chosen in pendingAddSource.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(AdsProvider.getInterstitial1(activity));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // On a failed ad load the add screen opens only while the app is in the
                // foreground.
                super.onAdFailedToLoad(errorCode);
                if (null != activity && CallBlockerProApplication
                        .isForeground(BlackListFragment.this.getActivity())) {
                    launchAddActivity();
                }
            }

            @Override
            public void onAdLoaded() {
                // A loaded ad is shown, and the add screen opens from onAdClosed when the user
                // closes it.
                if (null != activity) {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    } else {
                        if (null != activity) {
                            launchAddActivity();
                        }
                    }
                }
            }

            @Override
            public void onAdClosed() {
                if (null != activity) {
                    launchAddActivity();
                }
            }
        });
    }

    /**
     * Maps pendingAddSource to a WordSeriesActivity tab and request code: 1 call logs with 102, 2
     * SMS logs with 104, 3 contacts with 103. The unknown row in dialogClickListener also uses
     * 102, so onActivityResult handles it like call logs.
     */
    private void launchAddActivity() {
        if (pendingAddSource == 1) {
            Intent intent = new Intent(activity, WordSeriesActivity.class);
            intent.putExtra("add_number_call_tab", true);
            startActivityForResult(intent, 102);
        } else if (pendingAddSource == 2) {
            Intent intent = new Intent(activity, WordSeriesActivity.class);
            intent.putExtra("add_number_sms_tab", true);
            startActivityForResult(intent, 104);
        } else if (pendingAddSource == 3) {
            Intent intent = new Intent(activity, WordSeriesActivity.class);
            intent.putExtra("add_number_contacts_tab", true);
            startActivityForResult(intent, 103);
        }
    }

    /**
     * Sorts blockList in place, including the series and word rows LoadTask put first, so those
     * rows can move with the rest. Nothing happens for a null or empty list.
     */
    private void sortList(Comparator<BlockRule> comparator) {
        if (null != blockList && blockList.size() > 0) {
            Collections.sort(blockList, comparator);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * setSelection jumps straight to the first row without animation; used after a sort.
     */
    private void scrollToTop() {
        if (null != listView) {
            listView.setSelection(0);
        }
    }

    /**
     * Example: with 5 rows, position 4 scrolls to the last row, while position 2 does nothing.
     */
    private void scrollToEnd(int position) {
        if (null != listView && null != blockList && blockList.size() > 0) {
            if (position == blockList.size() - 1) {
                // Scrolls the list's last row into view.
                listView.smoothScrollToPosition(listView.getCount() - 1);
            }
        }
    }

    /**
     * The add screen is chosen from pendingAddSource, which the caller sets just before calling
     * this.
     */
    private void onAddSourceSelected() {
        // The add screen is opened in every case; the network check has no effect of its own
        if (AppUtils.isAdEligible(activity)) {
            if (AppUtils.isNetworkConnected(activity)) {
            }
            launchAddActivity();
        } else {
            launchAddActivity();
        }
    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only the newest removal
     * hides progress and reloads the list.
     */
    private void startRemoveTask() {
        if (null != removeTask) {
            removeTask.cancel(true);
            removeTask = null;
        }
        removeTask = new RemoveTask();
        removeTask.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogHelper.debug("TEST", "requestCode" + requestCode);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 102) {
                BlockerConfig.getInstance().setAutoBlock(true);
                AnalyticsTracker.getInstance().trackEvent(activity, "Number added from Call Logs");
            } else if (requestCode == 103) {
                BlockerConfig.getInstance().setAutoBlock(true);
                AnalyticsTracker.getInstance().trackEvent(activity, "Number added from Contacts");
            } else if (requestCode == 104) {
                BlockerConfig.getInstance().setAutoBlock(true);
                AnalyticsTracker.getInstance().trackEvent(activity, "Number added from SMS Logs");
            } else if (requestCode == 506) {
                BlockerConfig.getInstance().setAutoBlock(true);
                AnalyticsTracker.getInstance().trackEvent(activity, "Number added from Series/Word");
            }
            // Reloading picks up the entries the add screen stored, and the mapping task starts
            // right after.
            startLoadTask();
            CallBlockageServicePro.getCallBlockManager().startMappingTaskOfType(activity,
                    CallBlockManager.TaskType.TASK_BLOCKLIST.getValue());
        }
    }

    /**
     * Builds the add-source chooser. Each of its six rows goes to dialogClickListener, and the row
     * fields are re-bound every time the dialog is built.
     */
    private void showOptionsDialog(String title, String message, String positiveText, String negativeText, boolean cancelable) {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.blacklist_custom_dialog, null);
        RelativeLayout titleBar = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);
        View contentsLayout = dialogView.findViewById(R.id.contents_view);
        contentsLayout.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activity, -1));
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.title_textview);
        unknownLayout = (LinearLayout) dialogView.findViewById(R.id.unknown_layout);
        callLogsLayout = (LinearLayout) dialogView.findViewById(R.id.call_logs_layout);
        messageLogsLayout = (LinearLayout) dialogView.findViewById(R.id.message_logs_layout);
        contactLayout = (LinearLayout) dialogView.findViewById(R.id.contact_layout);
        manuallyLayout = (LinearLayout) dialogView.findViewById(R.id.manually_layout);
        wordSeriesLayout = (LinearLayout) dialogView.findViewById(R.id.word_series_layout);
        unknownLayout.setOnClickListener(dialogClickListener);
        callLogsLayout.setOnClickListener(dialogClickListener);
        contactLayout.setOnClickListener(dialogClickListener);
        manuallyLayout.setOnClickListener(dialogClickListener);
        messageLogsLayout.setOnClickListener(dialogClickListener);
        wordSeriesLayout.setOnClickListener(dialogClickListener);
        Button okBtn = (Button) dialogView.findViewById(R.id.ok_button);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_button);

        // Any dialog still showing is dismissed first, so only one custom dialog is ever open from
        // here.
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(dialogView);
        // The animation style is set on the window attributes before show so the opening uses it.
        dialog.getWindow().getAttributes().windowAnimations = R.style.PauseDialogAnimation;
        dialog.setCanceledOnTouchOutside(false);
        titleTextView.setText(title);
        // cancelable set to true hides the cancel button and leaves only OK; the callers here pass
        // false, so both buttons show.
        if (cancelable) {
            okBtn.setText(positiveText);
            cancelBtn.setVisibility(View.GONE);
        } else {
            okBtn.setText(positiveText);
            cancelBtn.setText(negativeText);
        }
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds the manual entry dialog: a number field with suggestions whose OK button turns the
     * typed numbers into call entries and hands them to AddTask.
     */
    private void showManualAddDialog(String title, String message, String positiveText, String negativeText, boolean cancelable) {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.custom_dialog_view, null);
        RelativeLayout titleBar = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);
        View contentsLayout = dialogView.findViewById(R.id.contents_view);
        contentsLayout.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activity, -1));
        Button okBtn = (Button) dialogView.findViewById(R.id.ok_button);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_button);
        okBtn.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activity, -1));
        okBtn.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
        cancelBtn.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activity, -1));
        cancelBtn.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.message_textview);
        final MultiAutoCompleteTextView numberEdit = (MultiAutoCompleteTextView) dialogView.findViewById(R.id.number_edittext);
        // This local adapter shadows the list adapter field of the same name; the field is not
        // touched here.
        NumberSuggestAdapter adapter = new NumberSuggestAdapter(activity);
        // A static call, so the show-names setting applies to NumberSuggestAdapter as a class, not
        // just this instance.
        NumberSuggestAdapter.setShowNames(false);
        numberEdit.setAdapter(adapter);
        // The comma tokenizer lets several numbers be typed; each becomes its own entry.
        numberEdit.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        titleTextView.setText(title);
        messageTextView.setText(message);
        if (cancelable) {
            okBtn.setText(positiveText);
            cancelBtn.setVisibility(View.GONE);
        } else {
            okBtn.setText(positiveText);
            cancelBtn.setText(negativeText);
        }
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEvent(activity, "Number added from Manual");
                // Each number between the commas the comma tokenizer inserts becomes its own entry.
                ArrayList<BlockRule> entries = new ArrayList<BlockRule>();
                // Example: the text 123, 456 splits into 123 and a padded 456, trimmed to two
                // entries; an empty piece such as the middle of 123,,456 is skipped.
                for (String number : numberEdit.getText().toString().split(",")) {
                    number = number.trim();
                    // The display name defaults to the unknown text and is replaced by the
                    // contact's name when the number matches a contact.
                    String pattern = CallBlockerProApplication.getUnknownText();
                    if (!TextUtils.isEmpty(number)) {
                        Account info = CallBlockManager.getInstance().getContactItem(activity, number);
                        if (null != info) {
                            pattern = info.getName();
                        }
                        BlockRule entry = new BlockRule();
                        // Each entry is stamped with today's date in its label and the current
                        // time in its note.
                        entry.setLabel(AppUtils.formatDateToday());
                        entry.setNote(AppUtils.formatTimeNow());
                        entry.setPattern(pattern);
                        entry.setCaller(number);
                        // The type field carries the entry type: "call" here, and "series" or "word"
                        // for the rows built in LoadTask.
                        entry.setType("call");
                        // Blocking flags are applied after all other fields are set, to the
                        // finished entry.
                        AppUtils.applyBlockingFlags(activity, entry);
                        entries.add(entry);
                    }
                }
                if (!entries.isEmpty()) {
                    startAddTask(entries);
                    // The dialog stays open when the field holds no number.
                    dialog.dismiss();
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The new task replaces any running one, so only the newest load's onPostExecute updates the
     * list.
     */
    private void startLoadTask() {
        if (null != loadTask) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTask();
        loadTask.execute();
    }

    /**
     * Same replacement rule as startLoadTask: a running add task is cancelled before the new one
     * starts.
     */
    private void startAddTask(ArrayList<BlockRule> entries) {
        if (null != addTask) {
            addTask.cancel(true);
            addTask = null;
        }
        addTask = new AddTask(entries);
        addTask.execute();
    }

    /**
     * Asks before removal. OK dismisses and starts RemoveTask, which uses the removeAll and
     * selectedPosition values the caller set before showing this; cancel only dismisses.
     */
    private void showConfirmDialog(String title, String message, String positiveText, String negativeText, boolean cancelable) {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.delete_custom_dialog_view, null);
        RelativeLayout titleBar = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);
        View contentsLayout = dialogView.findViewById(R.id.contents_view);
        contentsLayout.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activity, -1));
        Button okBtn = (Button) dialogView.findViewById(R.id.ok_button);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_button);
        okBtn.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activity, -1));
        okBtn.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
        cancelBtn.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activity, -1));
        cancelBtn.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.message_textview);
        RelativeLayout numberLayout = (RelativeLayout) dialogView.findViewById(R.id.number_layout);
        // The number row of this layout is hidden, so only the title and message show.
        numberLayout.setVisibility(View.GONE);

        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(false);
        titleTextView.setText(title);
        messageTextView.setText(message);
        if (cancelable) {
            okBtn.setText(positiveText);
            cancelBtn.setVisibility(View.GONE);
        } else {
            okBtn.setText(positiveText);
            cancelBtn.setText(negativeText);
        }
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startRemoveTask();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Welcome dialog shown while the first-user flag is set. Back, OK and Later all clear the
     * flag, so it does not show again; OK also opens the add-source chooser.
     */
    private void showFirstAddDialog(String title, String message, String positiveText, String negativeText, boolean cancelable) {
        LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = li.inflate(R.layout.first_add_dialog_view, null);
        RelativeLayout contentsLayout = (RelativeLayout) dialogView.findViewById(R.id.contents_view);
        contentsLayout.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activity, -1));
        RelativeLayout titleBar = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);
        Button okBtn = (Button) dialogView.findViewById(R.id.ok_button);
        Button cancelBtn = (Button) dialogView.findViewById(R.id.cancel_button);
        okBtn.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activity, -1));
        okBtn.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
        cancelBtn.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activity, -1));
        cancelBtn.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.message_textview);

        if (null != dialog) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(dialogView);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Here dialog is the callback's DialogInterface parameter, not the field.
                // Returning false lets the dialog's own back handling still run after this
                // dismiss.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    PrefStore.setFirstUser(activity, false);
                    dialog.dismiss();
                }
                return false;
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });
        dialog.setCanceledOnTouchOutside(false);

        titleTextView.setText(title);
        messageTextView.setText(message);
        if (cancelable) {
            okBtn.setText(positiveText);
            cancelBtn.setVisibility(View.GONE);
        } else {
            okBtn.setText(positiveText);
            cancelBtn.setText(negativeText);
        }
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissing here before showOptionsDialog reuses the shared dialog field for the
                // chooser.
                dialog.dismiss();
                PrefStore.setFirstUser(activity, false);
                showOptionsDialog(getString(R.string.add_contacts_from), null, getString(R.string.ok), getString(R.string.cancel), false);
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                PrefStore.setFirstUser(activity, false);
            }
        });
        dialog.show();
    }

    @Override
    public void onDestroy() {
        // The whole teardown, including super.onDestroy(), runs only while activity is set, so a second
        // call does nothing. Tasks are cancelled and the dialog dismissed before activity is
        // cleared. The tasks' onPostExecute methods check activity for null, which skips UI work
        // after this point.
        if (null != activity) {
            // Caches are cleared before the tasks are cancelled and the views released.
            AppUtils.clearCaches();
            if (null != addTask) {
                addTask.cancel(true);
                addTask = null;
            }
            if (null != loadTask) {
                loadTask.cancel(true);
                loadTask = null;
            }
            if (null != dialog) {
                dialog.dismiss();
                dialog = null;
            }
            if (null != removeTask) {
                removeTask.cancel(true);
                removeTask = null;
            }
            // View and adapter references are dropped so the fragment holds nothing from the
            // destroyed view hierarchy.
            emptyTextView = null;
            addButton = null;
            adapter = null;
            removeButton = null;
            listView = null;
            callLogsLayout = null;
            messageLogsLayout = null;
            contactLayout = null;
            manuallyLayout = null;
            wordSeriesLayout = null;
            fragmentView = null;
            activity = null;
            super.onDestroy();
        }
    }

    /**
     * Serves the three floating buttons and the six rows of the options dialog. Dialog rows
     * dismiss the chooser first; button cases close the floating menu first.
     */
    private View.OnClickListener dialogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Every click through this listener first sets unknownOnly and forWhitelist to false.
            // Only the unknown row turns unknownOnly back on.
            BlockerConfig.getInstance().setUnknownOnly(false);
            BlockerConfig.getInstance().setForWhitelist(false);
            switch (v.getId()) {
                case R.id.call_logs_layout:
                    dialog.dismiss();
                    // pendingAddSource must be set before onAddSourceSelected, since
                    // launchAddActivity reads it.
                    pendingAddSource = 1;
                    onAddSourceSelected();
                    break;
                case R.id.contact_layout:
                    dialog.dismiss();
                    pendingAddSource = 3;
                    onAddSourceSelected();
                    break;
                // The unknown row skips the pending-source path and opens its tab directly with
                // code 102.
                case R.id.unknown_layout:
                    BlockerConfig.getInstance().setUnknownOnly(true);
                    BlockerConfig.getInstance().setForWhitelist(false);
                    dialog.dismiss();
                    AnalyticsTracker.getInstance().trackEvent(activity, "Number added from Unknown");
                    Intent intent = new Intent(activity, WordSeriesActivity.class);
                    intent.putExtra("add_number_unknown_tab", true);
                    startActivityForResult(intent, 102);
                    break;
                case R.id.message_logs_layout:
                    dialog.dismiss();
                    pendingAddSource = 2;
                    onAddSourceSelected();
                    break;
                case R.id.manually_layout:
                    dialog.dismiss();
                    // The manual dialog takes the dialog slot once the chooser has been dismissed.
                    showManualAddDialog(getString(R.string.manually), getString(R.string.add_number),
                            getString(R.string.ok),
                            getString(R.string.cancel), false);
                    break;
                case R.id.word_series_layout:
                    dialog.dismiss();
                    Intent intent1 = new Intent(activity, WordSeriesActivity.class);
                    intent1.putExtra("add_number_series_word_tab", true);
                    // Code 506 is logged as a Series/Word addition in onActivityResult.
                    startActivityForResult(intent1, 506);
                    break;
                case R.id.add_button:
                    AppUtils.closeFabMenu(floatingMenu);
                    showOptionsDialog(getString(R.string.add_contacts_from), null,
                            getString(R.string.ok),
                            getString(R.string.cancel), false);
                    break;
                case R.id.remove_button:
                    AppUtils.closeFabMenu(floatingMenu);
                    // Remove-all is flagged before either the confirm dialog or the task, since
                    // RemoveTask reads the flag.
                    removeAll = true;
                    if (PrefStore.isConfirmDialog(activity)) {
                        showConfirmDialog(getString(R.string.confirmation), getString(R.string.delete_all_block_number),
                                getString(R.string.ok),
                                getString(R.string.cancel), false);
                    } else {
                        startRemoveTask();
                    }
                    break;
                case R.id.black_list_sort_button:
                    AppUtils.closeFabMenu(floatingMenu);
                    // The first press sets the flag to true, which selects blockRuleNumberAsc and shows
                    // the sort_z_a label. The next press selects blockRuleNumberDesc.
                    sortDescending = !sortDescending;
                    if (sortDescending) {
                        sortList(AppUtils.blockRuleNumberAsc);
                        sortButton.setLabelText(getString(R.string.sort_z_a));
                    } else {
                        sortList(AppUtils.blockRuleNumberDesc);
                        sortButton.setLabelText(getString(R.string.sort_a_z));
                    }
                    scrollToTop();
                    break;

            }
        }
    };

    /**
     * Writes a batch of new entries. The list is stored in one call, and any exception makes the
     * result false.
     */
    public class AddTask extends AsyncTask<Void, Void, Boolean> {

        private ArrayList<BlockRule> entries;

        public AddTask(ArrayList<BlockRule> entries) {
            this.entries = entries;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shows a progress indicator and logs the addition before the background write starts.
            AppUtils.showProgress(activity, getString(R.string.loading));
            AnalyticsTracker.getInstance().trackEvent(activity, "Blacklist number added");
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                CallRecordStore.addBlockEntriesList(activity, entries);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Whatever the result, once the activity is still attached it hides progress, starts
            // the mapping task and reloads, so the list shows what the store holds.
            if (null != activity) {
                super.onPostExecute(result);
                AppUtils.hideProgress();
                CallBlockManager.getInstance().startMappingTaskOfType(activity,
                        CallBlockManager.TaskType.TASK_BLOCKLIST.getValue());
                BlockerConfig.getInstance().setAutoBlock(true);
                startLoadTask();
            }
        }
    }

    /**
     * Rebuilds blockList from the store and the saved series and word strings, then hands it to
     * updateListView on the UI thread.
     */
    public class LoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // No progress indicator while the first-user flag is set, which is when onActivityCreated has just
            // shown the first-add dialog.
            if (!PrefStore.isFirstUser(activity)) {
                AppUtils.showProgress(activity, getString(R.string.loading));
            }
            if (!PrefStore.isServiceStatus(activity)) {
                AppUtils.showToast(activity, getString(R.string.service_off));
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            BlockRule seriesRule = null, wordRule = null;
            try {
                // Example: stored entries A, B, C are reversed to C, B, A; with a series and a
                // word the list becomes series, word, C, B, A; with only a word, word, C, B, A.
                // updateListView then re-sorts.
                blockList = CallRecordStore.getBlockEntries(activity);
                seriesAdded = false;
                wordAdded = false;
                if (null != blockList) {
                    Collections.reverse(blockList);
                }
                String series = PrefStore.getSeriesString(activity);
                String word = PrefStore.getWordString(activity);
                // A series row is built only when a series string is saved.
                if (!TextUtils.isEmpty(series)) {
                    AppUtils.splitCommaList(series);
                    seriesRule = new BlockRule();
                    seriesRule.setPattern(series);
                    String seriesDate = PrefStore.getSeriesDate(activity);
                    if (!TextUtils.isEmpty(seriesDate)) {
                        // Stored date and time are joined by this delimiter
                        String delimiter = "#####";
                        // split takes a regular expression, but the delimiter has no special
                        // characters, so it splits on the literal text. Example: date#####time
                        // gives two parts; a value without the delimiter gives one part and falls
                        // back to now.
                        String[] dateParts = seriesDate.split(delimiter);
                        if (null != dateParts && dateParts.length == 2) {
                            seriesRule.setLabel(dateParts[0]);
                            seriesRule.setNote(dateParts[1]);
                        } else {
                            seriesRule.setLabel(AppUtils.formatDateToday());
                            seriesRule.setNote(AppUtils.formatTimeNow());
                        }
                    } else {
                        seriesRule.setLabel(AppUtils.formatDateToday());
                        seriesRule.setNote(AppUtils.formatTimeNow());
                    }

                    seriesRule.setRegion(series);
                    seriesRule.setType("series");
                    // The unread block count for this reason is stored as a string, for example 3
                    // becomes 3, in the sound field.
                    int count = CallRecordStore.countUnreadByReason(activity, "series");
                    seriesRule.setSound(String.valueOf(count));
                    String syncDateTime = CallRecordStore.getLastBlockDatetimeByReason(activity, "series");
                    // mode holds the last block time for series, or the row's own date and time
                    // joined by a space when none is recorded.
                    if (!TextUtils.isEmpty(syncDateTime)) {
                        seriesRule.setMode(syncDateTime);
                    } else {
                        seriesRule.setMode(seriesRule.getLabel() + " " + seriesRule.getNote());
                    }
                }
                // Built the same way as the series row, with pattern and region both set to the
                // saved word string.
                if (!TextUtils.isEmpty(word)) {
                    if (null == blockList) {
                        blockList = new ArrayList<>();
                    }
                    AppUtils.splitCommaList(word);
                    wordRule = new BlockRule();
                    String wordDate = PrefStore.getWordDate(activity);
                    if (!TextUtils.isEmpty(wordDate)) {
                        String delimiter = "#####";
                        String[] dateParts = wordDate.split(delimiter);
                        if (null != dateParts && dateParts.length == 2) {
                            wordRule.setLabel(dateParts[0]);
                            wordRule.setNote(dateParts[1]);
                        } else {
                            wordRule.setLabel(AppUtils.formatDateToday());
                            wordRule.setNote(AppUtils.formatTimeNow());
                        }
                    } else {
                        wordRule.setLabel(AppUtils.formatDateToday());
                        wordRule.setNote(AppUtils.formatTimeNow());
                    }
                    wordRule.setPattern(word);
                    wordRule.setRegion(word);
                    wordRule.setType("word");
                    int count = CallRecordStore.countUnreadByReason(activity, "word");
                    wordRule.setSound(String.valueOf(count));
                    String syncDateTime = CallRecordStore.getLastBlockDatetimeByReason(activity, "word");
                    if (!TextUtils.isEmpty(syncDateTime)) {
                        wordRule.setMode(syncDateTime);
                    } else {
                        wordRule.setMode(wordRule.getLabel() + " " + wordRule.getNote());
                    }
                }
                // Guarantees a non-null list for updateListView even when the store returned none
                // and no series or word is saved.
                if (null == blockList) {
                    blockList = new ArrayList<>();
                }
                // Series and word rules are shown at the top of the list
                if (!seriesAdded && null != seriesRule) {
                    seriesAdded = true;
                    blockList.add(0, seriesRule);
                }
                if (!wordAdded && null != wordRule) {
                    wordAdded = true;
                    // The word row goes second when a series row is already first, otherwise
                    // first.
                    if (null != seriesRule) {
                        blockList.add(1, wordRule);
                    } else {
                        blockList.add(0, wordRule);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // The result is not checked; when still attached, the list is redrawn from whatever
            // blockList holds.
            if (null != activity) {
                super.onPostExecute(result);
                AppUtils.hideProgress();
                updateListView();
            }
        }
    }

    /**
     * Removes either one row or the whole list from the store, depending on removeAll.
     */
    public class RemoveTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgress(activity, getString(R.string.loading));
            if (removeAll) {
                AnalyticsTracker.getInstance().trackEvent(activity, "Blacklist all number removed");
            } else {
                AnalyticsTracker.getInstance().trackEvent(activity, "Blacklist number removed");
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (!removeAll) {
                    // Single removal looks up the row through the adapter at selectedPosition, as
                    // set by onRemove.
                    BlockRule entry = adapter.itemAt(selectedPosition);
                    CallRecordStore.removeBlockEntry(activity, entry);
                } else if (removeAll) {
                    removeAll = false;
                    if (null != blockList) {
                        // Remove-all passes every list row to the store and then clears the saved
                        // series and word strings and their dates, so the next load builds no
                        // series or word rows.
                        CallRecordStore.removeBlockEntriesList(activity, blockList);
                        PrefStore.setSeriesString(activity, null);
                        PrefStore.setWordString(activity, null);
                        PrefStore.setSeriesDate(activity, null);
                        PrefStore.setWordDate(activity, null);
                        AppUtils.clearCaches();
                    }
                }
                // The flag is cleared on both paths so a later single removal does not inherit it.
                removeAll = false;
            } catch (Exception e) {
                // A failure returns false without logging; onPostExecute then hides progress and
                // starts mapping but skips the reload.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (null != activity) {
                super.onPostExecute(result);
                AppUtils.hideProgress();
                CallBlockageServicePro.getCallBlockManager().startMappingTaskOfType(activity,
                        CallBlockManager.TaskType.TASK_BLOCKLIST.getValue());
                if (result) {
                    BlockerConfig.getInstance().setAutoBlock(true);
                    startLoadTask();
                }
            }
        }
    }

    /**
     * Writes one number's blocking status: enable true stores the call status from
     * isBlockEnabled(), false stores the SMS status from isSilent(), both keyed by getCaller().
     */
    public class UpdateStatusTask extends AsyncTask<Void, Void, Boolean> {

        BlockRule entry;
        boolean enable;

        public UpdateStatusTask(BlockRule entry, boolean enable) {
            this.entry = entry;
            this.enable = enable;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (enable) {
                    CallRecordStore.setCallBlockStatus(activity, entry.getCaller(), entry.isBlockEnabled());
                } else {
                    CallRecordStore.setSmsBlockStatus(activity, entry.getCaller(), entry.isSilent());
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // When still attached, the mapping task starts whatever the result; the list is not
            // reloaded, since the caller has already redrawn the row.
            if (null != activity) {
                super.onPostExecute(result);
                CallBlockManager.getInstance().startMappingTaskOfType(activity,
                        CallBlockManager.TaskType.TASK_BLOCKLIST.getValue());
            }
        }
    }

}
