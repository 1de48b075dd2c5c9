/*
 * Lists the numbers that sent the device's text messages so the user can tick them and save them
 * as block or white entries, or remove an already blocked number from the block list. When
 * allItems is null, LoadMessagesTask reads the SMS provider into it and shares it through
 * BlockerConfig. loadNextPage then copies ten items at a time into displayedItems, adding a
 * contact name and an active flag taken from the block list, and showItems binds that list to the
 * adapter. Ticks live in each Query's descending flag, and the ticked count goes to the host
 * through ContactSelectionListener. A debounced search filters copies of the shown items on a
 * background task, SaveTask writes the ticked items, and DeleteBlocklistTask removes a blocked
 * number and asks the host to reload.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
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
import com.yo.callblocker.pro.ContactSelectionListener;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.MessageNumberAdapter;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.CallBlockManager;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.config.AppConstants.TabType;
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

/**
 * A support Fragment for the SMS logs tab. Its fields hold the views found in initViews and the
 * list state that the background tasks read and write from their own threads.
 */
public class MessageLogsActivity extends Fragment {

    private View contentView;
    private ListView listView;
    private FloatingActionButton addButton;
    private FloatingActionButton setButton;
    private TextView emptyView;
    private RelativeLayout selectAllView;
    private ImageView selectIconView;
    private EditText searchBox;
    private ImageView searchButton;
    /**
     * allItems holds every message read from the provider and is the list cached in BlockerConfig.
     * displayedItems holds only the pages loaded so far, and the ticks are kept in its items.
     */
    private ArrayList<Query> allItems, displayedItems;
    private LoadMessagesTask loadTask;
    private MessageNumberAdapter adapter;
    private Context context;
    /**
     * Toggled by the select-all view. It drives the select icon and whether setAllChecked ticks or
     * unticks every row.
     */
    private boolean allSelected;
    private ActionBrodcastListener actionReceiver;
    private CallBlockManager blockManager;
    /**
     * The row last clicked. DeleteBlocklistTask reads its keyword, so it must be set before a
     * delete starts.
     */
    private Query selectedItem;
    private Animation hideAnimation, showAnimation;
    /**
     * First visible list position at the previous scroll state change. The scroll listener
     * compares against it to decide whether to show or hide the menu button.
     */
    private int lastScrollPosition;
    private boolean menuVisible;
    private FloatingActionMenu floatingMenu;
    private SearchLogsTask searchTask;
    private RelativeLayout rootLayout, titleBarLayout;
    private DeleteBlocklistTask deleteTask;
    private Dialog confirmDialog;
    private LayoutInflater layoutInflater;
    private Button loadMoreButton;
    private View searchView;
    private RelativeLayout backView;
    /**
     * Read once per onActivityCreated from BlockerConfig.
     */
    private boolean forWhitelist;
    /**
     * Written by SearchLogsTask on its background thread and read by refreshListView on the main
     * thread. It is null when the shown list was empty.
     */
    private ArrayList<Query> searchResults = null;
    /**
     * Trimmed search box text, set by the watcher on each change and read by filterItems when the
     * search runs.
     */
    private String searchKeyword;


    /**
     * Builds the fragment with only the tab position in its arguments. Everything else is set up
     * in onAttach and onActivityCreated.
     */
    public static MessageLogsActivity newInstance(int position) {
        MessageLogsActivity fragment = new MessageLogsActivity();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nowhere to attach a view, so no view is built.
        if (container == null) {
            return null;
        }

        // Needed for onCreateOptionsMenu to be called, so that the sort menu appears.
        setHasOptionsMenu(true);

        contentView = inflater.inflate(R.layout.message_log_layout, container, false);

        return contentView;

    }

    /**
     * Views are looked up through getActivity() here rather than through contentView, so this must
     * run after the host's layout exists.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The result stays RESULT_CANCELED unless a save succeeds.
        getActivity().setResult(Activity.RESULT_CANCELED);

        initViews();

        loadBottomAds();

        // forWhitelist decides whether saves write white entries or block entries. It also sets
        // the adapter's selection mode.
        forWhitelist = BlockerConfig.getInstance().isForWhitelist();

        // Must follow initViews, because it colours floatingMenu, addButton, setButton, searchView
        // and loadMoreButton, which are all found there.
        applyTheme();

        // Paging restarts from the first item each time the view is built.
        loadOffset = 0;

        // A list cached by an earlier load is reused. The first page is built on the main thread
        // without querying the provider again.
        if (BlockerConfig.getInstance().getSmsLogItems() != null) {

            // Drops pages left from an earlier view so the first page isn't appended after them.
            if (displayedItems != null) {
                displayedItems.clear();
            }

            allItems = BlockerConfig.getInstance().getSmsLogItems();

            loadNextPage();

            showItems();
            updateSelectButton();

        } else {
            BlockerConfig.getInstance().setAutoBlock(true);
            // No cached list, so the task queries the provider and builds the first page off the
            // main thread.
            startLoadTask();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sort_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                getActivity().finish();
                return true;

            case R.id.sort_date:
                sortItems(item, AppUtils.queryDateDesc);
                return true;

            case R.id.sort_a_z:
                sortItems(item, AppUtils.queryNameAsc);
                return true;

            case R.id.sort_z_a:
                sortItems(item, AppUtils.queryNameDesc);
                return true;

            // Sorts A to Z first, then by queryDefaultKeyOrder. Collections.sort is stable, so
            // items the second comparator treats as equal keep their A to Z order.
            case R.id.sort_unknown:
                sortItems(item, AppUtils.queryNameAsc);
                sortItems(item, AppUtils.queryDefaultKeyOrder);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Sorts only the pages already in displayedItems, in place, and does nothing for a null or
     * empty list. Pages added later by loadMore are appended after the sorted ones.
     */
    private void sortItems(MenuItem item, Comparator<Query> comparator) {

        if (displayedItems != null && displayedItems.size() > 0) {

            Collections.sort(displayedItems, comparator);
            adapter.notifyDataSetChanged();

            // The sorted list's first item is shown at the top instead of the old scroll position.
            scrollListToTop();
        }
    }

    private void scrollListToTop() {
        if (listView != null) {
            listView.setSelection(0);
        }
    }


    /**
     * Keeps the activity both as context and as the listener that receives tick counts, tab
     * refreshes and reload requests. A host that doesn't implement the listener fails here with a
     * ClassCastException instead of on the first count.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.context = activity;

        try {
            contactListener = (ContactSelectionListener) this.context;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement ISelectedContact");
        }

    }

    /**
     * Shows one drawable while allSelected is true and another otherwise, so the icon reflects
     * what the next tap will do.
     */
    private void updateSelectButton() {

        if (allSelected) {
            selectIconView.setImageResource(R.drawable.ic_action_cancel);
        } else {
            selectIconView.setImageResource(R.drawable.ic_restore_blacklist_settings);
        }
    }

    /**
     * The ad container is in the activity layout, not in contentView. The receiver calls this
     * again when the REMOVE_ADS_PURCHASED broadcast arrives.
     */
    private void loadBottomAds() {

        RelativeLayout adLayout = (RelativeLayout) getActivity().findViewById(R.id.message_log_bottom_ads_view);

        AppUtils.loadBannerAd(getActivity(), adLayout, AdsProvider.getBanner1(context));

    }


    /**
     * Colours the root, title bar, search bar, floating menu, both buttons and the load-more
     * footer from ThemeProvider. The receiver also calls it on the theme broadcast, so root and
     * title bar are found once and then reused.
     */
    private void applyTheme() {

        if (rootLayout == null) {
            rootLayout = (RelativeLayout) contentView.findViewById(R.id.rootview);
        }

        if (titleBarLayout == null) {
            titleBarLayout = (RelativeLayout) contentView.findViewById(R.id.title_bar_view);
        }


        rootLayout.setBackgroundColor(
                ThemeProvider.getInstance().getScreenBgColor(context, -1));

        floatingMenu.setMenuButtonColorNormal(
                ThemeProvider.getInstance().getActionBarColor(context, -1));
        floatingMenu.setMenuButtonColorPressed(
                ThemeProvider.getInstance().getActionBarColor(context, -1));
        floatingMenu.setMenuButtonColorRipple(
                ThemeProvider.getInstance().getActionBarColor(context, -1));

        addButton.setColorNormal(
                ThemeProvider.getInstance().getActionBarColor(context, -1));
        addButton.setColorPressed(
                ThemeProvider.getInstance().getActionBarColor(context, -1));
        addButton.setColorPressed(
                ThemeProvider.getInstance().getActionBarColor(context, -1));

        setButton.setColorNormal(
                ThemeProvider.getInstance().getActionBarColor(context, -1));
        setButton.setColorPressed(
                ThemeProvider.getInstance().getActionBarColor(context, -1));
        setButton.setColorPressed(
                ThemeProvider.getInstance().getActionBarColor(context, -1));

        searchView.setBackgroundColor(
                ThemeProvider.getInstance().getActionBarColor(context, -1));

        titleBarLayout.setBackgroundColor(
                ThemeProvider.getInstance().getActionBarColor(context, -1));

        loadMoreButton.setBackgroundDrawable(
                ThemeProvider.getInstance().getTintedButtonDrawable(context, -1));

        loadMoreButton.setTextAppearance(
                context,
                ThemeProvider.getInstance().getButtonTextStyle(context, -1));

    }

    /**
     * Finds the views, wires their listeners and registers the broadcast receiver. Every view is
     * found through the activity, so the host layout must contain these ids.
     */
    private void initViews() {

        blockManager = CallBlockManager.getInstance();

        // Registered on the activity. onDestroy unregisters it through context, which holds the
        // same activity.
        actionReceiver = new ActionBrodcastListener();
        IntentFilter actionIntent = new IntentFilter();
        actionIntent.addAction("yoblocker.intent.action.UPDATE_BACKGROUND_THEME");
        actionIntent.addAction("yoblocker.intent.action.REMOVE_ADS_PURCHASED");
        getActivity().registerReceiver(actionReceiver, actionIntent);

        // Used by the scroll listener for showing and hiding the menu button.
        hideAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_to_down);
        showAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_from_down);

        floatingMenu = (FloatingActionMenu) getActivity().findViewById(R.id.message_logs_floatingmenu);
        selectAllView = (RelativeLayout) getActivity().findViewById(R.id.message_log_selectall_view);
        searchView = getActivity().findViewById(R.id.message_log_search_view_parent);
        selectIconView = (ImageView) getActivity().findViewById(R.id.message_log_select_button_imageview);

        listView = (ListView) getActivity().findViewById(R.id.message_log_list_view);
        listView.setFooterDividersEnabled(false);
        listView.setOnItemClickListener(itemClickListener);

        searchBox = (EditText) getActivity().findViewById(R.id.message_log_search_box);
        searchButton = (ImageView) getActivity().findViewById(R.id.message_log_search_button_imageview);

        emptyView = (TextView) getActivity().findViewById(R.id.message_log_no_vendorfound_textview);
        addButton = (FloatingActionButton) getActivity().findViewById(R.id.message_log_add_button);
        setButton = (FloatingActionButton) getActivity().findViewById(R.id.message_log_set_button);

        backView = (RelativeLayout) getActivity().findViewById(R.id.back_view);

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated without a parent and added before showItems sets an adapter,
        // which older ListView versions require.
        View loadMoreView = layoutInflater.inflate(R.layout.load_more_footer, null);
        loadMoreButton = (Button) loadMoreView.findViewById(R.id.load_more_button);
        listView.addFooterView(loadMoreView);

        // loadNextPage removes this listener once no page is left.
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadMore();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The add button only asks the host to refresh its tabs; it saves nothing here.
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactListener.refreshTabs();
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // Typing searches after a pause, not on every key.
        searchBox.addTextChangedListener(searchWatcher);

        // Searches at once, skipping the debounce, but only for non-empty text.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String text = searchBox.getText().toString().trim();

                if (!TextUtils.isEmpty(text)) {
                    startSearch();
                }

            }
        });

        // Ticks or unticks every row through the adapter and reports the new count. With all
        // selected, the count starts at the shown size and updateSelectedCount subtracts the
        // active items. For example, 10 shown with 3 already blocked reports 7.
        selectAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                allSelected = !allSelected;

                // Before any adapter exists only allSelected flips; the icon and the count stay as
                // they were.
                if (adapter != null) {

                    adapter.setAllChecked(allSelected);
                    updateSelectButton();

                    if (allSelected) {

                        if (displayedItems != null && displayedItems.size() > 0) {

                            selectedCount = displayedItems.size();

                            updateSelectedCount(selectedCount);
                        } else {
                            selectedCount = 0;
                            updateSelectedCount(0);
                        }

                    } else {
                        selectedCount = 0;
                        updateSelectedCount(0);
                    }
                }

            }
        });

        // Only scroll state changes are used, not every scroll step.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A position further down than the last one shows the menu button, a position
                // further up hides it, and an equal position leaves it as it is.
                int currentScrollPosition = listView.getFirstVisiblePosition();

                if (currentScrollPosition > lastScrollPosition) {
                    menuVisible = false;
                    floatingMenu.setMenuButtonShowAnimation(showAnimation);
                    floatingMenu.showMenuButton(true);

                } else if (currentScrollPosition < lastScrollPosition) {
                    menuVisible = true;

                    if (menuVisible) {
                        menuVisible = false;
                        floatingMenu.setMenuButtonHideAnimation(hideAnimation);
                        floatingMenu.hideMenuButton(true);
                    }
                }

                // Saved for the comparison at the next state change.
                lastScrollPosition = currentScrollPosition;
            }
        });

    }

    /**
     * Saves the adapter's current list; SaveTask keeps only the ticked items. Nothing
     * happens with no adapter or an empty list.
     */
    public void saveSelectedNumbers() {

        // When a search is showing, the adapter holds the search result copies, so it is their
        // ticks that are saved.
        if (adapter != null) {

            ArrayList<Query> items = adapter.getItems();

            if (items != null && items.size() > 0) {
                startSaveTask(items);
            }
        }
    }

    /**
     * Reports count minus the active items in displayedItems, and sends zero as it is. It first
     * sends 0, so the host sees a reset before the real number. For example, count 5 with 2 active
     * items sends 0 and then 3. selectedCount changes only when at least one active item is
     * subtracted.
     */
    private void updateSelectedCount(int count) {

        sendSelectedCount(0);

        if (count != 0 && displayedItems != null && displayedItems.size() > 0) {

            int size = displayedItems.size();

            for (int i = 0; i < size; i++) {

                // items that are already blocked are not counted as selected
                if (displayedItems.get(i).isActive()) {

                    count--;
                    selectedCount = count;
                }
            }
        }

        LogHelper.debug("M count-->" + count);

        contactListener.onCountChanged(TabType.TAB_SMS_LOGS.getValue(), count);

    }

    /**
     * Reports under the SMS logs tab's value so the host can tell this tab's count from the
     * others.
     */
    private void sendSelectedCount(int count) {
        LogHelper.debug("M count-->" + count);
        contactListener.onCountChanged(TabType.TAB_SMS_LOGS.getValue(), count);
    }


    /**
     * Running tick count, changed by row clicks and by select-all.
     */
    private int selectedCount;

    /**
     * Toggles the tick of a row whose number is not active yet. Active rows are left unchanged by
     * this listener.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            LogHelper.debug("B Click count-->" + selectedCount);

            if (parent != null) {

                // Taken from the adapter, so during a search this is a result copy rather than an
                // item of displayedItems.
                selectedItem = adapter.getItemAt(position);

                if (!selectedItem.isActive()) {

                    // The descending flag is the tick. A ticked row is unticked and an unticked
                    // row is ticked.
                    if (selectedItem.isDescending()) {

                        // Unticking at zero leaves the count at zero.
                        if (selectedCount != 0) {
                            selectedCount = selectedCount - 1;
                        }

                        selectedItem.setDescending(false);

                    } else {

                        selectedCount = selectedCount + 1;
                        selectedItem.setDescending(true);
                    }

                    // A search result is a copy, so the tick is also set on the same message in
                    // the shown list.
                    for (Query item : displayedItems) {
                        if (TextUtils.equals(item.getKeyword(), selectedItem.getKeyword())
                                && TextUtils.equals(item.getFilterValue(), selectedItem.getFilterValue())) {
                            item.setDescending(selectedItem.isDescending());
                        }
                    }

                    LogHelper.debug("A Click count-->" + selectedCount);

                    // Redraws the ticks and reports the new count to the host.
                    adapter.notifyDataSetChanged();
                    sendSelectedCount(selectedCount);

                }

            }
        }

    };


    /**
     * Index in allItems where the next page starts. It grows by ten for each page that has items.
     * With 25 items the pages cover 0 to 9, 10 to 19 and 20 to 24, and then the offset of 30
     * yields no page.
     */
    private int loadOffset = 0;

    /**
     * An earlier load is cancelled first. A cancelled AsyncTask skips onPostExecute, so only the
     * newest load binds its result.
     */
    private void startLoadTask() {

        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadMessagesTask();
        loadTask.execute();

    }

    /**
     * Drops both lists so the next load queries the provider again instead of paging a list
     * already held, and pages it from the first item.
     */
    public void reset() {

        loadOffset = 0;

        if (allItems != null) {
            allItems.clear();
            allItems = null;
        }

        if (displayedItems != null) {
            displayedItems.clear();
            displayedItems = null;
        }

        startLoadTask();
    }

    /**
     * Cancelling an earlier save skips its onPostExecute but does not undo entries it has
     * already written.
     */
    private void startSaveTask(ArrayList<Query> items) {

        if (saveTask != null) {
            saveTask.cancel(true);
            saveTask = null;
        }

        saveTask = new SaveTask(items);
        saveTask.execute();

    }

    public void setAddCount(int count) {

    }


    /**
     * Dispatches on the clicked view's id. Unlike the select-all listener in initViews, this path
     * creates an adapter when none exists and doesn't report a count.
     */
    public void viewClickHandler(View v) {

        switch (v.getId()) {

            case R.id.selectall_view:

                allSelected = !allSelected;

                if (adapter == null) {
                    adapter = new MessageNumberAdapter(context);
                }

                adapter.setAllChecked(allSelected);

                updateSelectButton();

                break;

            case R.id.back_view:
                getActivity().finish();
                break;
        }

    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            // Stored in the field because filterItems reads it when the delayed search runs, not
            // when the text changes.
            searchKeyword = s.toString().trim();

            if (!TextUtils.isEmpty(searchKeyword)) {

                if (searchKeyword.length() > 0) {
                    // debounce: search starts 500 ms after the last change
                    searchHandler.removeMessages(1);
                    searchHandler.sendEmptyMessageDelayed(1, 500);
                }

            } else {
                // Clearing the box rebinds the shown pages in place of the search results.
                showItems();
            }

        }
    };


    /**
     * Bound to the looper of the thread that constructs the fragment. Message 1 is the delayed
     * search request.
     */
    private Handler searchHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // Drops any other queued request so only one search starts.
            searchHandler.removeMessages(1);
            startSearch();
        }
    };

    /**
     * Cancelling the running search keeps its onPostExecute from binding results that are older
     * than the new keyword.
     */
    private void startSearch() {

        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }

        searchTask = new SearchLogsTask();
        searchTask.execute();
    }

    /**
     * Returns copies of the items whose keyword plus name contains searchKeyword, ignoring case.
     * The tick flag is copied, so search results keep the ticks of the shown list. Returns null
     * for a null or empty list. Only pages already shown are searched.
     */
    private ArrayList<Query> filterItems(ArrayList<Query> items, String
            keyword) {

        ArrayList<Query> searchResults = null;

        if (items != null && items.size() > 0) {

            searchResults = new ArrayList<Query>();

            int size = items.size();

            for (int i = 0; i < size; i++) {

                // getSortField holds the contact name or the unknown text set by pageItems, so a
                // search matches the number, the name or text across both. For example, "12345"
                // and "Ann" become "12345ann", which "45a" matches.
                String title = (items.get(i).getKeyword() + items.get(i).getSortField()).toLowerCase();

                if (!TextUtils.isEmpty(title) && title.contains(searchKeyword.toLowerCase())) {

                    // A new Query is built so that filtering never changes the items of
                    // displayedItems.
                    Query item = new Query();

                    item.setKeyword(items.get(i).getKeyword());
                    item.setSortField(items.get(i).getSortField());
                    item.setFilterValue(items.get(i).getFilterValue());
                    item.setNullText(items.get(i).getNullText());
                    item.setActive(items.get(i).isActive());
                    item.setDescending(items.get(i).isDescending());

                    searchResults.add(item);

                }

            }

        }

        return searchResults;

    }

    /**
     * Binds the search results, or shows the empty view when none match. The adapter then holds
     * the results, so select-all and saving act on them until showItems or loadMore binds
     * displayedItems again.
     */
    private void refreshListView() {

        if (searchResults != null && searchResults.size() > 0) {

            if (adapter == null) {
                adapter = new MessageNumberAdapter(context);
            }

            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            adapter.setItems(searchResults);
            listView.setAdapter(adapter);

        } else {

            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

    }

    /**
     * Filters a snapshot of the shown pages off the main thread and binds the result on the main
     * thread.
     */
    public class SearchLogsTask extends AsyncTask<Void, Void, Boolean> {

        private ArrayList<Query> items;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Taken on the main thread, which may append to or clear the shown list while the
            // search runs.
            if (displayedItems != null) {
                items = new ArrayList<Query>(displayedItems);
            }
        }

        /**
         * success is set to false when filtering throws, but onPostExecute refreshes the list
         * either way.
         */
        @Override
        protected Boolean doInBackground(Void... v) {

            boolean success = true;

            try {

                searchResults = filterItems(items, searchKeyword);

            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }

            return success;
        }

        /**
         * context is null after onDestroy, so a late result isn't bound to views that are gone.
         */
        @Override
        protected void onPostExecute(final Boolean success) {

            if (context != null) {

                super.onPostExecute(success);
                refreshListView();
            }

        }

    }

    /**
     * Appends the next group of up to ten items to displayedItems and advances loadOffset. When
     * nothing is left, the footer button becomes a no-more label with no click action. It runs on
     * the load task's thread for the first page and on the main thread for later pages.
     */
    private void loadNextPage() {

        // Each page runs a contact lookup and a block check for each of its items.
        ArrayList<Query> subList = pageItems(allItems, loadOffset, 10);

        if (subList != null && subList.size() > 0) {

            loadOffset += 10;

            // displayedItems is created here because reset leaves it null.
            if (displayedItems == null) {
                displayedItems = new ArrayList<Query>();
            }

            displayedItems.addAll(subList);

        } else {
            // The first page is built on the load task's thread, so the button is changed on the
            // main thread.
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadMoreButton.setText(R.string.no_load_more);
                    loadMoreButton.setOnClickListener(null);
                }
            });
        }
    }

    /**
     * Called from the footer button, so the next page's lookups run on the main thread.
     */
    private void loadMore() {

        loadNextPage();

        // Hands the grown list back to the adapter so new rows appear. This also replaces any
        // search results being shown.
        if (adapter != null) {
            adapter.setItems(displayedItems);
        }
    }

    /**
     * Reads every SMS row's address, date and body into Query items, in the provider's default
     * order. An empty provider yields an empty list. Any other exception is logged and returns the
     * items gathered so far, or null if the failure came before the list was created.
     */
    private ArrayList<Query> queryMessages() {

        Cursor messagesCursor = null;
        ArrayList<Query> items = null;

        try {

            Uri smsUri = Uri.parse("content://sms/");
            // Only address, date and body are read from the projection. The _id and read columns
            // are fetched but never used.
            messagesCursor = getActivity().getContentResolver().query(smsUri, new String[]{"_id", "address", "date", "body", "read"}, null, null, null);

            int addressColumn = messagesCursor.getColumnIndexOrThrow("address");
            int dateColumn = messagesCursor.getColumnIndexOrThrow("date");
            int bodyColumn = messagesCursor.getColumnIndexOrThrow("body");

            messagesCursor.moveToFirst();


            items = new ArrayList<Query>();

            do {

                // The body goes to nullText and the date goes to filterValue.
                String body = messagesCursor.getString(bodyColumn);

                String address = messagesCursor.getString(addressColumn);
                String date = messagesCursor.getString(dateColumn);

                Query query = new Query();

                if (!TextUtils.isEmpty(address)) {
                    // Spaces are stripped, so "555 0100" is stored as "5550100".
                    address = address.replaceAll(" ", "").trim();
                }

                query.setKeyword(address);
                // The raw date string goes into filterValue. Together with the keyword it tells
                // apart two messages from the same number when a tick is copied from a search
                // result.
                query.setFilterValue(date);

                if (!TextUtils.isEmpty(body)) {
                    query.setNullText(body);
                }

                // Rows with no address are dropped, so every item's keyword is non-empty.
                if (!TextUtils.isEmpty(address)) {
                    items.add(query);
                }

            } while (messagesCursor.moveToNext());

        } catch (Exception e) {
            e.printStackTrace();
            Log.d("TEST", "MSG error:" + e.getMessage());
        } finally {
            if (messagesCursor != null) {
                messagesCursor.close();
            }
        }

        return items;
    }

    /**
     * Builds enriched copies of items from index from up to from plus maxCount. Each copy has the
     * contact name or unknown text in sortField, the number in keyword, the date and body, and the
     * active flag set when the number is already blocked. It returns null for an empty list or a
     * start past the end; an exception partway returns the copies built so far. For example, from
     * 20, maxCount 10 and size 25 builds indexes 20 to 24.
     */
    private ArrayList<Query> pageItems(ArrayList<Query> items, int from, int maxCount) {

        ArrayList<Query> subList = null;

        if (items != null && items.size() > 0 && from < items.size()) {

            // the last page may hold fewer than maxCount items
            int maxIndex = Math.min(from + maxCount, items.size());

            subList = new ArrayList<Query>();

            try {

                for (int i = from; i < maxIndex; i++) {

                    if (!TextUtils.isEmpty(items.get(i).getKeyword())) {

                        Query query = new Query();
                        String contactName = lookupContactName(context, items.get(i).getKeyword());
                        String number = items.get(i).getKeyword();

                        // Both a null and an empty name count as no name, so the unknown text is
                        // used.
                        if (!TextUtils.isEmpty(contactName)) {
                            query.setSortField(contactName);
                        } else {
                            contactName = CallBlockerProApplication.getUnknownText();
                            query.setSortField(contactName);
                        }

                        query.setKeyword(number);
                        query.setFilterValue(items.get(i).getFilterValue());
                        query.setNullText(items.get(i).getNullText());

                        BlockRule blockItem = null;

                        // When getBlockItem throws, the store check by number and name decides the
                        // active flag. Otherwise a non-null rule marks the item active.
                        try {
                            blockItem = blockManager.getBlockItem(context, number);
                        } catch (Exception e) {
                            query.setActive(CallRecordStore.blockEntryExists(context, number, contactName));
                        }

                        query.setActive(blockItem != null || query.isActive());

                        subList.add(query);
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return subList;
    }


    /**
     * Returns the display name of the first contact matching the number through PhoneLookup. It
     * returns null when nothing matches or no cursor comes back, and an empty string when an
     * exception occurs before a name is read. pageItems treats null and empty the same way.
     */
    public String lookupContactName(Context context, String phoneNumber) {

        Cursor cursor = null;
        String contactName = "";

        try {
            // Uri.encode keeps characters such as '+' and '#' intact in the lookup path.
            Uri contactUri = Uri.withAppendedPath
                    (
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(phoneNumber)
                    );

            cursor = context.getContentResolver()
                    .query
                            (
                                    contactUri,
                                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME},
                                    null, null, null
                            );

            if (cursor == null)
                return null;

            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            } else {
                contactName = null;
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return contactName;
    }

    /**
     * Binds displayedItems, creating the adapter once with the delete listener and the selection
     * mode. A null or empty list shows the empty view instead.
     */
    private void showItems() {

        if (displayedItems != null && displayedItems.size() > 0) {

            if (adapter == null) {
                adapter = new MessageNumberAdapter(context);

                adapter.setItemClickListener(new MessageNumberAdapter.MessageItemClickListener() {

                    @Override
                    public void onItemClick(int position, Query qItem) {

                        // selectedItem is set before either path starts DeleteBlocklistTask, which
                        // reads it.
                        selectedItem = qItem;

                        // The preference decides whether removal asks first or starts at once.
                        if (PrefStore.isConfirmDialog(context)) {

                            showConfirmDialog(getString(R.string.confirmation),
                                    getString(R.string.delete_inblocklist_number),
                                    getString(R.string.ok),
                                    getString(R.string.cancel), false);


                        } else {
                            BlockerConfig.getInstance().setAutoBlock(true);
                            startDeleteTask();
                        }

                    }

                });

                // Set only when the adapter is created, so a later change of forWhitelist reaches
                // an existing adapter only if it is rebuilt.
                adapter.setSelectionMode(forWhitelist);
            }

            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);

            adapter.setItems(displayedItems);
            listView.setAdapter(adapter);

        } else {

            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows a themed dialog with one or two buttons. OK removes selectedItem's number from the
     * block list, and Cancel only dismisses. An earlier dialog is dismissed first, so
     * confirmDialog holds at most one, and onDestroy dismisses it.
     */
    private void showConfirmDialog(String title, String message, String positiveText, String negativeText, boolean oneButton) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.delete_custom_dialog_view, null);

        int bgColor = -1;

        RelativeLayout titleBar = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);
        View contentsView = dialogView.findViewById(R.id.contents_view);
        contentsView.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(context, bgColor));

        Button positiveButton = (Button) dialogView.findViewById(R.id.ok_button);
        Button negativeButton = (Button) dialogView.findViewById(R.id.cancel_button);

        positiveButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(context, bgColor));
        positiveButton.setTextAppearance(context, ThemeProvider.getInstance().getButtonTextStyle(context, bgColor));

        negativeButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(context, bgColor));
        negativeButton.setTextAppearance(context, ThemeProvider.getInstance().getButtonTextStyle(context, bgColor));

        TextView titleText = (TextView) dialogView.findViewById(R.id.title_textview);
        TextView contentsText = (TextView) dialogView.findViewById(R.id.message_textview);

        RelativeLayout numberLayout = (RelativeLayout) dialogView.findViewById(R.id.number_layout);
        // The number row of the shared layout isn't needed for a confirmation.
        numberLayout.setVisibility(View.GONE);

        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }

        // The translucent no-title theme lets the inflated layout supply the whole look.
        confirmDialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        confirmDialog.setContentView(dialogView);
        // Touches outside the dialog don't dismiss it, so it closes through a button.
        confirmDialog.setCanceledOnTouchOutside(false);

        titleText.setText(title);
        contentsText.setText(message);

        if (oneButton) {
            positiveButton.setText(positiveText);
            negativeButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
            negativeButton.setText(negativeText);
        }

        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                BlockerConfig.getInstance().setAutoBlock(true);

                startDeleteTask();

            }
        });

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show();

    }

    /**
     * Cancelling an earlier delete skips its onPostExecute, but not a removal it has already made.
     */
    private void startDeleteTask() {

        if (deleteTask != null) {
            deleteTask.cancel(true);
            deleteTask = null;
        }

        deleteTask = new DeleteBlocklistTask();
        deleteTask.execute();

    }

    /**
     * Shows progress, fills allItems from the provider when needed and builds the next page off
     * the main thread, then binds on the main thread in onPostExecute.
     */
    public class LoadMessagesTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgress(context, getString(R.string.loading));
        }

        @Override
        protected Boolean doInBackground(Void... v) {

            boolean success = true;

            try {

                if (allItems == null) {

                    // The result is cached in BlockerConfig so that the next onActivityCreated
                    // pages it without a new query. A null result is cached too, which makes the
                    // next onActivityCreated load again.
                    allItems = queryMessages();
                    BlockerConfig.getInstance().setSmsLogItems(allItems);
                    // Built on this thread; loadNextPage switches to the UI thread only for the
                    // footer button.
                    loadNextPage();

                } else {

                    loadNextPage();

                }

            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {
            // After onDestroy context is null and nothing is bound.
            if (context != null) {
                super.onPostExecute(success);

                AppUtils.hideProgress();
                showItems();
                updateSelectButton();
            }

        }

    }

    /**
     * Removes selectedItem's number from the block list in the background; once that succeeded, it
     * clears both lists and tells the host the block list changed. selectedItem must be set
     * before the task starts; both click paths set it first.
     */
    public class DeleteBlocklistTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AppUtils.showProgress(context, getString(R.string.loading));

        }

        @Override
        protected Boolean doInBackground(Void... v) {

            boolean success = true;

            try {

                // Exact removal is tried first. removeBlockNumbersContaining runs with the same
                // keyword only when removeBlockNumber returns false.
                boolean isDeleted = CallRecordStore.removeBlockNumber(context, selectedItem.getKeyword());

                if (!isDeleted) {
                    CallRecordStore.removeBlockNumbersContaining(context, selectedItem.getKeyword());
                }

            } catch (Exception e) {
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (context != null) {

                super.onPostExecute(success);
                AppUtils.hideProgress();

                // A failed remove leaves the block list and both lists as they were.
                if (!success) {
                    return;
                }

                // The service's block list mapping is rebuilt and a broadcast tells other
                // components that the block list changed.
                CallBlockageServicePro.getCallBlockManager().startMappingTaskOfType(context, CallBlockManager.TaskType.TASK_BLOCKLIST.getValue());

                BlockerConfig.getInstance().setAutoBlock(true);
                Intent broadcastIntent = new Intent("yoblocker.intent.action.BLAOCK_LIST_UPDATED");
                context.sendBroadcast(broadcastIntent);

                // Emptied in place rather than nulled, whereas reset() nulls both lists to force a
                // new provider query.
                if (allItems != null) {
                    allItems.clear();
                }

                if (displayedItems != null) {
                    displayedItems.clear();
                }

                // The host decides how the tabs reload after the removal.
                contactListener.reloadData();

            }
        }

    }


    /**
     * The host activity, set in onAttach. It receives counts, tab refreshes and reload requests.
     */
    private ContactSelectionListener contactListener;
    private SaveTask saveTask;

    /**
     * Writes the ticked numbers that are not already active. With forWhitelist they are written as
     * white entries built from SmsRecord; otherwise they are written as BlockRule block entries.
     * Unticked and already active items are skipped.
     */
    public class SaveTask extends AsyncTask<Void, Void, Boolean> {

        private ArrayList<Query> items;

        /**
         * Holds the list passed in; doInBackground reads it on the background thread.
         */
        public SaveTask(ArrayList<Query> items) {
            this.items = items;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(Void... v) {

            boolean success = true;

            try {

                if (forWhitelist) {

                    ArrayList<SmsRecord> smsItems = new ArrayList<SmsRecord>();

                    int size = items.size();

                    for (int i = 0; i < size; i++) {

                        Query item = items.get(i);

                        // Only items that are ticked and not already active are written.
                        if (item.isDescending()) {

                            if (!item.isActive()) {

                                SmsRecord sms = new SmsRecord();

                                // Entries are stamped with the date and time of the save, not
                                // those of the message.
                                sms.setDate(AppUtils.formatDateToday());
                                sms.setTime(AppUtils.formatTimeNow());
                                sms.setName(items.get(i).getSortField());
                                sms.setSender(items.get(i).getKeyword());
                                sms.setType("call");
                                sms.setWhitelistFlag("true");
                                // ThemeProvider's random colour is stored in simSlot.
                                sms.setSimSlot(ThemeProvider.getInstance().randomColor(context));

                                if (!TextUtils.isEmpty(sms.getName())) {
                                    // messageId gets the first letter of the name in upper case;
                                    // for example, "ann" gives "A". When there is no name, the
                                    // unknown text's first letter is used.
                                    sms.setMessageId(sms.getName().substring(0, 1).toUpperCase());
                                } else {
                                    sms.setMessageId(CallBlockerProApplication.getUnknownText().substring(0, 1).toUpperCase());
                                }

                                smsItems.add(sms);

                            }

                        }

                    }

                    // Written as one batch after the loop, so if an exception occurs while the
                    // batch is being built, nothing from this run is written.
                    CallRecordStore.addWhiteEntriesList(context, smsItems, false);

                } else {

                    ArrayList<BlockRule> blockItems = new ArrayList<BlockRule>();

                    int size = items.size();

                    for (int i = 0; i < size; i++) {

                        Query item = items.get(i);

                        if (item.isDescending()) {

                            if (!item.isActive()) {

                                BlockRule block = new BlockRule();

                                block.setLabel(AppUtils.formatDateToday());
                                block.setNote(AppUtils.formatTimeNow());
                                block.setPattern(items.get(i).getSortField());
                                block.setCaller(items.get(i).getKeyword());
                                block.setType("call");

                                // Priority holds a random colour from ThemeProvider.
                                block.setPriority(ThemeProvider.getInstance().randomColor(context));

                                // AppUtils.applyBlockingFlags is applied to each rule before it
                                // joins the batch.
                                AppUtils.applyBlockingFlags(context, block);

                                blockItems.add(block);

                            }

                        }

                    }

                    // Written as one batch, like the white entries.
                    CallRecordStore.addBlockEntriesList(context, blockItems);

                }

            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }

            return success;
        }

        @Override
        protected void onPostExecute(final Boolean success) {

            if (context != null) {
                super.onPostExecute(success);

                // Turns the host result from RESULT_CANCELED to RESULT_OK once the write has
                // succeeded.
                if (success) {
                    getActivity().setResult(Activity.RESULT_OK);
                }

            }

        }

    }

    /**
     * Cancels the load and save tasks, unregisters the receiver registered in initViews,
     * dismisses the confirm dialog and drops the view references. The body runs only while
     * context is set, so a second call does nothing. The context checks in every onPostExecute
     * rely on context being nulled here.
     */
    @Override
    public void onDestroy() {

        if (context != null) {

            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }

            if (actionReceiver != null) {
                context.unregisterReceiver(actionReceiver);
                actionReceiver = null;
            }

            if (saveTask != null) {
                saveTask.cancel(true);
                saveTask = null;
            }

            if (confirmDialog != null) {
                confirmDialog.dismiss();
                confirmDialog = null;
            }

            emptyView = null;
            addButton = null;
            setButton = null;
            listView = null;
            context = null;

            super.onDestroy();

        }

    }

    /**
     * Registered with registerReceiver and no handler, so onReceive runs on the main thread and
     * can change views directly.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent actionIntent) {

            String action = actionIntent.getAction();

            // The theme broadcast recolours the views found in initViews.
            if (action.equals("yoblocker.intent.action.UPDATE_BACKGROUND_THEME")) {

                applyTheme();

            } else if (action.equals("yoblocker.intent.action.REMOVE_ADS_PURCHASED")) {

                // The purchase broadcast reloads the bottom banner area through AppUtils.
                loadBottomAds();

            }

        }
    }


}
