/*
 * Shows, adds and removes wildcard call "series" kept as one comma-joined preference string in
 * PrefStore. Each load runs in LoadSeriesTask: it splits the string and builds one Item per
 * series, with that series' unread count from CallRecordStore as the title. On the UI thread it
 * then hands both lists to the fragment, where updateList binds them to the SeriesAdapter. Adding
 * a series, removing one row or removing all rewrites the preference, calls
 * BlockerConfig.setAutoBlock(true) and starts a new load. The row listener, the confirm dialog and
 * the task share seriesList, seriesItems, selectedPosition and pendingDelete. onAttach must run
 * first, since nearly every method goes through the activity field that it sets.
 */
package com.yo.callblocker.pro.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.yo.callblocker.pro.AdsProvider;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.SeriesAdapter;
import com.yo.callblocker.pro.activity.HistoryDetailActivity;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.model.Item;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

/**
 * initViews looks its views up through the host activity rather than rootView. This works because
 * onActivityCreated runs after the view from onCreateView has been placed in its container.
 */
public class SeriesFragment extends Fragment {
    /**
     * Holds the trimmed input with spaces removed while onOkClicked validates it. clearInput
     * resets it to "".
     */
    private String currentSeries;
    private Activity activity;
	private EditText editText;
	private RelativeLayout editTextLayout, contentsLayout;
	private ListView listView;
	private TextView tipsTextView, noContentsTextView;
	/**
	 * The series strings as last split from the preference. finishLoad replaces this list and
	 * seriesItems together; both may be null after a delete-all.
	 */
	private ArrayList<String> seriesList;
	/**
	 * One Item per entry of seriesList, with the series as description and its unread count as
	 * title. Sorting reorders only this list, so its order can differ from seriesList.
	 */
	private ArrayList<Item> seriesItems;
	private Button  okButton, cancelButton, removeButton, addButton;
	private LoadSeriesTask loadTask;
	private SeriesAdapter adapter;
	/**
	 * Index in seriesItems of the row whose remove button was tapped. The confirm dialog's OK
	 * handler reads it later.
	 */
	private int selectedPosition;
    private Dialog dialog;
    private View rootView;
    /**
     * pendingDelete picks the dialog's OK branch: true removes the row at selectedPosition, false
     * removes everything. Once initialLoadDone is true, onPreExecute skips the progress dialog;
     * initViews sets it before the first load.
     */
    boolean pendingDelete, initialLoadDone;

    /**
     * Puts the given position into the argument bundle under the key "position".
     */
    public static SeriesFragment newInstance(int position) {
        SeriesFragment fragment = new SeriesFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is nothing to attach to, so no view is made and the options menu
        // is not turned on.
        if (container == null) {
            return null;
        }
        setHasOptionsMenu(true);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.series_layout, container, false);
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.sort_menu, menu);
        // The menu is shared with other screens, so only the A–Z and Z–A entries stay visible
        // here.
        menu.findItem(R.id.sort_date).setVisible(false);
        menu.findItem(R.id.sort_unknown).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case handled here returns true; any other item falls through to the default
        // handling in super.
        boolean ret = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            // The home/up button closes the whole host activity, not just this fragment.
            getActivity().finish();
            break;

        case R.id.sort_date:
            sortSeries(item, AppUtils.itemNameDescCaseSensitive);
            break;

        case R.id.sort_a_z:
            sortSeries(item, AppUtils.itemNameAsc);
            break;

        case R.id.sort_z_a:
            sortSeries(item, AppUtils.itemNameDesc);
            break;
        case R.id.sort_unknown:
            sortSeries(item, AppUtils.itemNameAsc);
            // Collections.sort is stable, so items that tie under itemDefaultKeyOrder keep the A–Z
            // order from the sort above.
            sortSeries(item, AppUtils.itemDefaultKeyOrder);
            break;
        default:
            ret = super.onOptionsItemSelected(item);
            break;
        }
        return ret;
    }

    /**
     * Sorts seriesItems in place and asks the adapter to redraw. seriesItems only becomes
     * non-empty through finishLoad, whose updateList creates the adapter, so adapter is set
     * whenever the sort runs.
     */
    private void sortSeries(MenuItem item, Comparator<Item> comparator) {
        if (seriesItems != null && seriesItems.size() > 0) {
            Collections.sort(seriesItems, comparator);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set up front so that the host activity reports RESULT_OK to its caller however the
        // screen is left. finishLoad sets it again after each load.
        getActivity().setResult(Activity.RESULT_OK);
        // Order matters: applyTheme styles the buttons that initViews finds, and the load runs
        // last because updateList writes to those views.
        initViews();
        setupAds();
        applyTheme();
        loadSeries();

    }

    private void setupAds() {
        RelativeLayout adView = (RelativeLayout) getActivity().findViewById(R.id.series_bottom_ads_view);
        AppUtils.loadBannerAd(getActivity(), adView, AdsProvider.getBanner1(activity));
    }

    /**
     * Public entry point for a reload from outside. It sets auto-block, just as every in-fragment
     * change does before reloading.
     */
    public void refresh(){
      BlockerConfig.getInstance().setAutoBlock(true);
      loadSeries();
    }

    private void initViews() {
        initialLoadDone = true;
        tipsTextView = (TextView) getActivity().findViewById(R.id.series_tips_message_textview);
        // The tips message is shown with the R.string.ex text inside it highlighted in soft red.
        tipsTextView.setText(AppUtils.highlightSoftRed(getString(R.string.add_series_tips_message), getString(R.string.ex)));
        noContentsTextView = (TextView) getActivity().findViewById(R.id.no_contents_textview);
        editText = (EditText) getActivity().findViewById(R.id.series_edittext);
        editTextLayout = (RelativeLayout) getActivity().findViewById(R.id.series_edittext_view);
        contentsLayout = (RelativeLayout) getActivity().findViewById(R.id.series_contents_view);
        okButton = (Button) getActivity().findViewById(R.id.series_ok_button);
        cancelButton = (Button) getActivity().findViewById(R.id.series_cancel_button);
        listView = (ListView) getActivity().findViewById(R.id.series_listview);
        removeButton = (Button) getActivity().findViewById(R.id.series_remove_button);
        addButton = (Button) getActivity().findViewById(R.id.series_add_button);

        addButton.setOnClickListener(buttonClickListener);
        removeButton.setOnClickListener(buttonClickListener);
        okButton.setOnClickListener(buttonClickListener);
        cancelButton.setOnClickListener(buttonClickListener);
        // Tapping a row opens HistoryDetailActivity for that series rather than editing it.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if(adapter != null){
                    Intent intent = new Intent(activity, HistoryDetailActivity.class);
                    BlockRule item = new BlockRule();
                    // The detail screen gets a rule with type "series" and the series text as
                    // its region. Request code 506 is matched in onActivityResult to trigger a
                    // reload.
                    item.setType("series");
                    // getEntry(pos) reads from the adapter's items, so the position matches the
                    // list as currently sorted.
                    item.setRegion(adapter.getEntry(pos).getDescription());
                    intent.putExtra("block_item", item);
                    startActivityForResult(intent, 506);
                }
            }
        });
    }

    private void applyTheme() {
        // All four buttons get the same text style and tinted background from ThemeProvider, each
        // with the same -1 argument.
        removeButton.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
        addButton.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
        okButton.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
        cancelButton.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
        addButton.setBackgroundDrawable(ThemeProvider.getInstance().getTintedButtonDrawable(activity, -1));
        removeButton.setBackgroundDrawable(ThemeProvider.getInstance().getTintedButtonDrawable(activity, -1));
        okButton.setBackgroundDrawable(ThemeProvider.getInstance().getTintedButtonDrawable(activity, -1));
        cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getTintedButtonDrawable(activity, -1));
    }

    private void onOkClicked() {
        // Example: " 98 7*" is trimmed to "98 7*" and stripped of spaces to "987*". It ends with a
        // star, so it is saved and the input slides away.
        currentSeries = editText.getText().toString().trim();
        if(!TextUtils.isEmpty(currentSeries)){
            currentSeries = currentSeries.replaceAll(" ", "");
            // A star is required at the start or the end; "987" or "9*8" shows a toast and leaves
            // the text in place for editing.
            if(!(currentSeries.startsWith("*")) && !(currentSeries.endsWith("*"))){
                AppUtils.showToast(activity, getString(R.string.empty_series_star));
            } else {
                addSeries(currentSeries);
                hideInputView();
            }

        } else {
            // Empty or all-space input clears the field before showing the empty-series toast.
            clearInput();
            AppUtils.showToast(activity, getString(R.string.empty_series));
        }
    }

    /**
     * Merges the new series with the stored ones, removes duplicates, saves the result, records
     * when it was saved and reloads. Example: stored "1*,2*" plus a new "1*" gives [1*,1*,2*],
     * which the set reduces to two entries.
     */
    private void addSeries(String series) {
        ArrayList<String> mergedSeries = new ArrayList<String>();
        mergedSeries.add(series);
        // The stored series go in one by one, next to the new series.
        String storedSeries = PrefStore.getSeriesString(activity);
        if(!TextUtils.isEmpty(storedSeries)){
            mergedSeries.addAll(AppUtils.splitCommaList(storedSeries));
        }

        // The HashSet drops duplicates but also discards order, so the saved string follows the
        // set's iteration order and not the order of entry.
        HashSet<String> hashSet = new HashSet<String>();
        hashSet.addAll(mergedSeries);
        mergedSeries.clear();
        mergedSeries.addAll(hashSet);

        PrefStore.setSeriesString(activity, AppUtils.joinWithComma(mergedSeries));
        // The stored date is the date and the time joined by "#####" into one preference value.
        String date = AppUtils.formatDateToday()+ "#####" + AppUtils.formatTimeNow();
        PrefStore.setSeriesDate(activity, date);
        clearInput();
    	// Auto-block is set before every reload that follows a change to the stored series.
    	BlockerConfig.getInstance().setAutoBlock(true);
        loadSeries();
    }

    private void clearInput() {
        editText.setText("");
        currentSeries = "";
    }

    private void showInputView() {
        // The input view is made visible and the contents hidden as soon as the 400 ms slide
        // starts.
        YoYo.AnimationComposer animator = YoYo.with(Techniques.SlideInRight).duration(400).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                editTextLayout.setVisibility(View.VISIBLE);
                contentsLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        // Both animations play on the input layout; only the listener callbacks switch which
        // layout is visible.
        animator.playOn(getActivity().findViewById(R.id.series_edittext_view));
    }

    private void hideInputView() {
        // Unlike showInputView, the layouts swap only when the 400 ms slide-out ends, so the input
        // stays visible while it moves away.
        YoYo.AnimationComposer animator = YoYo.with(Techniques.SlideOutRight).duration(400).withListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                editTextLayout.setVisibility(View.GONE);
                contentsLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });

        animator.playOn(getActivity().findViewById(R.id.series_edittext_view));
    }

    /**
     * Cancelling with AsyncTask's cancel means the older task's onPostExecute does not run. Only
     * the newest load hands its lists to the fragment.
     */
    private void loadSeries() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new LoadSeriesTask();
        // doInBackground reads the preference and the message store off the UI thread;
        // onPostExecute then applies the result on the UI thread.
        loadTask.execute();
    }

    /**
     * The adapter and its remove listener are built only once and then reused. Each call gives the
     * adapter the current seriesItems and shows either the list with the remove-all button or the
     * no-contents text for a null or empty list.
     */
    private void updateList() {
        if (seriesItems != null && seriesItems.size() > 0) {
            if (adapter == null) {
                adapter = new SeriesAdapter(activity);
                adapter.setListener(new SeriesAdapter.SeriesItemListener() {
                    @Override
                    public void onRemoveClick(int pos, Item item) {
                        // Both values are kept in fields so that the confirm dialog's OK handler
                        // knows which row to remove and that it is a single-row delete.
                        selectedPosition = pos;
                        pendingDelete = true;

                        if(PrefStore.isConfirmDialog(activity)){
                            showConfirmDialog(getString(R.string.confirmation), getString(R.string.delete_series), getString(R.string.yes), getString(R.string.no), false);
                        } else {
                            // Marks the unread messages blocked for this series as read before the
                            // series is removed.
                            CallRecordStore.updateMessageStatusByReason(activity, "series", "unread", "read", seriesItems.get(selectedPosition).getDescription());
                            // remove(int) returns the removed Item, whose description is then used
                            // to find the same series in seriesList.
                            Item removed = seriesItems.remove(selectedPosition);
                            // the item list may have been sorted, so remove the series by value
                            seriesList.remove(removed.getDescription());
                            saveSeriesList();
                        }
                    }
                });
            }

            noContentsTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // The adapter is reset with the list on every load because finishLoad replaces
            // seriesItems with a new list object.
            adapter.setItems(seriesItems);
            listView.setAdapter(adapter);

            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
            noContentsTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    /**
     * Writes seriesList back to the preference, or null when the list itself is null, and then
     * reloads. seriesItems already lacks the removed row before the reload starts.
     */
    private void saveSeriesList() {
        if (seriesList == null) {
            PrefStore.setSeriesString(activity, null);
        } else {
            PrefStore.setSeriesString(activity, AppUtils.joinWithComma(seriesList));
        }

        BlockerConfig.getInstance().setAutoBlock(true);
        loadSeries();
    }

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all four buttons and dispatches on the clicked view's id.
            if (v.getId() == R.id.series_add_button) {
                showInputView();
            } else if (v.getId() == R.id.series_remove_button) {
                // A row's remove that was not confirmed leaves pendingDelete set; this is delete-all.
                pendingDelete = false;
                if(PrefStore.isConfirmDialog(activity)){
                    showConfirmDialog(getString(R.string.confirmation), getString(R.string.delete_all_series), getString(R.string.yes), getString(R.string.no), false);
                } else {
                    // Both lists are nulled here because a load of an empty pref leaves the fields
                    // untouched. Without this, the old items would be shown again. As with the
                    // confirmed delete-all, series messages are marked read and the date cleared.
                    CallRecordStore.updateMessageStatusByReason(activity, "series", "unread", "read", "");
                    seriesList = null;
                    seriesItems = null;
                    PrefStore.setSeriesString(activity, null);
                    PrefStore.setSeriesDate(activity, null);
                    BlockerConfig.getInstance().setAutoBlock(true);
                    loadSeries();
                }

            } else if (v.getId() == R.id.series_ok_button) {
                onOkClicked();
                // The keyboard is hidden after OK whether or not the input passed validation.
                AppUtils.hideKeyboard(activity, editText);
            } else if (v.getId() == R.id.series_cancel_button) {
                hideInputView();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from the detail screen started with request code 506 reloads the list;
        // anything else just passes to super.
        if(Activity.RESULT_OK == resultCode){
            if(506 == requestCode){
            	BlockerConfig.getInstance().setAutoBlock(true);
                loadSeries();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * One instance runs per load; loadSeries cancels any earlier one before creating the next.
     */
    public class LoadSeriesTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * These initializers run when loadSeries constructs the task on the UI thread, capturing
         * the current lists. That capture is what finishLoad writes back when the preference is
         * empty.
         */
        private ArrayList<String> loadedList = seriesList;
        private ArrayList<Item> loadedItems = seriesItems;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // For example, a refresh() call that arrives before onActivityCreated has run
            // initViews still shows the progress dialog.
            if(!initialLoadDone){
                AppUtils.showProgress(activity, getString(R.string.loading));
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            boolean success = true;

            try {
                String seriesString = PrefStore.getSeriesString(activity);
                // The lists are built in this task's own fields and handed over in finishLoad. An
                // empty or missing pref string leaves seriesList and seriesItems as they were
                // before the load.
                if (!TextUtils.isEmpty(seriesString)) {
                    loadedList = AppUtils.splitCommaList(seriesString);
                    if (loadedList != null && loadedList.size() > 0) {
                        loadedItems = new ArrayList<Item>();
                        Item item;

                        for (String string : loadedList) {
                            item = new Item();
                            item.setDescription(string);
                            // The title is the unread count as text, for example "3" when three
                            // unread messages were blocked by this series.
                            item.setTitle(String.valueOf(CallRecordStore.countUnreadWordSeries(activity, string)));
                            loadedItems.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                // An exception while reading or counting makes the result false.
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            finishLoad(result);
        }

        protected void finishLoad(Boolean result) {
            // onDestroy sets activity to null, so a task that completes after the fragment is
            // destroyed changes no views.
            if(activity != null){
                super.onPostExecute(result);
                AppUtils.hideProgress();
                getActivity().setResult(Activity.RESULT_OK);
                seriesList = loadedList;
                seriesItems = loadedItems;
                updateList();
            }
        }
    }
    
	/**
	 * Builds and shows the themed confirmation dialog. Any earlier dialog is dismissed first, so
	 * at most one is tracked in the dialog field. When single is true, only the positive button is
	 * shown; both callers here pass false.
	 */
	private void showConfirmDialog(String title, String message, String positive, String negative, final boolean single) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
        View dialogContents = inflater.inflate(R.layout.delete_custom_dialog_view, null);

        RelativeLayout titleBarView = (RelativeLayout) dialogContents.findViewById(R.id.title_bar_view);
        View messageView = dialogContents.findViewById(R.id.contents_view);

        messageView.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(activity, -1));

        Button okBtn = (Button) dialogContents.findViewById(R.id.ok_button);
        Button cancelBtn = (Button) dialogContents.findViewById(R.id.cancel_button);

        okBtn.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activity, -1));
        okBtn.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));
        cancelBtn.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(activity, -1));
        cancelBtn.setTextAppearance(activity, ThemeProvider.getInstance().getButtonTextStyle(activity, -1));

        TextView titleTextView = (TextView) dialogContents.findViewById(R.id.title_textview);
        TextView msgTextView = (TextView) dialogContents.findViewById(R.id.message_textview);

        RelativeLayout numberLayout = (RelativeLayout) dialogContents.findViewById(R.id.number_layout);
        // The number row of the shared dialog layout is not used for series confirmations.
        numberLayout.setVisibility(View.GONE);

        if(dialog != null){
            dialog.dismiss();
            dialog = null;
        }
        dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(dialogContents);
        // A touch outside does not close the dialog, so only OK or cancel ends it; cancel changes
        // nothing.
        dialog.setCanceledOnTouchOutside(false);

        titleTextView.setText(title);
        msgTextView.setText(message);

        if(single){
            okBtn.setText(positive);
            cancelBtn.setVisibility(View.GONE);
        } else {
            okBtn.setText(positive);
            cancelBtn.setText(negative);
        }

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Marks the initial load as done so that the reload triggered here does not show
                // the progress dialog.
                initialLoadDone = true;
                if(pendingDelete){
                    pendingDelete = false;
                    // selectedPosition still refers to the row tapped before the dialog opened,
                    // since only onRemoveClick writes it.
                    CallRecordStore.updateMessageStatusByReason(activity, "series", "unread", "read", seriesItems.get(selectedPosition).getDescription());
                    // the item list may have been sorted, so remove the series by value
                    seriesList.remove(seriesItems.get(selectedPosition).getDescription());
                    // The description is read for the value removal before the item at the index
                    // is removed, so both lists lose the same series.
                    seriesItems.remove(selectedPosition);
                    saveSeriesList();
                } else {
                    // Same as the unconfirmed delete-all path: an empty series is passed to the
                    // update, both lists are dropped, and the preference and date are cleared
                    // before reloading.
                    CallRecordStore.updateMessageStatusByReason(activity, "series", "unread", "read", "");
                    seriesList = null;
                    seriesItems = null;
                    PrefStore.setSeriesString(activity, null);
                    PrefStore.setSeriesDate(activity, null);
                    BlockerConfig.getInstance().setAutoBlock(true);
                    loadSeries();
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

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }
    
    /**
     * For size 0 the button shows the plain add text; for 3 it shows the add text followed by " (
     * 3 )".
     */
    public void setAddCount(int size){
    	if(size == 0){
    		addButton.setText(getString(R.string.add));
    	} else {
    		addButton.setText(getString(R.string.add)+" ( "+String.valueOf(size)+" )");
    	}
    
    }

    @Override
    public void onDestroy() {
        if(activity != null){
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
            if(dialog != null){
                dialog.dismiss();
                dialog = null;
            }

            listView =null;
            removeButton = null;
            addButton = null;
            noContentsTextView = null;
            activity = null;
            super.onDestroy();
        }
    }

}
