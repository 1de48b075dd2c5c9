/*
 * Shows the saved history for one entry and lets the user call its number, send it an SMS, and
 * delete one or all of its records. The entry is either a block rule passed as "block_item" or,
 * when that extra is absent, a whitelist record passed as "for_whitelist". Every load and delete
 * runs through HistoryLoadTask, and the shared taskType field picks its work. A caller sets
 * taskType first, then either opens the confirmation dialog or calls startLoadTask directly. The
 * task queries CallRecordStore off the UI thread, then refreshHistoryList or refreshWhitelist
 * shows the result, or closes the screen when nothing is left.
 */
package com.yo.callblocker.pro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.yo.callblocker.pro.R;
import com.yo.callblocker.pro.adapter.HistoryDetailAdapter;
import com.yo.callblocker.pro.adapter.WhitelistHistoryAdapter;
import com.yo.callblocker.pro.backup.BlockerConfig;
import com.yo.callblocker.pro.backup.ThemeProvider;
import com.yo.callblocker.pro.database.CallRecordStore;
import com.yo.callblocker.pro.model.BlockRule;
import com.yo.callblocker.pro.model.SmsMessage;
import com.yo.callblocker.pro.model.SmsRecord;
import com.yo.callblocker.pro.util.AppUtils;
import com.yo.callblocker.pro.util.LogHelper;
import com.yo.callblocker.pro.util.PrefStore;

import java.util.ArrayList;
import java.util.Collections;

public class HistoryDetailActivity extends Activity {

    // Work done by HistoryLoadTask, selected through taskType
    private static final int TASK_TYPE_LOAD = 1;
    private static final int TASK_TYPE_DELETE = 2;
    private static final int TASK_TYPE_DELETE_ALL = 3;
    private static final int TASK_TYPE_LOAD_WHITELIST = 4;
    private static final int TASK_TYPE_DELETE_WHITELIST = 5;
    private static final int TASK_TYPE_DELETE_ALL_WHITELIST = 6;

    /**
     * Request code for MessageDetailActivity; onActivityResult reloads only when this code comes
     * back with RESULT_OK.
     */
    private static final int REQUEST_CODE_MESSAGE_DETAIL = 101;

    private RelativeLayout rootView;
    private RelativeLayout titleBar;

    private Dialog dialog;

    private Context context;
    private ListView listView;
    private HistoryLoadTask loadTask;
    private BroadcastReceiver smsReceiver;

    private BlockRule blockItem;
    private SmsRecord whitelistItem;
    /**
     * True whenever "block_item" is missing; it decides which list, adapter, task types and header
     * fields are used throughout.
     */
    private boolean whitelistMode;

    private TextView nameView;
    private TextView numberView;

    private EditText inputField;
    private RelativeLayout buttonLayout;

    private Animation slideInAnim;
    private Animation slideOutAnim;
    private FloatingActionMenu floatingMenu;
    private FloatingActionButton callButton, smsButton, removeAllButton;

    /**
     * Read both by HistoryLoadTask to choose its work and by handleResult to choose the refresh
     * path, so it must be set before startLoadTask runs or the dialog's OK is pressed.
     */
    private int taskType;
    /**
     * Message picked for a single delete by the adapter callback; runTask reads it on the
     * background thread.
     */
    private SmsMessage selectedMessage;
    private SmsRecord selectedWhitelistItem;

    /**
     * Written by the background task and read on the UI thread; call and send use the number of
     * its first element.
     */
    private ArrayList<SmsMessage> records;
    private ArrayList<SmsRecord> whitelistRecords;
    private HistoryDetailAdapter messageAdapter;
    private WhitelistHistoryAdapter whitelistAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_details_layout);
        context = this;

        if (getIntent() != null) {
            taskType = TASK_TYPE_LOAD;

            // A present block_item wins; only when it is null does the screen switch to whitelist
            // mode and rely on the "for_whitelist" record.
            blockItem = (BlockRule) getIntent().getSerializableExtra("block_item");
            whitelistItem = (SmsRecord) getIntent().getSerializableExtra("for_whitelist");

            if (blockItem != null) {
                whitelistMode = false;
                taskType = TASK_TYPE_LOAD;
            } else {
                whitelistMode = true;
                taskType = TASK_TYPE_LOAD_WHITELIST;
            }

            // initViews must run first because applyTheme colors buttonLayout, floatingMenu and
            // the action buttons that initViews looks up; the load starts last because its refresh
            // needs listView.
            initViews();
            applyTheme();
            startLoadTask();
        } else {
            finish();
        }
    }

    /**
     * Dispatches by view id: delete-all, back, call and send. Call and send act only once a load
     * has produced at least one record.
     */
    public void viewClickHandler(View view) {
        if (view.getId() == R.id.remove_all_view) {

            // With confirmations on, the task starts only from the dialog's OK button; otherwise
            // it starts at once.
            if (whitelistMode) {
                taskType = TASK_TYPE_DELETE_ALL_WHITELIST;
            } else {
                taskType = TASK_TYPE_DELETE_ALL;
            }

            if (PrefStore.isConfirmDialog(context)) {
                showConfirmDialog(getString(R.string.confirmation_dialog), getString(R.string.history_record_delete_all),
                        getString(R.string.ok), getString(R.string.cancel), false);
            } else {
                startLoadTask();
            }

        } else if (view.getId() == R.id.back_view) {
            finish();

        } else if (view.getId() == R.id.call_view) {
            // Dials the first loaded entry's number; nothing happens while the list is null or
            // empty.
            if (whitelistMode) {
                if (whitelistRecords != null && whitelistRecords.size() > 0) {
                    String number = whitelistRecords.get(0).getNumber();
                    AppUtils.dialNumber(context, number);
                }
            } else {
                if (records != null && records.size() > 0) {
                    String number = records.get(0).getNumber();
                    AppUtils.dialNumber(context, number);
                }
            }
        } else if (view.getId() == R.id.send_button) {
            // Trimmed first, so whitespace-only input counts as empty and shows the valid_input
            // toast instead of sending.
            String text = inputField.getText().toString().trim();

            if (!TextUtils.isEmpty(text)) {
                if (whitelistMode) {
                    if (whitelistRecords != null && whitelistRecords.size() > 0) {
                        AppUtils.showToast(context, getString(R.string.sending_sms));

                        String number = whitelistRecords.get(0).getNumber();
                        // The receiver is registered before sending so the "SMS_SENT" result can
                        // be shown. The field is cleared right after the send call, before any
                        // result arrives.
                        registerSmsReceiver();
                        AppUtils.sendSms(context, number, text);

                        AppUtils.hideKeyboard(context, inputField);
                        inputField.setText("");
                    }
                } else {
                    if (records != null && records.size() > 0) {
                        AppUtils.showToast(context, getString(R.string.sending_sms));

                        String number = records.get(0).getNumber();
                        registerSmsReceiver();
                        AppUtils.sendSms(context, number, text);

                        AppUtils.hideKeyboard(context, inputField);
                        inputField.setText("");
                    }
                }
            } else {
                AppUtils.showToast(context, getString(R.string.valid_input));
            }

        }
    }

    private void registerSmsReceiver() {
        // One receiver serves every send; onDestroy unregisters it.
        if (smsReceiver != null) {
            return;
        }
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // context is nulled in onDestroy, so a result arriving after the screen closes
                // shows no toast.
                if (context != null) {
                    // RESULT_OK shows the success toast; any other result code, whatever its
                    // cause, shows the failure toast.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            AppUtils.showToast(context, getString(R.string.sms_sent_successfully));
                            break;
                        default:
                            AppUtils.showToast(context, getString(R.string.sms_sent_failed));
                            break;
                    }
                }
            }
        };
        // Registered on the activity context; the receiver stays for the life of the screen and
        // serves every later send.
        context.registerReceiver(smsReceiver, new IntentFilter("SMS_SENT"));
    }

    /**
     * Cancels any running task before starting a new one, so only one task is active at a time. A
     * cancelled AsyncTask gets onCancelled instead of onPostExecute, so its refresh never runs.
     */
    private void startLoadTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        loadTask = new HistoryLoadTask();
        loadTask.execute();
    }

    /**
     * After a single delete it toasts and redraws; after a delete-all it toasts and closes without
     * touching the list. Any empty result also closes: deleting the only remaining message leaves
     * records empty, so finish() is called.
     */
    private void refreshHistoryList() {

        if (TASK_TYPE_DELETE == taskType) {
            AppUtils.showToast(context, getString(R.string.record_delete_success));
        } else if (TASK_TYPE_DELETE_ALL == taskType) {
            AppUtils.showToast(context, getString(R.string.records_deleted_success));
            finish();
            return;
        }

        if (records != null && records.size() > 0) {
            // The adapter is built once and reused; setAdapter is still called each time so the
            // ListView rebinds to the new items.
            if (messageAdapter == null) {
                messageAdapter = new HistoryDetailAdapter(context);
                messageAdapter.setOnHistoryRemoveListener(messageListener);
            }

            listView.setVisibility(View.VISIBLE);
            messageAdapter.setItems(records);
            listView.setAdapter(messageAdapter);
        } else {
            finish();
        }
    }

    /**
     * Same flow as refreshHistoryList for the whitelist task types, using whitelistRecords and
     * WhitelistHistoryAdapter.
     */
    private void refreshWhitelist() {
        if (TASK_TYPE_DELETE_WHITELIST == taskType) {
            AppUtils.showToast(context, getString(R.string.record_delete_success));
        } else if (TASK_TYPE_DELETE_ALL_WHITELIST == taskType) {
            AppUtils.showToast(context, getString(R.string.records_deleted_success));
            finish();
            return;
        }

        if (whitelistRecords != null && whitelistRecords.size() > 0) {
            if (whitelistAdapter == null) {
                whitelistAdapter = new WhitelistHistoryAdapter(context);
                whitelistAdapter.setRemoveListener(whitelistListener);
            }

            listView.setVisibility(View.VISIBLE);
            whitelistAdapter.setItems(whitelistRecords);
            listView.setAdapter(whitelistAdapter);
        } else {
            finish();
        }
    }

    /**
     * Shared confirmation for single and bulk deletes. OK starts the task for whatever taskType
     * was set before the dialog opened. Cancel only dismisses and leaves taskType unchanged.
     * showOkOnly shows OK alone; every caller here passes false.
     */
    private void showConfirmDialog(String title, String message, String okText, String cancelText, boolean showOkOnly) {
        View dialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.delete_custom_dialog_view, null);

        RelativeLayout contentView = (RelativeLayout) dialogView.findViewById(R.id.contents_view);
        contentView.setBackgroundDrawable(ThemeProvider.getInstance().getActionBarDrawable(context, -1));

        Button okButton = (Button) dialogView.findViewById(R.id.ok_button);
        Button cancelButton = (Button) dialogView.findViewById(R.id.cancel_button);

        okButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(context, -1));
        okButton.setTextAppearance(context, ThemeProvider.getInstance().getButtonTextStyle(context, -1));

        cancelButton.setBackgroundDrawable(ThemeProvider.getInstance().getButtonDrawable(context, -1));
        cancelButton.setTextAppearance(context, ThemeProvider.getInstance().getButtonTextStyle(context, -1));

        TextView titleTextbox = (TextView) dialogView.findViewById(R.id.title_textview);
        TextView messageTextbox = (TextView) dialogView.findViewById(R.id.message_textview);
        // The shared dialog layout has a number field; it is hidden because a delete needs no
        // input.
        View numberTextbox = dialogView.findViewById(R.id.number_edittext);
        numberTextbox.setVisibility(View.GONE);

        // Only one dialog is tracked, so an earlier one is dismissed first; onDestroy dismisses
        // whatever remains in this field.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(dialogView);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back dismisses the dialog without starting the task; returning false lets the
                // key event continue.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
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

        // Outside taps do nothing, so only OK, Cancel or Back close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        titleTextbox.setText(title);
        messageTextbox.setText(message);

        if (showOkOnly) {
            okButton.setText(okText);
            cancelButton.setVisibility(View.GONE);
        } else {
            okButton.setText(okText);
            cancelButton.setText(cancelText);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before startLoadTask shows the progress indicator for the
                // chosen taskType.
                dialog.dismiss();
                startLoadTask();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only MessageDetailActivity is started for a result, and only in block mode, so reloading
        // with TASK_TYPE_LOAD picks the block-mode query.
        if (RESULT_OK == resultCode) {
            if (REQUEST_CODE_MESSAGE_DETAIL == requestCode) {
                taskType = TASK_TYPE_LOAD;
                startLoadTask();
            }
        }
    }

    /**
     * Looks up views, loads the compose-bar animations, fills the header for the current mode and
     * wires the list and action-button listeners.
     */
    private void initViews() {
        slideOutAnim = AnimationUtils.loadAnimation(context, R.anim.jump_to_down);
        slideInAnim = AnimationUtils.loadAnimation(context, R.anim.jump_from_down);

        callButton = (FloatingActionButton) findViewById(R.id.call_view);
        smsButton = (FloatingActionButton) findViewById(R.id.sms_view);
        removeAllButton = (FloatingActionButton) findViewById(R.id.remove_all_view);
        floatingMenu = (FloatingActionMenu) findViewById(R.id.history_floatingmenu);

        buttonLayout = (RelativeLayout) findViewById(R.id.button_layout);
        inputField = (EditText) findViewById(R.id.input_edittext);

        nameView = (TextView) findViewById(R.id.name_textview);
        numberView = (TextView) findViewById(R.id.number_textview);
        listView = (ListView) findViewById(R.id.list_view);

        if (whitelistMode) {
            findViewById(R.id.call_view).setVisibility(View.VISIBLE);
            buttonLayout.setVisibility(View.VISIBLE);
            numberView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(whitelistItem.getName())) {
                nameView.setText(whitelistItem.getName());
            } else {
                nameView.setText(getString(R.string.unknown));
            }

            numberView.setText(whitelistItem.getNumber());

        } else {
            // For "series" and "word" rules the header shows getValue(). The number line and
            // compose bar are removed and the call button is hidden.
            if ("series".equals(blockItem.getBlockType()) || "word".equals(blockItem.getBlockType())) {
                nameView.setText(blockItem.getValue());
                numberView.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);

                // INVISIBLE keeps the call button's space in the layout, unlike GONE; the SMS and
                // delete-all buttons stay visible.
                findViewById(R.id.call_view).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.call_view).setVisibility(View.VISIBLE);
                buttonLayout.setVisibility(View.VISIBLE);
                numberView.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(blockItem.getName())) {
                    nameView.setText(blockItem.getName());
                } else {
                    nameView.setText(getString(R.string.unknown));
                }

                numberView.setText(blockItem.getNumber());
            }
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only "series" and "word" block rules open a message detail; taps in every other
                // mode are ignored. The full list travels through the BlockerConfig singleton, and
                // only the tapped item and its position go in the intent.
                if (!whitelistMode && ("series".equals(blockItem.getBlockType())
                        || "word".equals(blockItem.getBlockType()))) {
                    SmsMessage messageItem = messageAdapter.getItemAt(position);

                    BlockerConfig.getInstance().setMessages(records);
                    Intent intent = new Intent(context, MessageDetailActivity.class);
                    intent.putExtra("message_item_string", messageItem);
                    intent.putExtra("from_call", true);
                    intent.putExtra("message_position", position);
                    startActivityForResult(intent, REQUEST_CODE_MESSAGE_DETAIL);
                }
            }
        });

        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.closeFabMenu(floatingMenu);
                viewClickHandler(view);
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.closeFabMenu(floatingMenu);
                // Toggles the compose bar. When visible, the slide-out runs and its listener hides
                // the bar at the end. When hidden, the bar is made visible first so the slide-in
                // can be seen.
                if (buttonLayout.getVisibility() == View.VISIBLE) {
                    buttonLayout.startAnimation(slideOutAnim);
                } else {
                    buttonLayout.setVisibility(View.VISIBLE);
                    buttonLayout.startAnimation(slideInAnim);
                }
            }
        });

        removeAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.closeFabMenu(floatingMenu);
                viewClickHandler(view);
            }
        });

        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hiding waits for the end of the animation so the slide-out is visible before the
                // bar is removed.
                buttonLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The compose bar always starts hidden, even in modes where it was just made visible
        // above; the SMS button brings it in.
        buttonLayout.setVisibility(View.GONE);
    }

    /**
     * Looks up rootView and titleBar lazily, then colors them and every action button and menu
     * state from ThemeProvider's action bar color, with the screen background taking its own
     * color.
     */
    private void applyTheme() {
        if (rootView == null) {
            rootView = (RelativeLayout) findViewById(R.id.rootview);
        }

        if (titleBar == null) {
            titleBar = (RelativeLayout) findViewById(R.id.title_bar_view);
        }

        titleBar.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));
        rootView.setBackgroundColor(ThemeProvider.getInstance().getScreenBgColor(context, -1));

        buttonLayout.setBackgroundColor(ThemeProvider.getInstance().getActionBarColor(context, -1));

        floatingMenu.setMenuButtonColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        floatingMenu.setMenuButtonColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
        floatingMenu.setMenuButtonColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));

        callButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        callButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
        callButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));

        removeAllButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        removeAllButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
        removeAllButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));

        smsButton.setColorNormal(ThemeProvider.getInstance().getActionBarColor(context, -1));
        smsButton.setColorPressed(ThemeProvider.getInstance().getActionBarColor(context, -1));
        smsButton.setColorRipple(ThemeProvider.getInstance().getActionBarColor(context, -1));
    }

    @Override
    protected void onDestroy() {
        // Cancels the task, dismisses the dialog and unregisters the receiver before clearing
        // fields. The receiver's onReceive and handleResult both check context for null, so
        // clearing it stops any late callbacks from touching the UI.
        if (context != null) {
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }

            if (smsReceiver != null) {
                context.unregisterReceiver(smsReceiver);
                smsReceiver = null;
            }

            titleBar = null;
            rootView = null;
            inputField = null;
            nameView = null;
            inputField = null;
            buttonLayout = null;
            listView = null;
            context = null;
            super.onDestroy();
        }
    }

    /**
     * Adapter callback for deleting one message. It stores the row, sets the task type and sets
     * the BlockerConfig auto-block flag, then confirms or deletes directly depending on PrefStore.
     */
    private HistoryDetailAdapter.OnHistoryRemoveListener messageListener = new HistoryDetailAdapter.OnHistoryRemoveListener() {
        @Override
        public void onRemoveItem(int position, SmsMessage message) {
            selectedMessage = message;
            taskType = TASK_TYPE_DELETE;

            BlockerConfig.getInstance().setAutoBlock(true);

            if (PrefStore.isConfirmDialog(context)) {
                showConfirmDialog(getString(R.string.confirmation_dialog), getString(R.string.history_record_delete),
                        getString(R.string.ok), getString(R.string.cancel), false);
            } else {
                startLoadTask();
            }
        }
    };

    /**
     * Whitelist counterpart of messageListener. It does not touch the BlockerConfig auto-block
     * flag.
     */
    private WhitelistHistoryAdapter.OnHistoryRemoveListener whitelistListener = new WhitelistHistoryAdapter.OnHistoryRemoveListener() {
        @Override
        public void onRemove(int position, SmsRecord entry) {
            selectedWhitelistItem = entry;
            taskType = TASK_TYPE_DELETE_WHITELIST;

            if (PrefStore.isConfirmDialog(context)) {
                showConfirmDialog(getString(R.string.confirmation_dialog), getString(R.string.history_record_delete),
                        getString(R.string.ok), getString(R.string.cancel), false);
            } else {
                startLoadTask();
            }
        }
    };

    /**
     * An inner class so it reads and writes the activity's fields directly. handleResult runs the
     * refresh whether the result is true or false.
     */
    public class HistoryLoadTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Always shows the loading text first. Load types and block delete types then call
            // showProgress again with their own text, while the whitelist delete types keep only
            // the first call.
            AppUtils.showProgress(context, getString(R.string.loading));

            if (TASK_TYPE_LOAD == taskType || TASK_TYPE_LOAD_WHITELIST == taskType) {
                AppUtils.showProgress(context, getString(R.string.loading));
            } else if (TASK_TYPE_DELETE == taskType || TASK_TYPE_DELETE_ALL == taskType) {
                AppUtils.showProgress(context, getString(R.string.processing_delete));
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on the background thread; any exception is logged and turned into false.
            return runTask(params);
        }

        protected Boolean runTask(Void... params) {
            try {
                if (TASK_TYPE_LOAD == taskType) {
                    // Marks the matching unread messages as read before fetching, so the list
                    // comes back already read. "series" and "word" rules query by reason and
                    // value; every other rule queries by number.
                    if ("series".equals(blockItem.getBlockType())) {
                        CallRecordStore.updateMessageStatusByReason(context,
                                "series", "unread", "read", blockItem.getValue());
                        records = CallRecordStore.getMessagesByReason(context, "series", blockItem.getValue());

                    } else {
                        if ("word".equals(blockItem.getBlockType())) {
                            CallRecordStore.updateMessageStatusByReason(context,
                                    "word", "unread", "read", blockItem.getValue());

                            records = CallRecordStore.getMessagesByReason(context,
                                    "word", blockItem.getValue());

                        } else {
                            CallRecordStore.updateMessageStatusByNumber(context,
                                    blockItem.getNumber(), "unread", "read");

                            records = CallRecordStore.getMessagesByNumber(context, blockItem.getNumber());
                        }
                    }
                } else if (TASK_TYPE_DELETE == taskType) {
                    // "series" and "word" rules delete with removeMessage, while number rules use
                    // removeMessageById. The same query as the load then runs again, so the list
                    // drops the deleted row.
                    if ("series".equals(blockItem.getBlockType())) {
                        CallRecordStore.removeMessage(context, selectedMessage);
                        records = CallRecordStore.getMessagesByReason(context, "series", blockItem.getValue());

                    } else if ("word".equals(blockItem.getBlockType())) {
                        CallRecordStore.removeMessage(context, selectedMessage);
                        records = CallRecordStore.getMessagesByReason(context, "word", blockItem.getValue());

                    } else {
                        CallRecordStore.removeMessageById(context, selectedMessage);
                        records = CallRecordStore.getMessagesByNumber(context, blockItem.getNumber());
                    }
                } else if (TASK_TYPE_DELETE_ALL == taskType) {
                    // Relies on the records from the previous load; if none are loaded, nothing is
                    // removed. "series" and "word" rules delete by type and value, and other rules
                    // delete by the first record's number. refreshHistoryList then closes the
                    // screen.
                    if (records != null && records.size() > 0) {
                        if ("series".equals(blockItem.getBlockType())
                                || "word".equals(blockItem.getBlockType())) {

                            CallRecordStore.removeMessagesByReason(context, blockItem.getBlockType(), blockItem.getValue());
                        } else {
                            String number = records.get(0).getNumber();
                            CallRecordStore.removeMessagesByNumber(context, number);
                        }
                    }
                } else if (TASK_TYPE_LOAD_WHITELIST == taskType) {
                    if (whitelistItem != null) {
                        // The read flag is cleared for white numbers without a number argument,
                        // before fetching only this entry's records.
                        CallRecordStore.markWhiteNumbersRead(context);
                        whitelistRecords = CallRecordStore.getWhiteListByNumber(context, whitelistItem.getNumber());
                    }
                } else if (TASK_TYPE_DELETE_ALL_WHITELIST == taskType) {
                    LogHelper.debug("TASK_TYPE_DELETE_ALL_WHITELIST--> ");

                    if (whitelistRecords != null) {
                        // Removes exactly the records currently loaded for this entry;
                        // refreshWhitelist then closes the screen.
                        CallRecordStore.removeWhiteEntriesList(context, whitelistRecords);
                    }
                } else if (TASK_TYPE_DELETE_WHITELIST == taskType) {
                    LogHelper.debug("TASK_TYPE_DELETE_WHITELIST--> ");

                    if (selectedWhitelistItem != null) {
                        CallRecordStore.removeUnknownWhiteEntry(context, selectedWhitelistItem);
                        // Reloads by the header entry's number so the shown list matches the store
                        // after the delete.
                        whitelistRecords = CallRecordStore.getWhiteListByNumber(context, whitelistItem.getNumber());
                    }
                }

                // Runs after every task type on any non-empty list. A store result of [A, B, C] is
                // shown as [C, B, A].
                if (records != null && records.size() > 0) {
                    Collections.reverse(records);
                }

                if (whitelistRecords != null && whitelistRecords.size() > 0) {
                    Collections.reverse(whitelistRecords);
                }

            } catch (Exception e) {
                LogHelper.debug("TEST", "H Error:" + e.getMessage());
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            handleResult(result);
        }

        protected void handleResult(Boolean result) {
            // A null context means onDestroy already ran, so the progress indicator and views are
            // left alone.
            if (context != null) {
                super.onPostExecute(result);

                AppUtils.hideProgress();

                // All three whitelist task types refresh the whitelist; every other type refreshes
                // the message list.
                if (TASK_TYPE_LOAD_WHITELIST == taskType
                        || TASK_TYPE_DELETE_ALL_WHITELIST == taskType
                        || TASK_TYPE_DELETE_WHITELIST == taskType) {
                    refreshWhitelist();
                } else {
                    refreshHistoryList();
                }
            }
        }
    }
}
