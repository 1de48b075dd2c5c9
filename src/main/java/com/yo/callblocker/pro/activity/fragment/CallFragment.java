/*
 * Shows the call records held in CallRecordStore in a pull-to-refresh list, with a floating menu
 * for clearing and exporting them. Loading runs in LoadHistoryTask off the main thread and ends in
 * updateView, which sorts the rows, binds them to one CallAdapter, and switches between the list
 * and an empty-state text. Deletes run in DeleteHistoryTask; the clearAllPending flag decides
 * whether it removes one record or removes by type, and a successful delete reloads the list. A
 * Handler takes three messages: refresh with every call marked read, redraw, and mark one call
 * read after a delay. The fields activity and handler are nulled in onDestroy, and the async
 * callbacks check them before touching views.
 */
package com.yo.callblocker.pro.activity.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.activity.ExportHistoryActivity;
import com.yo.callblocker.pro.activity.HomeActivity;
import com.yo.callblocker.pro.activity.MessageDetailActivity;
import com.yo.callblocker.pro.adapter.CallAdapter;
import com.yo.callblocker.pro.backup.AnalyticsTracker;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.lib.PullToRefreshListView;
import com.yo.callblocker.pro.lib.ViewAnimator;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Views are found through the host activity rather than through the inflated contentView, so the
 * ids used in initViews and applyTheme must exist in the activity's view tree once
 * onActivityCreated runs.
 */
public class CallFragment extends Fragment {
    private View rootView;
    private View contentView;
    private Activity activity;
    private PullToRefreshListView listView;
    private TextView emptyTextView;
    private ArrayList<SmsMessage> items;
    private CallAdapter adapter;
    /**
     * Index of the first visible row at the last scroll state change; the next change compares
     * against it to tell scroll direction. Starts at 0.
     */
    private int lastFirstVisible;
    private Animation hideAnimation;
    private Animation showAnimation;
    private boolean menuShown;
    private FloatingActionButton clearHistoryButton;
    private FloatingActionMenu floatingMenu;
    private FloatingActionButton exportButton;
    /**
     * Row last tapped or expanded; reassigned on each tap, and it is the object passed to the
     * delayed mark-read message.
     */
    private SmsMessage selectedItem;
    private Dialog confirmDialog;
    private boolean clearAllPending;
    /**
     * At most one load and one delete task are kept; starting a new one cancels the one held here
     * first.
     */
    private LoadHistoryTask loadTask;
    private DeleteHistoryTask deleteTask;

    /**
     * Puts the tab position into the arguments Bundle under "position" so it is kept if the
     * fragment is recreated.
     */
    public static CallFragment newInstance(int position) {
        CallFragment fragment = new CallFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * With no container there is nothing to attach to, so no view is inflated and contentView
     * stays null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        if (container == null) {
            view = null;
        } else {
            this.contentView = inflater.inflate(R.layout.calls_layout, container, false);
            view = this.contentView;
        }

        return view;
    }

    /**
     * initViews must run before loadData, because the load result reaches updateView, which uses
     * every view found in initViews. First creation sets autoBlock to false, while refresh, a
     * detail result and a successful delete set it to true before loading.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AnalyticsTracker.getInstance().logEvent(this.activity, "Home - Call Tab launched");
        BlockerConfig.getInstance().setAutoBlock(false);
        this.initViews();
        this.loadData();
    }

    /**
     * Reload entry point for the host; unlike first creation it sets autoBlock to true before
     * starting the load.
     */
    public void refresh() {
        BlockerConfig.getInstance().setAutoBlock(true);
        this.loadData();
    }

    /**
     * The activity kept here is the Context for the store, dialogs and analytics. onDestroy clears
     * it, and the async task callbacks read that null as a sign to stop.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    /**
     * setupListeners is called right after listView is found, because it registers listeners on
     * it.
     */
    private void initViews() {
        this.floatingMenu = (FloatingActionMenu) this.getActivity().findViewById(R.id.call_log_floatingmenu);
        this.clearHistoryButton = (FloatingActionButton) this.getActivity().findViewById(R.id.call_clear_history_button);
        this.exportButton = (FloatingActionButton) this.getActivity().findViewById(R.id.call_export_button);
        this.listView = (PullToRefreshListView) this.getActivity().findViewById(R.id.call_list_view);
        this.setupListeners();
        this.emptyTextView = (TextView) this.getActivity().findViewById(R.id.call_no_contents_textview);
        this.clearHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.closeFabMenu(floatingMenu);
                // Reads the first row without a size check. updateView hides this button whenever
                // items is null or empty.
                SmsMessage firstItem = items.get(0);
                // The flag is set before the dialog opens (Cancel and a row's remove clear it) and is
                // read by the next DeleteHistoryTask, which switches that task to by-type removal.
                clearAllPending = true;
                // With confirmation turned off the delete starts at once; clearAllPending is
                // already true either way.
                if (PrefStore.isConfirmDialog(activity)) {
                    showConfirmDialog(getString(R.string.confirmation), getString(R.string.clear_hstory_call), getString(R.string.ok), getString(R.string.cancel), false, firstItem);
                } else {
                    deleteItem(firstItem);
                }

            }
        });
        this.exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.closeFabMenu(floatingMenu);
                // Without the purchase the tap only closes the menu. The activity is told which
                // history to export through the "export_type" extra.
                if (PrefStore.isPremium1Purchased(activity)) {
                    Intent intent = new Intent(activity, ExportHistoryActivity.class);
                    intent.putExtra("export_type", "call");
                    startActivity(intent);
                }

            }
        });
    }

    /**
     * The theme is applied on every resume so colour changes made elsewhere show on return. The
     * fragment lifecycle runs onActivityCreated before onResume, so the buttons applyTheme colours
     * are already assigned.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.applyTheme();
    }

    /**
     * rootView is looked up once and cached. The menu and both buttons use the action bar colour
     * for their normal, pressed and ripple states.
     */
    private void applyTheme() {
        if (this.rootView == null) {
            this.rootView = this.getActivity().findViewById(R.id.rootview);
        }

        this.rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(this.activity, -1));
        this.floatingMenu.setMenuButtonColorNormal(ThemeProvider.getInstance().getActionBarColor(this.activity, -1));
        this.floatingMenu.setMenuButtonColorPressed(ThemeProvider.getInstance().getActionBarColor(this.activity, -1));
        this.floatingMenu.setMenuButtonColorRipple(ThemeProvider.getInstance().getActionBarColor(this.activity, -1));
        this.clearHistoryButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(this.activity, -1));
        this.clearHistoryButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(this.activity, -1));
        this.clearHistoryButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(this.activity, -1));
        this.exportButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(this.activity, -1));
        this.exportButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(this.activity, -1));
        this.exportButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(this.activity, -1));
    }

    private void setupListeners() {
        this.listView.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The handler is nulled in onDestroy(), so this check stops refresh messages after
                // teardown.
                if (CallFragment.this.activity != null && CallFragment.this.handler != null) {
                    CallFragment.this.handler.sendEmptyMessage(1);
                }

                // The spinner is dismissed 10 ms later whether or not the reload has finished; the
                // reload goes through the handler on its own.
                CallFragment.this.listView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CallFragment.this.listView.onRefreshComplete();
                    }
                }, 10L);
            }
        });
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A position of -1 is ignored; any other position is read through adapter.itemAt.
                if (position != -1) {
                    CallFragment.this.selectedItem = CallFragment.this.adapter.itemAt(position);
                    if (CallFragment.this.selectedItem.getReadState().equals("unread")) {
                        // Marking as read waits 1000 ms. Message 3 carries the tapped item, so a
                        // second tap within that second does not change which item it marks.
                        CallFragment.this.handler.sendMessageDelayed(CallFragment.this.handler.obtainMessage(3, CallFragment.this.selectedItem), 1000L);
                    }
                }

            }
        });
        // Both animations are loaded once here and reused on every scroll change.
        this.hideAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.jump_to_down);
        this.showAnimation = AnimationUtils.loadAnimation(this.activity, R.anim.jump_from_down);
        // Shows or hides the floating menu button depending on the scroll direction
        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

            // If the first visible row moved forward, for example from 3 to 5, the menu button
            // comes back with showAnimation. If it moved back, from 3 to 2, the button hides with
            // hideAnimation. An equal index does nothing. menuShown is left false in both
            // branches.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                int firstVisible = listView.getFirstVisiblePosition();
                if (firstVisible > lastFirstVisible) {
                    menuShown = false;
                    floatingMenu.setMenuButtonShowAnimation(showAnimation);
                    floatingMenu.showMenuButton(true);
                } else if (firstVisible < lastFirstVisible) {
                    menuShown = true;
                    if (menuShown) {
                        menuShown = false;
                        floatingMenu.setMenuButtonHideAnimation(hideAnimation);
                        floatingMenu.hideMenuButton(true);
                    }
                }

                // Saved on every state change, so each comparison is against the previous change
                // only.
                lastFirstVisible = firstVisible;
            }
        });
    }

    /**
     * Redraws rows after an item's read state is changed in memory by the handler.
     */
    private void notifyAdapter() {
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the request code used when opening MessageDetailActivity.
        if (resultCode == Activity.RESULT_OK && requestCode == 101) {
            // Reloads only for a RESULT_OK from request 101; other results leave the list as it
            // is.
            BlockerConfig.getInstance().setAutoBlock(true);
            this.loadData();
        }

    }

    /**
     * AsyncTask.cancel keeps onPostExecute from running, so only the newest load's handleResult
     * can replace items.
     */
    private void loadData() {
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }

        this.loadTask = new LoadHistoryTask();
        this.loadTask.execute(new Void[0]);
    }

    private void sortItems() {
        if (this.items != null && this.items.size() > 0) {
            // The comparator comes from AppUtils. Collections.sort is stable, so rows that compare
            // equal keep the reversed order loadHistory gave them.
            Collections.sort(this.items, AppUtils.smsMessageTypeDesc);
            this.adapter.notifyDataSetChanged();
        }

    }

    private void updateView() {
        if (this.items != null && this.items.size() > 0) {
            // The adapter and its listener are created only once; later loads give it new items
            // and attach it again.
            if (this.adapter == null) {
                this.adapter = new CallAdapter(this.activity);
                this.adapter.setListener(this.adapterListener);
            }

            // Sorting happens before setItems, so the adapter gets the list already ordered.
            this.sortItems();
            this.emptyTextView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
            this.adapter.setItems(this.items);
            this.listView.setAdapter(this.adapter);
            this.clearHistoryButton.setVisibility(View.VISIBLE);
            this.exportButton.setVisibility(View.VISIBLE);
            this.floatingMenu.setVisibility(View.VISIBLE);
            // Asks for a redraw after the current pass. handleResult's activity check also covers
            // this, since onDestroy nulls activity and handler together.
            this.handler.sendEmptyMessage(2);
        } else {
            this.emptyTextView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
            this.clearHistoryButton.setVisibility(View.GONE);
            this.exportButton.setVisibility(View.GONE);
            this.floatingMenu.setVisibility(View.GONE);
        }

    }

    private void scrollToBottom(int position) {
        // Acts only when position is the last row. The row grows during the 300 ms expand
        // animation, so the list's last row is scrolled into view once that is over.
        if (this.listView != null && this.items != null && this.items.size() > 0 && position == this.items.size() - 1) {
            // Example: with 5 items, expanding position 4 scrolls to the last row, and position 3
            // does not scroll.
            ViewAnimator.scrollToAfterExpand(this.listView, this.listView.getCount() - 1);
        }

    }

    private void showConfirmDialog(String title, String message, String okText, String cancelText, boolean singleButton, final SmsMessage item) {
        View dialogView = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.delete_custom_dialog_view, null);
        RelativeLayout titleBar = (RelativeLayout) dialogView.findViewById(R.id.title_bar_view);
        View contentsView = dialogView.findViewById(R.id.contents_view);
        contentsView.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(this.activity, -1));
        Button okButton = (Button) dialogView.findViewById(R.id.ok_button);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);
        okButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(this.activity, -1));
        okButton.setTextAppearance(this.activity, ThemeProvider.getInstance().getButtonTextStyle(this.activity, -1));
        cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(this.activity, -1));
        cancelButton.setTextAppearance(this.activity, ThemeProvider.getInstance().getButtonTextStyle(this.activity, -1));
        TextView titleTextView = (TextView) dialogView.findViewById(R.id.title_textview);
        TextView messageTextView = (TextView) dialogView.findViewById(R.id.message_textview);
        RelativeLayout numberLayout = (RelativeLayout) dialogView.findViewById(R.id.number_layout);
        numberLayout.setVisibility(View.GONE);
        // Any open confirmation is dismissed before a new one is built, so at most one is showing.
        if (this.confirmDialog != null) {
            this.confirmDialog.dismiss();
            this.confirmDialog = null;
        }

        this.confirmDialog = new Dialog(this.activity, android.R.style.Theme_Translucent_NoTitleBar);
        this.confirmDialog.setContentView(dialogView);
        // A tap outside does not close it; only OK, Cancel or Back do.
        this.confirmDialog.setCanceledOnTouchOutside(false);
        titleTextView.setText(title);
        messageTextView.setText(message);
        // Both branches set the OK text; singleButton hides Cancel instead of setting its text.
        if (singleButton) {
            okButton.setText(okText);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(okText);
            cancelButton.setText(cancelText);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
                // The item is fixed when the dialog is built, but clearAllPending is read only
                // when the delete task runs.
                deleteItem(item);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAllPending = false;
                confirmDialog.dismiss();
            }
        });
        this.confirmDialog.show();
    }

    /**
     * Starting a delete cancels a delete still in progress, and the new task keeps the item it is
     * given.
     */
    private void deleteItem(SmsMessage item) {
        if (this.deleteTask != null) {
            this.deleteTask.cancel(true);
            this.deleteTask = null;
        }

        this.deleteTask = new DeleteHistoryTask(item);
        this.deleteTask.execute(new Void[0]);
    }

    /**
     * Shutdown runs in this order: cancel the load, drop queued messages 1 to 3, null the handler,
     * cancel the delete, close the dialog, then null activity. A task result that arrives late
     * finds activity null and returns.
     */
    @Override
    public void onDestroy() {
        if (this.activity != null) {
            if (this.loadTask != null) {
                this.loadTask.cancel(true);
                this.loadTask = null;
            }

            if (this.handler != null) {
                this.handler.removeMessages(1);
                this.handler.removeMessages(2);
                this.handler.removeMessages(3);
                this.handler = null;
            }

            if (this.deleteTask != null) {
                this.deleteTask.cancel(true);
                this.deleteTask = null;
            }

            if (this.confirmDialog != null) {
                this.confirmDialog.dismiss();
                this.confirmDialog = null;
            }

            this.exportButton = null;
            this.emptyTextView = null;
            this.activity = null;
            super.onDestroy();
        }

    }

    // 1: pull-to-refresh, 2: redraw the list, 3: mark the call in msg.obj as read
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Pull-to-refresh: queued duplicate refreshes are dropped first, then every call
                // record is marked read, the host's badges are updated and the list reloads. The
                // host must be a HomeActivity for the cast.
                case 1:
                    CallFragment.this.handler.removeMessages(1);
                    CallRecordStore.markMessagesReadByType(CallFragment.this.activity, "call");
                    ((HomeActivity) CallFragment.this.activity).refreshBadges();
                    CallFragment.this.loadData();
                    break;
                case 2:
                    CallFragment.this.handler.removeMessages(2);
                    if (CallFragment.this.adapter != null) {
                        CallFragment.this.adapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    ((SmsMessage) msg.obj).setReadState("read");
                    // The in-memory item is updated and redrawn before the store write, so the row
                    // changes even if the write is slow.
                    CallFragment.this.notifyAdapter();
                    CallRecordStore.markMessageRead(CallFragment.this.activity, (SmsMessage) msg.obj, "call");
                    ((HomeActivity) CallFragment.this.activity).refreshBadges();
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Opens MessageDetailActivity for a tapped row with request code 101, which onActivityResult
     * handles. The row, a from_call flag and its position go in the intent.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter != null) {
                SmsMessage item = adapter.itemAt(position);
                // The whole loaded list is handed over through BlockerConfig rather than the
                // intent; only the tapped item travels as an extra.
                BlockerConfig.getInstance().setMessages(items);
                Intent intent = new Intent(activity, MessageDetailActivity.class);
                intent.putExtra("message_item_string", item);
                intent.putExtra("from_call", true);
                intent.putExtra("message_position", position);
                startActivityForResult(intent, 101);
            }

        }
    };
    /**
     * Row-button callbacks for CallAdapter, attached in updateView. Each reads the row from the
     * adapter by position rather than using the message argument.
     */
    CallAdapter.CallListener adapterListener = new CallAdapter.CallListener() {
        @Override
        public void onSms(int position, SmsMessage message) {
            SmsMessage item = adapter.itemAt(position);
            // Skips rows with no address or with the "Empty number" text, compared without regard
            // to case.
            if (!TextUtils.isEmpty(item.getAddress()) && !item.getAddress().equalsIgnoreCase("Empty number")) {
                AppUtils.replySms(activity, item.getAddress());
            }

        }

        @Override
        public void onRemove(int position, SmsMessage message) {
            SmsMessage item = adapter.itemAt(position);
            // A clear-all that was not confirmed (say its dialog was closed with Back) must not
            // turn this delete into a removal of every record.
            clearAllPending = false;
            if (PrefStore.isConfirmDialog(activity)) {
                showConfirmDialog(getString(R.string.confirmation), getString(R.string.delete_block_number), getString(R.string.ok), getString(R.string.cancel), false, item);
            } else {
                deleteItem(item);
            }

        }

        @Override
        public void onCall(int position, SmsMessage message) {
            SmsMessage item = adapter.itemAt(position);
            // Same address check as onSms, before dialling.
            if (!TextUtils.isEmpty(item.getAddress()) && !item.getAddress().equalsIgnoreCase("Empty number")) {
                AppUtils.dialNumber(activity, item.getAddress());
            }

        }

        // The item's deleted flag records whether its detail view is open: true means expanded.
        // Each tap flips it and runs the matching animation.
        @Override
        public void onToggleExpand(SmsMessage item, View view, int position) {
            if (item.isDeleted()) {
                item.setDeleted(false);
                ViewAnimator.collapse(view);
            } else {
                item.setDeleted(true);
                view.setVisibility(View.VISIBLE);
                ViewAnimator.expand(view);
            }

            // Scrolls only when the last row changes, so an expanding bottom row comes into view.
            CallFragment.this.scrollToBottom(position);
            if (position != -1) {
                CallFragment.this.selectedItem = adapter.itemAt(position);
                if (CallFragment.this.selectedItem.getReadState().equals("unread")) {
                    // An unread row is marked read 1000 ms after being expanded, in the same way
                    // as a row tap.
                    CallFragment.this.handler.sendMessageDelayed(CallFragment.this.handler.obtainMessage(3, CallFragment.this.selectedItem), 1000L);
                }
            }

        }
    };

    /**
     * Raw AsyncTask; execute passes a Void array, so the Void[] cast in doInBackground holds.
     */
    public class LoadHistoryTask extends AsyncTask {
        /**
         * Starts as the current items list. If getMessagesByType throws, loaded still holds that
         * list, so handleResult redraws the old rows.
         */
        private ArrayList<SmsMessage> loaded = items;

        @Override
        protected Object doInBackground(Object[] params) {

            return this.loadHistory((Void[]) params);
        }

        /**
         * Runs on the main thread with the Boolean from loadHistory.
         */
        @Override
        protected void onPostExecute(Object result) {
            this.handleResult((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Loads into this task's own list off the main thread; handleResult hands it to items. The
         * store's order is reversed before sortItems applies the label order.
         */
        protected Boolean loadHistory(Void... params) {
            try {
                loaded = CallRecordStore.getMessagesByType(activity, "call");
                // A null or empty result is passed on as it is, and updateView then shows the
                // empty state.
                if (loaded != null && loaded.size() > 0) {
                    Collections.reverse(loaded);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            return true;
        }

        protected void handleResult(Boolean success) {
            // activity is null after onDestroy(), so a late result does not touch the views. updateView
            // runs whether loading succeeded or failed.
            if (activity != null) {
                super.onPostExecute(success);
                // Replaces items with the task's own list, so the list being shown is never
                // changed while loading runs.
                items = loaded;
                updateView();
            }

        }
    }

    /**
     * Removes the record it was built with, then reloads on success. Whether it removes that one
     * record or removes by type depends on clearAllPending at the time it runs.
     */
    public class DeleteHistoryTask extends AsyncTask {
        private SmsMessage item;

        @Override
        protected Object doInBackground(Object[] params) {

            return this.deleteHistory((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            this.handleResult((Boolean) result);
        }

        public DeleteHistoryTask(SmsMessage item) {
            this.item = item;
        }

        /**
         * Runs on the main thread before the background work. It logs the clear and shows a
         * progress indicator that handleResult hides.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            AnalyticsTracker.getInstance().logEvent(activity, "SMS History cleared");
            AppUtils.showProgress(activity, getString(R.string.loading));
        }

        protected Boolean deleteHistory(Void... params) {
            try {
                // The flag is reset as it is read, so one clear-all affects only one task. For
                // example, the clear button sets it true and OK starts a delete with the first
                // row, which removes by type. A later row delete then finds it false and removes
                // by id.
                if (clearAllPending) {
                    clearAllPending = false;
                    CallRecordStore.removeMessageByType(activity, this.item);
                } else {
                    CallRecordStore.removeMessageById(activity, this.item);
                }
            } catch (Exception e) {
                // A failed removal returns false, so the list is not reloaded and keeps its rows.
                return false;
            }

            return true;
        }

        protected void handleResult(Boolean success) {
            if (activity != null) {
                super.onPostExecute(success);
                AppUtils.hideProgress();
                // Only a successful delete sets autoBlock to true and reloads; on failure the list
                // stays as it was.
                if (success) {
                    BlockerConfig.getInstance().setAutoBlock(true);
                    loadData();
                }
            }

        }
    }
}
