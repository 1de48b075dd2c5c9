/*
 * Screen that searches stored messages by a chosen day, or by a chosen month and year, and lists
 * the matches. Two picker dialogs write the choice into two labels, and each resets the other
 * label to its placeholder. The search button reads whichever label holds a real choice and starts
 * an AsyncTask that loads the matches off the main thread into the shared messages field, then
 * fills the list through SearchAdapter. While the task runs, the button shows a stepped progress
 * ring. Row taps open a detail screen that can report a deletion back, and a broadcast re-applies
 * the theme colours while the screen exists.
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
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.SearchAdapter;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.lib.ViewAnimator;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.LookupTables;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;

public class SearchActivity extends Activity {

    /**
     * Progress display modes. All six are queued at start, and PROGRESS_NO_ANIMATION is appended
     * each time a progress run ends.
     */
    private enum ProgressState {
        INDETERMINATE, PROGRESS_POSITIVE, PROGRESS_NEGATIVE, HIDDEN, PROGRESS_NO_ANIMATION, PROGRESS_NO_BACKGROUND,
    }

    private LinkedList<ProgressState> progressQueue;
    private RelativeLayout dateMonthParentView;
    private RelativeLayout contentsView;
    private TextView fromDateTextView;
    private TextView monthTextView;
    private TextView noFoundTextView;
    private FloatingActionButton searchButton;
    /**
     * Upper bound for animateProgress: values 0 to 100 are shown, and the step that reaches 101
     * ends the run.
     */
    private int maxProgress = 100;

    private Context context;
    private ListView listView;
    private SearchTask searchTask;
    /**
     * Latest search result. SearchTask writes it on its worker thread. The list, the click
     * handlers and onActivityResult read it, and it is shared with the detail screen through
     * BlockerConfig.
     */
    private ArrayList<SmsMessage> messages;
    private Calendar calendar;
    private SearchAdapter adapter;
    /**
     * Today's date, captured once in initViews. Calendar.MONTH is zero-based, so January is 0.
     */
    private int day;
    private int month;
    private int year;

    private Dialog dialog;
    /**
     * Created while the activity is constructed on the main thread, so the runnables it posts run
     * there. onDestroy clears it, and a progress loop that is still posting then stops at its null
     * check.
     */
    private Handler handler = new Handler();

    private Animation jumpToDownAnimation;
    private Animation jumpFromDownAnimation;
    private boolean buttonVisible;
    /**
     * First visible row at the previous scroll-state change, used to tell the scroll direction.
     */
    private int lastFirstVisiblePosition;
    private ActionBrodcastListener themeReceiver;
    private RelativeLayout rootView;
    private RelativeLayout titleBarView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        context = this;
        // initViews must run before updateTheme, because updateTheme colours searchButton, which
        // initViews looks up.
        initViews();
        updateTheme();
    }

    /**
     * Re-colours the title bar, the background and the button from ThemeProvider. The two layouts
     * are found on the first call and kept for later theme broadcasts.
     */
    private void updateTheme() {
        if (rootView == null) {
            rootView = (RelativeLayout) findViewById(R.id.rootview);
        }
        if (titleBarView == null) {
            titleBarView = (RelativeLayout) findViewById(R.id.title_bar_view);
        }

        titleBarView.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
        rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(context, -1));
        searchButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        searchButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
        searchButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
    }

    private void initViews() {
        // Registered here and unregistered in onDestroy, so a theme change sent while this screen
        // exists recolours it at once.
        themeReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("yoblocker.intent.action.UPDATE_BACKGROUND_THEME");
        registerReceiver(themeReceiver, intentFilter);

        // Holds every ProgressState in declaration order, INDETERMINATE first.
        progressQueue = new LinkedList<SearchActivity.ProgressState>();
        for (ProgressState item : ProgressState.values()) {
            progressQueue.offer(item);
        }
        jumpToDownAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_to_down);
        jumpFromDownAnimation = AnimationUtils.loadAnimation(context, R.anim.jump_from_down);
        fromDateTextView = (TextView) findViewById(R.id.from_date_textview);
        monthTextView = (TextView) findViewById(R.id.month_textview);
        noFoundTextView = (TextView) findViewById(R.id.no_found_textview);
        searchButton = (FloatingActionButton) findViewById(R.id.search_button);
        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(itemClickListener);
        dateMonthParentView = (RelativeLayout) findViewById(R.id.date_month_parentview);

        contentsView = (RelativeLayout) findViewById(R.id.contents_view_new);

        calendar = Calendar.getInstance();
        day = calendar.get(Calendar.DATE);
        month = calendar.get(Calendar.MONTH);
        year = calendar.get(Calendar.YEAR);
        // Compares the first visible row with its value at the last state change. A larger index
        // shows the button with the jump-from-down animation, and a smaller one hides it with
        // jump-to-down. An equal index leaves the button as is. For example, 3 then 7 shows it,
        // and 7 then 2 hides it.
        listView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int currentFirstVisiblePosition = listView
                        .getFirstVisiblePosition();
                if (currentFirstVisiblePosition > lastFirstVisiblePosition) {
                    buttonVisible = false;
                    searchButton.setShowAnimation(jumpFromDownAnimation);
                    searchButton.show(true);
                } else if (currentFirstVisiblePosition < lastFirstVisiblePosition) {
                    buttonVisible = true;
                    if (buttonVisible) {
                        buttonVisible = false;
                        searchButton.setHideAnimation(jumpToDownAnimation);
                        searchButton.hide(true);
                    }
                }
                // Stored on every call so that the next comparison is made against this state
                // change.
                lastFirstVisiblePosition = currentFirstVisiblePosition;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }

        });
    }

    /**
     * Advances the button's progress by one step every 10 ms until it passes the maximum,
     * then hides the progress.
     */
    private void animateProgress(final FloatingActionButton button, int progress) {
        // Each call schedules the next one, so a run from 0 makes 101 setProgress calls (0 to 100)
        // about 10 ms apart, roughly one second, before the step at 101 hides the ring. Once
        // onDestroy has nulled context or handler, the next step does nothing and the chain ends.
        if (context != null && handler != null) {
            if (progress > maxProgress) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        button.hideProgress();
                    }
                }, 10);

                // Appended at the end of each run, so the queue grows by one entry per search.
                progressQueue.offer(ProgressState.PROGRESS_NO_ANIMATION);
            } else {
                // Passing false turns off the library's own animation, which leaves the 10 ms
                // steps as the only motion.
                button.setProgress(progress, false);
                final int nextProgress = progress + 1;
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        animateProgress(button, nextProgress);
                    }
                }, 10);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code 101 must match the one passed to startActivityForResult in
        // itemClickListener. The row removed is the one the detail screen deleted, at the position it
        // returns.
        if (android.app.Activity.RESULT_OK == resultCode && 101 == requestCode) {
            // The guard keeps remove from running on an empty or unset list. A missing extra falls
            // back to index 0, the first row.
            if (messages != null && messages.size() > 0) {
                messages.remove(data.getIntExtra("message_position", 0));
                adapter.notifyDataSetChanged();
            }
        }

    }

    private SmsMessage selectedMessage;
    /**
     * Before the detail screen opens, the full result list goes into BlockerConfig. The tapped
     * row's index goes into the intent so that a deletion can be reported back under request code
     * 101.
     */
    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter != null) {
                selectedMessage = adapter.getEntry(position);
                BlockerConfig.getInstance().setMessages(messages);
                Intent intent = new Intent(context, MessageDetailActivity.class);
                intent.putExtra("message_position", position);
                intent.putExtra("message_item_string", selectedMessage);
                intent.putExtra("from_search", true);
                startActivityForResult(intent, 101);
            }
        }

    };

    public void viewClickHandler(View view) {
        switch (view.getId()) {
            case R.id.bydate_view:
                showDatePicker();
                break;
            case R.id.bydmonth_view:
                showMonthPicker();
                break;
            case R.id.search_button:
                String searchDateString = this.fromDateTextView.getText().toString();
                String searchMonthString = this.monthTextView.getText().toString();
                // Each label holds its placeholder text until a picker sets it, and each picker
                // resets the other label, so at most one label holds a choice. The day label is
                // checked first. If both labels still show placeholders, nothing is searched. The
                // label text itself, a day, month name and year joined by spaces, is what the
                // search receives.
                if (!searchDateString.contains(getString(R.string.search_by_date))) {
                    search(searchDateString);
                } else if (!searchMonthString.contains(getString(R.string.search_by_monthyear))) {
                    search(searchMonthString);
                }
                break;
            case R.id.back_view:
                finish();
                break;
        }
    }

    private void showDatePicker() {
        // Passes false so that both OK and Cancel are shown. The message is null, which leaves the
        // message view empty.
        showDateDialog(getString(R.string.select_date), null,
                getString(R.string.ok),
                getString(R.string.cancel),
                false);
    }

    private void showDateDialog(String title, String message, String positiveText,
                                String negativeText, boolean isSingleButton) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_datedialog_view, null);
        RelativeLayout titleBarLayout = (RelativeLayout) v
                .findViewById(R.id.title_bar_view);
        View contentsView = v.findViewById(R.id.contents_view);
        contentsView.setBackgroundDrawable(ThemeProvider
                .getInstance().getButtonDrawable(context, -1));
        final Button positiveButton = (Button) v.findViewById(R.id.ok_button);
        Button negativeButton = (Button) v.findViewById(R.id.cancel_button);
        positiveButton.setBackgroundDrawable(ThemeProvider
                .getInstance().getActionBarDrawable(context, -1));
        positiveButton.setTextAppearance(context, ThemeProvider
                .getInstance().getButtonTextStyle(context, -1));

        negativeButton.setBackgroundDrawable(ThemeProvider
                .getInstance().getActionBarDrawable(context, -1));
        negativeButton.setTextAppearance(context, ThemeProvider
                .getInstance().getButtonTextStyle(context, -1));

        TextView titleTextView = (TextView) v.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView) v.findViewById(R.id.message_textview);

        // Only one picker dialog is kept. An open one is dismissed before the new one replaces it
        // in the dialog field, which the button handlers and onDestroy use.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        titleTextView.setText(title);
        messageTextView.setText(message);

        final DatePicker datePicker = (DatePicker) v
                .findViewById(R.id.expiration_date);
        if (isSingleButton) {
            positiveButton.setText(positiveText);
            negativeButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
            negativeButton.setText(negativeText);
        }
        positiveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // DatePicker months are zero-based, which matches the index into
                // LookupTables.monthNames. With day 5 and month 2, the label becomes 5, then
                // monthNames[2], then the year, separated by spaces.
                int day = datePicker.getDayOfMonth();
                int month = datePicker.getMonth();
                String stringMonth = LookupTables.monthNames[month];
                int year = datePicker.getYear();
                fromDateTextView.setText(day + " " + stringMonth + " " + year);
                // Resetting the month label to its placeholder makes the search button use this
                // date.
                monthTextView.setText(getString(R.string.search_by_monthyear));
                dialog.dismiss();
            }
        });
        negativeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void showMonthPicker() {
        showMonthDialog(getString(R.string.select_month), null,
                getString(R.string.ok),
                getString(R.string.cancel),
                false);
    }

    /**
     * Builds the same dialog and full DatePicker as showDateDialog. Only the picked month and year
     * are read, and the day is ignored.
     */
    private void showMonthDialog(String title, String message, String positiveText,
                                 String negativeText, boolean isSingleButton) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.custom_datedialog_view, null);
        RelativeLayout titleBarLayout = (RelativeLayout) v
                .findViewById(R.id.title_bar_view);
        View contentsView = v.findViewById(R.id.contents_view);
        contentsView.setBackgroundDrawable(ThemeProvider
                .getInstance().getButtonDrawable(context, -1));
        final Button positiveButton = (Button) v.findViewById(R.id.ok_button);
        Button negativeButton = (Button) v.findViewById(R.id.cancel_button);
        positiveButton.setBackgroundDrawable(ThemeProvider
                .getInstance().getActionBarDrawable(context, -1));
        positiveButton.setTextAppearance(context, ThemeProvider
                .getInstance().getButtonTextStyle(context, -1));

        negativeButton.setBackgroundDrawable(ThemeProvider
                .getInstance().getActionBarDrawable(context, -1));
        negativeButton.setTextAppearance(context, ThemeProvider
                .getInstance().getButtonTextStyle(context, -1));

        TextView titleTextView = (TextView) v.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView) v.findViewById(R.id.message_textview);

        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(v);
        dialog.setCanceledOnTouchOutside(false);
        titleTextView.setText(title);
        messageTextView.setText(message);

        final DatePicker datePicker = (DatePicker) v
                .findViewById(R.id.expiration_date);
        if (isSingleButton) {
            positiveButton.setText(positiveText);
            negativeButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(positiveText);
            negativeButton.setText(negativeText);
        }
        positiveButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                int month = datePicker.getMonth();
                int year = datePicker.getYear();
                String stringMonth = LookupTables.monthNames[month];
                // The label becomes the month name and the year. The date label is reset, so the
                // search uses this month.
                monthTextView.setText(stringMonth + " " + year);
                fromDateTextView.setText(getString(R.string.search_by_date));
                dialog.dismiss();
            }
        });
        negativeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    private void search(String date) {
        // Cancels any running search first, so searchTask only ever refers to the newest one.
        // cancel(true) asks for the worker thread to be interrupted.
        if (searchTask != null) {
            searchTask.cancel(true);
            searchTask = null;
        }
        searchTask = new SearchTask(date);
        searchTask.execute();
    }

    /**
     * Runs on the main thread after a search. An empty or null result shows the not-found text.
     * Otherwise the adapter is made once and reused by later searches; it is given the new list
     * and attached to the ListView again.
     */
    private void updateResultView() {
        if ((messages == null || messages.size() <= 0)) {
            // hide list view
            noFoundTextView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            if (adapter == null) {
                adapter = new SearchAdapter(context);
                adapter.setListener(adapterListener);
            }
            noFoundTextView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.setItems(messages);
            listView.setAdapter(adapter);
        }
    }

    SearchAdapter.SearchItemListener adapterListener = new SearchAdapter.SearchItemListener() {

        @Override
        public void onSmsClick(int position, SmsMessage message) {
            LogHelper.log("onSmsItemClicked");
            SmsMessage messageItem = adapter.getEntry(position);
            // Reply and call are skipped when the address is empty or is the literal Empty number,
            // compared ignoring case.
            if (!TextUtils.isEmpty(messageItem.getAddress())
                    && !messageItem.getAddress().equalsIgnoreCase("Empty number")) {
                AppUtils.replySms(context, messageItem.getAddress());
            }
        }

        @Override
        public void onRemoveClick(int position, SmsMessage message) {
            adapter.getEntry(position);
        }

        @Override
        public void onCallClick(int position, SmsMessage message) {
            SmsMessage messageItem = adapter.getEntry(position);
            if (!TextUtils.isEmpty(messageItem.getAddress())
                    && !messageItem.getAddress().equalsIgnoreCase("Empty number")) {
                AppUtils.dialNumber(context, messageItem.getAddress());
            }
        }

        @Override
        public void onExpand(SmsMessage item, LinearLayout messageView,
                             int position) {
            // The item's outgoing flag serves here as its expanded state, where true means the
            // message view is shown. Each tap flips the flag and runs the matching animation, then
            // scrollToEnd may move the list.
            if (item.isOutgoing()) {
                item.setOutgoing(false);
                ViewAnimator.collapse(messageView);
            } else {
                item.setOutgoing(true);
                messageView.setVisibility(View.VISIBLE);
                ViewAnimator.expand(messageView);
            }
            scrollToEnd(position);
        }

    };

    /**
     * Runs one lookup. onPreExecute starts the progress ring on the main thread, doInBackground
     * loads the messages for the label text on a worker thread, and onPostExecute redraws the list
     * and hides the ring.
     */
    public class SearchTask extends AsyncTask<Void, Void, Boolean> {
        public SearchTask(String date) {
            this.mDate = date;
        }

        private String mDate;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            animateProgress(searchButton, 0);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Assigns the shared field directly, so the list and the handlers see the new
                // result once onPostExecute refreshes the view.
                messages = CallRecordStore.getMessagesByDate(
                        context, mDate, true, false);
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception, messages keeps its earlier value and false is returned.
                // showResults still refreshes the view with whatever the field holds.
                return false;
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            showResults(result);
        }

        protected void showResults(Boolean result) {
            // Skipped once onDestroy has cleared context, since the views are null by then.
            if (context != null) {
                super.onPostExecute(result);
                updateResultView();
                // Hides the ring as soon as the results are shown, without waiting for the
                // animateProgress run to pass 100. That run still carries on with its remaining
                // steps.
                searchButton.hideProgress();
            }
        }
    }

    private void scrollToEnd(int position) {
        // Only the last row triggers the scroll. Other rows are left alone, and nothing happens
        // once the list or the result is gone.
        if (listView != null && messages != null && messages.size() > 0) {
            // The row grows during the 300 ms expand animation, so the list moves to show the
            // whole row once that is over.
            if (position == messages.size() - 1) {
                ViewAnimator.scrollToAfterExpand(listView, position);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Dismisses the open dialog before the window goes away and unregisters the receiver added
        // in initViews. It also nulls the handler and views, so pending progress steps and a late
        // task result stop at their null checks.
        if (context != null) {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            if (themeReceiver != null) {
                context.unregisterReceiver(themeReceiver);
                themeReceiver = null;
            }

            if (handler != null) {
                handler = null;
            }

            dateMonthParentView = null;
            contentsView = null;
            fromDateTextView = null;
            monthTextView = null;
            noFoundTextView = null;
            listView = null;
            searchButton = null;
            context = null;
            super.onDestroy();
        }
    }

    /**
     * Re-applies the theme when the update broadcast arrives. Because it is registered from code,
     * onReceive runs on the main thread and only while the receiver is registered.
     */
    public class ActionBrodcastListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("yoblocker.intent.action.UPDATE_BACKGROUND_THEME")) {
                updateTheme();
            }
        }
    }

}
