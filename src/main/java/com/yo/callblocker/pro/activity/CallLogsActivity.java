/*
 * Lists the phone's recent callers, one row per number, and lets the user tick rows to add them to
 * the block list or, when the whitelist flag is set, to the whitelist. onActivityCreated looks up
 * the views and reads the two BlockerConfig flags. loadLogs then reuses the list cached in
 * BlockerConfig or runs LoadTask, which reads the system call log off the main thread. Typing in
 * the search box is debounced through searchHandler into FilterTask, which shows copies of the
 * matching rows; copyTicksBack merges ticks made on those copies back into callLogs before any new
 * filter, clear or save. saveSelectedNumbers runs SaveTask on the ticked rows, and a row's remove
 * action runs DeleteBlocklistTask and then asks the host to reload. onDestroy cancels the tasks
 * and sets context to null, which every task's onPostExecute checks.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CallLog;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.yo.callblocker.pro.AdsProvider;
import com.yo.callblocker.pro.CallBlockageServicePro;
import com.yo.callblocker.pro.CallBlockerProApplication;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.NumberAdapter;
import com.yo.callblocker.pro.ContactSelectionListener;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.config.AppConstants;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.model.Query;
import com.yo.callblocker.pro.model.SmsRecord;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * The hosting activity must implement ContactSelectionListener; onAttach enforces this, and tab
 * counts, tab refreshes and reloads are all sent through it.
 */
public class CallLogsActivity extends Fragment {

    private ListView listView;
    private RelativeLayout selectAllView;
    private RelativeLayout backView;
    /**
     * True when only callers without a cached contact name should be listed; queryCallLog uses it
     * to drop named callers.
     */
    private boolean skipKnownContacts;
    /**
     * Chooses where SaveTask writes ticked rows (whitelist when true, block list otherwise) and
     * whether the adapter shows a remove control.
     */
    private boolean forWhitelist;
    private TextView emptyView;
    private EditText searchBox;
    private ImageView searchIcon;
    private FloatingActionButton addButton;
    private FloatingActionButton setButton;
    private View searchContainer;
    private CallBlockManager blockingManager;
    private Context context;
    private Animation showAnimation;
    private Animation hideAnimation;
    private FloatingActionMenu floatingMenu;
    /**
     * Set and then cleared within the same scroll-state callback, so it holds no state between
     * calls.
     */
    private boolean scrollingUp;
    /**
     * First visible row seen at the previous scroll-state change; the next change compares against
     * it to tell the scroll direction.
     */
    private int lastFirstVisible;
    private ContactSelectionListener selectionCallback;
    private RelativeLayout titleBar;
    private RelativeLayout rootLayout;
    private View contentView;
    private ActionBrodcastListener actionReceiver;
    private String searchText;
    private NumberAdapter adapter;
    private SaveTask saveTask;
    private LoadTask loadTask;
    private DeleteBlocklistTask deleteTask;
    private FilterTask filterTask;
    /**
     * Row last tapped in the list, taken from the adapter at the tapped position.
     */
    private Query currentEntry;
    /**
     * Number of ticked rows reported to the host's call-log tab; the item click listener keeps it
     * from going below zero.
     */
    private int selectedCount;
    /**
     * Select-all toggle state; it decides both the adapter's bulk selection and the icon shown by
     * updateSelectIcon.
     */
    private boolean allSelected;
    private ImageView selectIcon;
    private Dialog confirmDialog;
    /**
     * Row whose remove action was last triggered; DeleteBlocklistTask removes this number.
     */
    private Query pendingEntry;
    
    /**
     * Full list of callers, one entry per normalised number; sorting, select-all counts and saving
     * all work on this list.
     */
    private ArrayList<Query> callLogs;
    /**
     * List currently shown. It is the same object as callLogs when no filter is active, and a list
     * of copies after a filter runs.
     */
    private ArrayList<Query> displayList;
    /**
     * Numbers already added during the current queryCallLog pass, used only to skip repeats of a
     * number.
     */
    private HashMap<String, String> seenNumbers = new HashMap<>();

    /**
     * Stores the given position in the fragment arguments under the key "position".
     */
    public static CallLogsActivity newInstance(int position) {
        CallLogsActivity fragment = new CallLogsActivity();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no parent container there is nothing to attach the layout to, so no view is
        // inflated.
        if (container == null) {
            return null;
        }
        // Needed for onCreateOptionsMenu to be called, which adds the sort menu.
        setHasOptionsMenu(true);
        contentView = inflater.inflate(R.layout.calls_log_layout, container, false);
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Leaving the screen reports a cancel by default; only a successful SaveTask changes the
        // result to RESULT_OK.
        getActivity().setResult(Activity.RESULT_CANCELED);
        // Must run before applyTheme, which colours searchContainer, floatingMenu, addButton and
        // setButton, all of which initViews looks up.
        initViews();
        // Both flags must be read before loadLogs. queryCallLog uses skipKnownContacts, and
        // refreshAdapter uses forWhitelist.
        skipKnownContacts = BlockerConfig.getInstance().isUnknownOnly();
        forWhitelist = BlockerConfig.getInstance().isForWhitelist();
        setupAds();
        applyTheme();
        loadLogs();
    }


    /**
     * Reuses the call-log list cached in BlockerConfig when one exists, so reopening the screen
     * does not query the call log again.
     */
    private void loadLogs() {
        if (BlockerConfig.getInstance().getCallLogItems() != null) {
            callLogs = BlockerConfig.getInstance().getCallLogItems();
            // Aliasing displayList to callLogs marks "no filter active"; copyTicksBack tests this
            // by identity.
            displayList = callLogs;
            refreshAdapter();
            updateSelectIcon();
        } else {
            // Only a fresh load sets the auto-block flag before LoadTask starts.
            BlockerConfig.getInstance().setAutoBlock(true);
            startLoadTask();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        try {
            // The cast fails for a host that does not implement the interface, and the exception
            // is rethrown with a message naming the activity.
            selectionCallback = (ContactSelectionListener) context;

        } catch (ClassCastException exception) {
            throw new ClassCastException(activity.toString() + " must implement ISelectedContact");
        }
    }

    /**
     * Shows a cancel icon while everything is selected and the select-all icon otherwise.
     */
    private void updateSelectIcon() {
        if (allSelected) {
            selectIcon.setImageResource(R.drawable.ic_action_cancel);
        } else {
            selectIcon.setImageResource(R.drawable.ic_restore_blacklist_settings);
        }
    }


    /**
     * Only the back view finishes the activity; every other view id is ignored.
     */
    public void viewClickHandler(View view) {
        switch (view.getId()) {
            case R.id.back_view:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    /**
     * Loads a banner into the bottom ad container; ActionBrodcastListener calls this again when
     * the REMOVE_ADS_PURCHASED action arrives.
     */
    private void setupAds() {
        RelativeLayout adsLayout = (RelativeLayout) getActivity().findViewById(R.id.call_log_bottom_ads_view);
        AppUtils.loadBannerAd(getActivity(), adsLayout, AdsProvider.getBanner1(context));
    }


    /**
     * Root and title bar are looked up lazily from contentView, so repeat calls from the theme
     * broadcast reuse them. Every coloured element gets the same action-bar colour, while the root
     * gets the screen background colour.
     */
    private void applyTheme() {
        if (rootLayout == null) {
            rootLayout = (RelativeLayout) contentView.findViewById(R.id.rootview);
        }
        if (titleBar == null) {
            titleBar = (RelativeLayout) contentView.findViewById(R.id.title_bar_view);
        }
        titleBar.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
        rootLayout.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(context, -1));
        searchContainer.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
        floatingMenu.setMenuButtonColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        floatingMenu.setMenuButtonColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
        floatingMenu.setMenuButtonColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
        addButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        addButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
        addButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
        setButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        setButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
        setButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
    }

    /**
     * Views are found through the activity rather than contentView, so the fragment's layout must
     * already be part of the activity's view hierarchy, which holds by onActivityCreated.
     */
    private void initViews() {
        blockingManager = CallBlockManager.getInstance();
        actionReceiver = new ActionBrodcastListener();
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("yoblocker.intent.action.UPDATE_BACKGROUND_THEME");
        actionFilter.addAction("yoblocker.intent.action.REMOVE_ADS_PURCHASED");
        // Stays registered until onDestroy() unregisters it. The two actions reapply the theme and reload
        // the banner.
        getActivity().registerReceiver(actionReceiver, actionFilter);

        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_to_down);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_from_down);
        floatingMenu = (FloatingActionMenu) getActivity().findViewById(R.id.call_logs_floatingmenu);
        selectAllView = (RelativeLayout) getActivity().findViewById(R.id.call_log_selectall_view);
        listView = (ListView) getActivity().findViewById(R.id.call_log_list_view);
        listView.setFooterDividersEnabled(false);
        searchContainer = getActivity().findViewById(R.id.call_log_search_view_parent);
        selectIcon = (ImageView) getActivity().findViewById(R.id.call_log_select_button_imageview);
        listView.setOnItemClickListener(itemClickListener);
        emptyView = (TextView) getActivity().findViewById(R.id.call_log_no_vendorfound_textview);
        searchBox = (EditText) getActivity().findViewById(R.id.call_log_search_box);
        searchIcon = (ImageView) getActivity().findViewById(R.id.call_log_search_button_imageview);
        addButton = (FloatingActionButton) getActivity().findViewById(R.id.call_log_add_button);
        backView = (RelativeLayout) getActivity().findViewById(R.id.back_view);
        setButton = (FloatingActionButton) getActivity().findViewById(R.id.call_log_set_button);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add button does not save anything; it only asks the host to refresh its
                // tabs.
                selectionCallback.refreshTabs();
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishes without saving, so the result stays RESULT_CANCELED as set in
                // onActivityCreated.
                getActivity().finish();
            }
        });

        searchBox.addTextChangedListener(searchWatcher);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A blank or whitespace-only box does nothing here. The filter reads searchText,
                // which the text watcher has already set from the same box.
                if (!TextUtils.isEmpty(searchBox.getText().toString().trim()))
                    startFilterTask();
            }
        });
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips even when there is no adapter yet, but the icon and counts change
                // only once an adapter exists.
                allSelected = !allSelected;
                if (adapter != null) {
                    adapter.setAllSelected(allSelected);
                    updateSelectIcon();
                    if (allSelected) {
                        if (callLogs != null && callLogs.size() > 0) {
                            // Counts rows in the full callLogs list, not only the filtered rows on
                            // screen; updateSelectedCount then removes rows already blocked, so 10
                            // rows with 3 active report 7.
                            selectedCount = callLogs.size();
                            updateSelectedCount(selectedCount);
                        } else {
                            selectedCount = 0;
                            updateSelectedCount(selectedCount);
                        }
                    } else {
                        selectedCount = 0;
                        updateSelectedCount(selectedCount);
                    }
                }

            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs at each scroll-state change rather than per frame. Moving further down the
                // list shows the menu button, moving back toward the top hides it, and an
                // unchanged first row leaves it as it is.
                final int currentFirstVisible = listView.getFirstVisiblePosition();
                if (currentFirstVisible > lastFirstVisible) {
                    scrollingUp = false;
                    floatingMenu.setMenuButtonShowAnimation(showAnimation);
                    floatingMenu.showMenuButton(true);
                } else if (currentFirstVisible < lastFirstVisible) {
                    scrollingUp = true;

                    if (scrollingUp) {
                        scrollingUp = false;
                        floatingMenu.setMenuButtonHideAnimation(hideAnimation);
                        floatingMenu.hideMenuButton(true);
                    }
                }
                lastFirstVisible = currentFirstVisible;
            }
        });

        // Keeps the soft keyboard from opening just because the search box is on screen.
        AppUtils.hideKeyboard(context,searchBox);
    }


    /**
     * Merges ticks from a filtered view first, so rows ticked while searching are saved. The whole
     * list goes to SaveTask, which picks out the ticked rows itself. Nothing happens before the
     * adapter exists or when the list is empty.
     */
    public void saveSelectedNumbers() {
        if (adapter != null) {
            copyTicksBack();
            ArrayList<Query> numberList = callLogs;
            if (numberList != null && numberList.size() > 0) {
                startSaveTask(numberList);
            }
        }
    }

    /**
     * Matches the lowercased number and name joined together against the lowercased searchText.
     * For example, number 5551234 with name Unknown gives "5551234unknown", which the query "UNK"
     * matches. Returns null for a null or empty source and an empty list when nothing matches;
     * showFilteredList shows the empty view in both cases.
     */
    private ArrayList<Query> filterLogs(ArrayList<Query> callLogs, String searchStr) {
        ArrayList<Query> filteredLogs = null;
        if (callLogs != null && callLogs.size() > 0) {
            filteredLogs = new ArrayList<>();
            int length = callLogs.size();

            for (int i = 0; i < length; i++) {
                String sourceStr = callLogs.get(i).getKeyword() + callLogs.get(i).getSortField();
                if (!TextUtils.isEmpty(sourceStr)) {
                    sourceStr = sourceStr.toLowerCase();
                }
                if (!TextUtils.isEmpty(sourceStr) && sourceStr.contains(searchText.toLowerCase())) {
                    // Results are new objects carrying number, name, filter value, active flag and
                    // selection flag. copyTicksBack carries rows ticked on these copies back to
                    // callLogs.
                    Query logRecord = new Query();
                    logRecord.setKeyword(callLogs.get(i).getKeyword());
                    logRecord.setSortField(callLogs.get(i).getSortField());
                    logRecord.setFilterValue(callLogs.get(i).getFilterValue());
                    logRecord.setActive(callLogs.get(i).isActive());
                    logRecord.setDescending(callLogs.get(i).isDescending());
                    filteredLogs.add(logRecord);
                }
            }
        }
        return filteredLogs;
    }

    /**
     * Copies the selection flag of each filtered copy back to the callLogs row of its number, then
     * makes callLogs the list again. It runs before a new filter, when the search is cleared and
     * before a save.
     */
    private void copyTicksBack() {
        // When displayList is callLogs itself, ticks were made on the real rows and nothing needs
        // copying. Matching is by number, and callLogs built by queryCallLog holds each number
        // once.
        if (displayList != null && displayList != callLogs && callLogs != null) {
            for (Query copy : displayList) {
                for (Query log : callLogs) {
                    if (log.getKeyword().equals(copy.getKeyword())) {
                        log.setDescending(copy.isDescending());
                    }
                }
            }
        }
        // After this, the shown list and the full list are the same object again until the next
        // filter.
        displayList = callLogs;
    }

    /**
     * Any earlier task of the same kind is cancelled first. A cancelled AsyncTask skips
     * onPostExecute, so only the newest run updates state. The same pattern applies to the load,
     * filter and delete tasks.
     */
    private void startSaveTask(ArrayList<Query> callLogs) {
        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }
        saveTask = new SaveTask(callLogs);
        saveTask.execute();
    }

    private void startLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        loadTask = new LoadTask();
        loadTask.execute();
    }

    private void startFilterTask() {
        // Ticks on the current filtered copies must reach callLogs before FilterTask replaces
        // displayList with new copies, or they would be lost.
        copyTicksBack();
        if (filterTask != null) {
            filterTask.cancel(true);
            filterTask = null;
        }
        filterTask = new FilterTask();
        filterTask.execute();
    }

    /**
     * Binds displayList to the list when it has rows; a null or empty filter result shows the
     * empty text instead.
     */
    private void showFilteredList() {
        if (displayList != null && displayList.size() > 0) {
            if (adapter == null) {
                adapter = new NumberAdapter(context);
            }
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setItems(displayList);
            listView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }


    /**
     * Reads the system call log newest first and returns one entry per distinct normalised number.
     * The list is null only if the query fails before it is created, and empty when the log has no
     * usable rows. A row that throws is logged and skipped. seenNumbers is reset first: loads run
     * one after another, so a load cancelled by a reload has finished filling it by then.
     */
    private ArrayList<Query> queryCallLog() {
        ArrayList<Query> logs = null;
        Query dataBean;
        String name, phoneNumber;
        Cursor cursor = null;
        try {
            seenNumbers.clear();
            // A null projection returns every column. DATE DESC puts the newest call first, so the
            // entry kept for each number carries its most recent call date.
            cursor = getActivity().getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    null, null, null, CallLog.Calls.DATE + " DESC");

            int numberColumn = cursor.getColumnIndex(CallLog.Calls.NUMBER);
            int nameColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_NAME);
            int dateColumn = cursor.getColumnIndex(CallLog.Calls.DATE);
            logs = new ArrayList<>();
            // Walks exactly getCount rows with moveToNext. A row that throws is still advanced
            // past, because moveToNext sits outside the inner try.
            int count = cursor.getCount();
            cursor.moveToFirst();
            for (int i = 0; i < count; i++) {
                try {
                    phoneNumber = cursor.getString(numberColumn);
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        // Normalising before the seenNumbers check lets two spellings of the same
                        // number collapse into one row when they normalise to the same string.
                        phoneNumber = AppUtils.normalizePhoneNumber(phoneNumber);
                        name = cursor.getString(nameColumn);
                        String date = cursor.getString(dateColumn);
                        if (TextUtils.isEmpty(name)) {
                            // Rows without a cached contact name get the app's unknown text. The
                            // unknown-only filter below compares against that text, so after this
                            // step name is never empty.
                            name = CallBlockerProApplication.getUnknownText();
                        }
                        dataBean = new Query();
                        dataBean.setKeyword(phoneNumber);
                        dataBean.setSortField(name);
                        // Holds the call time as the string form of CallLog's DATE column, which
                        // is milliseconds since the epoch.
                        dataBean.setFilterValue(date);
                        // If the block-list lookup throws, entry stays null and the store check
                        // decides whether the row is active.
                        dataBean.setNullText("is null");
                        BlockRule entry = null;
                        try {
                            entry = blockingManager.getBlockItem(context, phoneNumber);
                        } catch (Exception ex) {
                            dataBean.setActive(CallRecordStore.blockEntryExists(context, phoneNumber, name));
                        }
                        // A row is active (already listed) when the block manager returns a rule,
                        // or when the fallback store check in the catch above set it.
                        dataBean.setActive(entry != null || dataBean.isActive());
                        // Each number is listed only once; with the option on, only unknown callers are listed
                        if (skipKnownContacts && !TextUtils.isEmpty(name)) {
                            // With the option on, a named caller is dropped without being marked
                            // seen. For example, calls from A (unknown), B (named) and A again
                            // produce one row, for A.
                            if (name.equals(CallBlockerProApplication.getUnknownText()) && !seenNumbers.containsKey(phoneNumber)) {
                                seenNumbers.put(phoneNumber, phoneNumber);
                                logs.add(dataBean);
                            }
                        } else if (!seenNumbers.containsKey(phoneNumber)) {
                            seenNumbers.put(phoneNumber, phoneNumber);
                            logs.add(dataBean);
                        }

                    }
                } catch (Exception ex) {
                    LogHelper.debug("Call log ERR->" + ex.getMessage());
                }
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            LogHelper.debug("Call log ERR->" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null only when the query or column lookup failed before the list was created; otherwise
        // the list holds whatever rows succeeded.
        return logs;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Uses the shared sort menu and forces its date option visible.
        inflater.inflate(R.menu.sort_menu, menu);
        MenuItem sortDate = menu.findItem(R.id.sort_date);
        sortDate.setVisible(true);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
            case R.id.sort_date:
                applySort(item, AppUtils.queryDateDesc);
                break;
            case R.id.sort_unknown:
                applySort(item, AppUtils.queryNameAsc);
                // Collections.sort is stable, so sorting by name and then by the default key order
                // leaves rows with equal keys in name order.
                applySort(item, AppUtils.queryDefaultKeyOrder);
                break;
            case R.id.sort_a_z:
                applySort(item, AppUtils.queryNameAsc);
                break;
            case R.id.sort_z_a:
                applySort(item, AppUtils.queryNameDesc);
                break;
            default:
                retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    /**
     * Sorts callLogs in place. After refreshAdapter the adapter holds that same list, so notifying
     * it redraws the rows in the new order. An empty or null list is left alone.
     */
    private void applySort(MenuItem item, Comparator<Query> comparator) {
        if (callLogs != null && callLogs.size() > 0) {
            Collections.sort(callLogs, comparator);
            adapter.notifyDataSetChanged();
            scrollToTop();
        }
    }


    /**
     * Jumps to the first row so the start of a freshly sorted list is visible.
     */
    private void scrollToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }


    /**
     * Reports the count against the call-logs tab's id so the host updates the right tab.
     */
    private void notifyTabCount(int counter) {
        selectionCallback.onCountChanged(AppConstants.TabType.TAB_CALL_LOGS.getValue(), counter);
    }

    /**
     * Reports zero first, then the count minus rows that are already active. selectedCount is
     * rewritten only when at least one active row is found. A zero count skips the loop and
     * reports zero.
     */
    private void updateSelectedCount(int counter) {
        notifyTabCount(0);
        if (counter != 0) {
            if (callLogs != null && callLogs.size() > 0) {
                int length = callLogs.size();
                for (int i = 0; i < length; i++) {
                    // Numbers already in the block list are not counted as selected
                    if (callLogs.get(i).isActive()) {
                        counter--;
                        selectedCount = counter;
                    }
                }
            }
        }
        notifyTabCount(counter);
    }

    /**
     * The adapter is created once, with its remove listener and remove-control setting; later
     * calls only rebind it to callLogs. This always shows the full list, even if a filter was
     * active.
     */
    private void refreshAdapter() {
        if (callLogs != null && callLogs.size() > 0) {
            if (adapter == null) {
                adapter = new NumberAdapter(context);
                adapter.setNumberListener(new NumberAdapter.NumberListener() {
                    @Override
                    public void onRemove(int position, Query item) {
                        pendingEntry = item;

                        // A preference decides whether removal asks first or starts straight away;
                        // both paths end in startDeleteTask for pendingEntry.
                        if (PrefStore.isConfirmDialog(context)) {
                            showConfirmDialog(getString(R.string.confirmation), getString(R.string.delete_inblocklist_number), getString(R.string.ok), getString(R.string.cancel), false);
                        } else {
                            BlockerConfig.getInstance().setAutoBlock(true);
                            startDeleteTask();
                        }
                    }
                });
                adapter.setShowRemove(forWhitelist);
            }
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setItems(callLogs);
            listView.setAdapter(adapter);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

        }

    }

    public void setAddCount(int count) {


    }

    /**
     * Builds a themed dialog with the number area hidden. Any dialog still open is dismissed
     * first, so at most one exists. showOkOnly hides the cancel button, and touches outside the
     * dialog do not close it.
     */
    private void showConfirmDialog(String headingStr, String mesaageStr, String okStr, String cancelStr, boolean showOkOnly) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.delete_custom_dialog_view, null);
        RelativeLayout titleBarView = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);
        View contentView = dialogView.findViewById(R.id.contents_view);
        contentView.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(context, -1));
        Button okButton = (Button) dialogView.findViewById(R.id.ok_button);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
        okButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(context, -1));
        okButton.setTextAppearance(context, ThemeProvider.getInstance().getButtonTextStyle(context, -1));
        cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(context, -1));
        cancelButton.setTextAppearance(context, ThemeProvider.getInstance().getButtonTextStyle(context, -1));
        TextView headTextView = (TextView) dialogView.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.message_textview);
        RelativeLayout number_layout = (RelativeLayout) dialogView.findViewById(R.id.number_layout);
        number_layout.setVisibility(View.GONE);
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
        confirmDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        confirmDialog.setContentView(dialogView);
        confirmDialog.setCanceledOnTouchOutside(false);
        headTextView.setText(headingStr);
        messageTextView.setText(mesaageStr);
        if (showOkOnly) {
            okButton.setText(okStr);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(okStr);
            cancelButton.setText(cancelStr);
        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before deletion starts; the task then shows its own progress.
                confirmDialog.dismiss();
                BlockerConfig.getInstance().setAutoBlock(true);
                startDeleteTask();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show();
    }

    private void startDeleteTask() {
        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }
        deleteTask = new DeleteBlocklistTask();
        deleteTask.execute();
    }


    /**
     * Removes pendingEntry's number from the block store behind a progress indicator that
     * onPostExecute hides.
     */
    public class DeleteBlocklistTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgress(context, getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Tries removal first. Only when that returns false is removeBlockNumbersContaining called
                // with the same number. Any exception makes the result false, and onPostExecute
                // then announces and reloads nothing.
                boolean isremoved = CallRecordStore.removeBlockNumber(context, pendingEntry.getKeyword());
                if (!isremoved) {
                    CallRecordStore.removeBlockNumbersContaining(context, pendingEntry.getKeyword());
                }

            } catch (Exception ex) {
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (context != null) {
                super.onPostExecute(result);
                AppUtils.hideProgress();
                if (!result) {
                    return;
                }
                // A successful removal restarts the block-list mapping task, sets the auto-block
                // flag and broadcasts the BLAOCK_LIST_UPDATED action, spelled as it stands.
                CallBlockageServicePro.getCallBlockManager().startMappingTaskOfType(context, CallBlockManager.TaskType.TASK_BLOCKLIST.getValue());
                BlockerConfig.getInstance().setAutoBlock(true);
                Intent intent = new Intent("yoblocker.intent.action.BLAOCK_LIST_UPDATED");
                context.sendBroadcast(intent);
                // Both lists are emptied in place but no reload starts here. Refilling is left to
                // reloadData.
                if (callLogs != null){
                    callLogs.clear();
                }
                if (seenNumbers != null){
                    seenNumbers.clear();
                }
                // The host decides how to refill the screen; reloadLogs is the public path that
                // clears and reloads this fragment's data.
                selectionCallback.reloadData();
            }
        }
    }

    /**
     * seenNumbers is cleared before loading, and queryCallLog clears it again when the load
     * starts, so no number listed before is skipped.
     */
    public void reloadLogs(){
        // Clears callLogs in place, so any other holder of the same list object sees it empty
        // until LoadTask assigns the new list.
        if (callLogs != null){
            callLogs.clear();
        }
        if (seenNumbers != null){
            seenNumbers.clear();
        }
        startLoadTask();
    }


    /**
     * Rows already active cannot be ticked. For other rows, isDescending serves as the tick flag:
     * ticking two rows gives a count of 2, and unticking one gives 1. During a search, the tapped
     * item is the filtered copy, and copyTicksBack carries its tick to callLogs.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent != null) {
                currentEntry = adapter.itemAt(position);
                if (!currentEntry.isActive()) {
                    if (currentEntry.isDescending()) {
                        if (selectedCount != 0) {
                            selectedCount -= 1;
                        }
                        currentEntry.setDescending(false);
                    } else {
                        selectedCount += 1;
                        currentEntry.setDescending(true);

                    }
                    adapter.notifyDataSetChanged();
                    notifyTabCount(selectedCount);
                }
            }

        }
    };


    /**
     * Registered in initViews without a handler, so onReceive runs on the main thread and may
     * touch views directly.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("yoblocker.intent.action.UPDATE_BACKGROUND_THEME")) {
                applyTheme();
            } else if (action.equals("yoblocker.intent.action.REMOVE_ADS_PURCHASED")) {
                setupAds();
            }
        }
    }


    /**
     * Queries the call log off the main thread and caches the result in BlockerConfig so loadLogs
     * can reuse it. Both callLogs and displayList point to the new list. A null result makes
     * refreshAdapter show the empty text.
     */
    public class LoadTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgress(context, getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                callLogs = queryCallLog();
                BlockerConfig.getInstance().setCallLogItems(callLogs);
                displayList = callLogs;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // context is set to null in onDestroy(), so a task that finishes afterwards does no UI work.
            if (context != null) {
                super.onPostExecute(result);
                AppUtils.hideProgress();
                refreshAdapter();
                updateSelectIcon();
            }
        }
    }


    /**
     * Receives the full callLogs list and saves only rows that are ticked and not already active.
     * When no row qualifies, the chosen store method still receives an empty list.
     */
    public class SaveTask extends AsyncTask<Void, Void, Boolean> {
        private ArrayList<Query> logs;

        public SaveTask(ArrayList<Query> logs) {
            this.logs = logs;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // forWhitelist selects the target. When true, SmsRecord entries go to
                // addWhiteEntriesList; otherwise BlockRule entries go to addBlockEntriesList.
                if (forWhitelist) {
                    ArrayList<SmsRecord> entryList = new ArrayList<>();
                    SmsRecord dataBean;
                    int length = logs.size();
                    for (int i = 0; i < length; i++) {
                        Query entry = logs.get(i);
                        if (entry.isDescending() && !entry.isActive()) {
                            dataBean = new SmsRecord();
                            // Each whitelist entry gets today's date, the current time, the
                            // caller's name and number, type "call", the ThemeProvider.randomColor
                            // value and the name's first letter in upper case, such as "A" for
                            // "anna".
                            dataBean.setDate(AppUtils.formatDateToday());
                            dataBean.setTime(AppUtils.formatTimeNow());
                            dataBean.setName(logs.get(i).getSortField());
                            dataBean.setSender(logs.get(i).getKeyword());
                            dataBean.setType("call");
                            dataBean.setWhitelistFlag("true");
                            dataBean.setSimSlot(ThemeProvider.getInstance().randomColor(context));
                            if (!TextUtils.isEmpty(dataBean.getName())) {
                                dataBean.setMessageId(dataBean.getName().substring(0, 1).toUpperCase());
                            } else {
                                dataBean.setMessageId(CallBlockerProApplication.getUnknownText().substring(0, 1).toUpperCase());
                            }
                            entryList.add(dataBean);
                        }
                    }
                    CallRecordStore.addWhiteEntriesList(context, entryList, false);
                } else {
                    ArrayList<BlockRule> entryList = new ArrayList<>();
                    BlockRule dataBean;
                    int length = logs.size();
                    for (int i = 0; i < length; i++) {
                        Query entry = logs.get(i);
                        if (entry.isDescending() && !entry.isActive()) {
                            dataBean = new BlockRule();
                            // Block entries take the same date, time, name, number and type;
                            // AppUtils.applyBlockingFlags then sets their remaining fields before
                            // they are stored.
                            dataBean.setLabel(AppUtils.formatDateToday());
                            dataBean.setNote(AppUtils.formatTimeNow());
                            dataBean.setPattern(logs.get(i).getSortField());
                            dataBean.setCaller(logs.get(i).getKeyword());
                            dataBean.setType("call");
                            dataBean.setPriority(ThemeProvider.getInstance().randomColor(context));
                            AppUtils.applyBlockingFlags(context, dataBean);
                            entryList.add(dataBean);
                        }
                    }
                    CallRecordStore.addBlockEntriesList(context, entryList);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (context != null) {
                super.onPostExecute(result);
                // Only a successful save sets RESULT_OK and finishes; a failed one leaves the screen
                // open and its result unchanged.
                if (result) {
                    getActivity().setResult(Activity.RESULT_OK);
                    getActivity().finish();
                }
            }
        }
    }


    /**
     * Reads searchText when it runs, so the filter uses the latest text typed before the debounce
     * fired.
     */
    public class FilterTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Replaces displayList with new copies; startFilterTask has already merged ticks
                // from the previous copies.
                displayList = filterLogs(callLogs, searchText);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (context != null) {
                super.onPostExecute(result);
                showFilteredList();
            }
        }
    }

    /**
     * Every change cancels the pending filter message and posts a new one 500 ms later. Typing
     * "55" and then "555" within that gap runs one filter, for "555".
     */
    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            searchText = s.toString().trim();
            if (TextUtils.isEmpty(searchText) || searchText.length() <= 0) {
                // Empty text restores the full list without running the filter, and drops a filter
                // still waiting for its delay.
                searchHandler.removeMessages(1);
                copyTicksBack();
                refreshAdapter();
            } else {
                searchHandler.removeMessages(1);
                searchHandler.sendEmptyMessageDelayed(1, 500);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Created with the thread's looper at construction, which is the main thread for this
     * fragment. Only message 1 is posted, and its content is not read.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops any duplicate message still queued so one delay produces one filter run.
            searchHandler.removeMessages(1);
            startFilterTask();
        }
    };

    /**
     * All clean-up runs only when context is still set, so a second call does nothing.
     */
    @Override
    public void onDestroy() {
        if (context != null) {
            blockingManager = null;
            if (seenNumbers != null) {
                seenNumbers.clear();
                seenNumbers = null;
            }
            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }
            if (searchHandler != null) {
                searchHandler.removeMessages(1);
                searchHandler = null;
            }
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            if (filterTask != null) {
                filterTask.cancel(true);
                filterTask = null;
            }
            if (actionReceiver != null) {
                // Unregisters through context, the same activity that initViews registered the
                // receiver with.
                context.unregisterReceiver(actionReceiver);
                actionReceiver = null;
            }
            if (saveTask != null) {
                saveTask.cancel(true);
                saveTask = null;
            }
            if (deleteTask != null) {
                deleteTask.cancel(true);
                deleteTask = null;
            }
            forWhitelist = false;
            backView = null;
            emptyView = null;
            addButton = null;
            setButton = null;
            listView = null;
            // Set last, because the tasks' onPostExecute checks it to skip UI work after
            // destruction.
            context = null;
            super.onDestroy();
        }
    }
}
